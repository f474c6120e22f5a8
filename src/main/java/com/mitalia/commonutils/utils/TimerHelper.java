/*
 * Counts elapsed time in fixed steps on a java.util.Timer thread and delivers each new total to
 * the callback through a Handler. The Handler is created in the constructor and again in start, on
 * the calling thread, so those calls need a thread with a Looper, and callbacks then run on that
 * thread. start resets the total to zero and ticks at once. pause cancels the task but keeps the
 * Timer and the total, and resume schedules a fresh task on the same Timer. stopAndReset and
 * onDestory tear everything down.
 */
package com.mitalia.commonutils.utils;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

public class TimerHelper {
    public static final long DEFAULT_PEROID = 1000;

    private long peroid;
    /**
     * Grows by one period on each tick, and the first tick fires at once; with the default 1000
     * the callbacks report 1000, 2000, 3000 and so on.
     */
    private long time;
    private Timer timer;
    private TimerTask timerTask;
    private Handler timerHandler;
    private boolean running;

    public interface TimeCallback {
        void onTimeChange(long time, long peroid);
    }

    public TimeCallback callback;

    public TimerHelper(long peroid, TimeCallback callback) {
        this.peroid = peroid;
        this.callback = callback;
        timerHandler = new Handler();
    }

    public TimerHelper(TimeCallback callback) {
        this(DEFAULT_PEROID, callback);
    }

    /**
     * Removing the Handler's pending posts keeps ticks already queued from reaching the callback
     * after teardown; the total is left as it is.
     */
    public void onDestory() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timerHandler != null) {
            timerHandler.removeCallbacksAndMessages(null);
            timerHandler = null;
        }
    }

    public void start() {
        stopAndReset();
        timerHandler = new Handler();
        timer = new Timer();
        timerTask = new CustomTimerTask();
        timer.schedule(timerTask, 0, peroid);
        running = true;
    }

    public void pause() {
        if (running) {
            // Only the task is cancelled; the Timer thread stays alive so resume can reuse it.
            timerTask.cancel();
            running = false;
        }
    }

    public void resume() {
        if (timer == null) {
            // Never started, or stopped: there is no Timer to reuse, so counting starts afresh.
            start();
        } else if (!running) {
            // A cancelled TimerTask cannot be scheduled again, so each resume needs a new task.
            timerTask = new CustomTimerTask();
            timer.schedule(timerTask, 0, peroid);
            running = true;
        }
    }

    public void stopAndReset() {
        time = 0;
        running = false;
        onDestory();
    }


    public TimeCallback getCallback() {
        return callback;
    }

    public void setCallback(TimeCallback callback) {
        this.callback = callback;
    }

    private class CustomTimerTask extends TimerTask {
        @Override
        public void run() {
            time += peroid;
            // Copied to a local so that onDestory nulling the field after the check cannot make
            // post() fail.
            Handler handler = timerHandler;
            if (handler == null) {
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    //更新时间
                    callback.onTimeChange(time, peroid);
                }
            });
        }
    }
}
