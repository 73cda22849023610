/*
 * When the timer fires, on the Timer's own thread, it finishes the splash activity and then calls
 * its cancelTimer.
 */
package com.dranevia.bd.cardbag.ui;

import java.util.TimerTask;

/**
 * 定时功能
 */
class SplashTimerTask extends TimerTask {
    final SplashScreenActivity activity;
    SplashTimerTask(SplashScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.finish();
        activity.cancelTimer();
    }
}
