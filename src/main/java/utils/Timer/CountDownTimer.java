package utils.Timer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Counts down on the main thread: onStart when started, onTick at once and every interval, onFinish when the
 * time is up, onCancel when cancel() stops a running count. start() on a running timer starts it over.
 */
public class CountDownTimer {

    private final long millisInFuture;

    private final long countDownInterval;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private int state = State.TIMER_NOT_START;

    private long stopTimeInFuture;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long millisLeft = stopTimeInFuture - SystemClock.elapsedRealtime();
            if (millisLeft <= 0) {
                state = State.TIMER_NOT_START;
                onFinish();
            } else {
                onTick(millisLeft);
                handler.postDelayed(this, Math.min(countDownInterval, millisLeft));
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
        stopTimeInFuture = SystemClock.elapsedRealtime() + millisInFuture;
        onStart(millisInFuture);
        handler.post(tick);
    }

    public void cancel() {
        if (state == State.TIMER_RUNNING) {
            handler.removeCallbacks(tick);
            state = State.TIMER_NOT_START;
            onCancel(stopTimeInFuture - SystemClock.elapsedRealtime());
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
