package utils.Timer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Counts down on the main thread: onStart when started, onTick at once and every interval, onFinish when the
 * time is up, onCancel when cancel() stops a running count. start() on a running timer starts it over.
 * Ticks are scheduled on a grid from start() and report the time left in whole intervals, so a late tick
 * still reads millisInFuture - n * countDownInterval.
 */
public class CountDownTimer {

    private final long millisInFuture;

    private final long countDownInterval;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private int state = State.TIMER_NOT_START;

    private long startTime;

    private long ticks;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long millisLeft = millisInFuture - ticks * countDownInterval;
            if (millisLeft <= 0) {
                state = State.TIMER_NOT_START;
                onFinish();
            } else {
                onTick(millisLeft);
                ticks++;
                handler.postAtTime(this, startTime + Math.min(ticks * countDownInterval, millisInFuture));
            }
        }
    };

    public CountDownTimer(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    public void start() {
        handler.removeCallbacks(tick);
        state = State.TIMER_RUNNING;
        startTime = SystemClock.uptimeMillis();
        ticks = 0;
        onStart(millisInFuture);
        handler.post(tick);
    }

    public void cancel() {
        if (state == State.TIMER_RUNNING) {
            handler.removeCallbacks(tick);
            state = State.TIMER_NOT_START;
            onCancel(startTime + millisInFuture - SystemClock.uptimeMillis());
        }
    }

    protected void onStart(long millisUntilFinished) {
    }

    protected void onTick(long millisUntilFinished) {
    }

    protected void onCancel(long millisUntilFinished) {
    }

    public void onFinish() {
    }
}
