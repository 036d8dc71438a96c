/*
 * Three int codes for a timer's state: not started 0, running 1, paused 2.
 */
package utils.Timer;

public final class State {

    /**
     * 计时器处于停止状态
     */
    public static final int TIMER_NOT_START = 0;

    /**
     * 计时器处于计时状态
     */
    public static final int TIMER_RUNNING = 1;

    /**
     * 计时器处于暂停状态
     */
    public static final int TIMER_PAUSED = 2;
}
