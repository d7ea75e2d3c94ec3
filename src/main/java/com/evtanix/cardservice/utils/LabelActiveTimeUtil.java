/*
 * Runs a seconds countdown in a TextView on the main looper. runTimer shows the start value with
 * an "s" suffix and posts one tick per 1000 ms. Each tick decrements the count and shows the new
 * value, and the tick that reaches zero calls cancel, which clears the text, and then finish. For
 * example, runTimer(3) shows 3s, 2s and 1s, then calls finish about 3 s after starting.
 */
package com.evtanix.cardservice.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

/**
 * Counts seconds down in a TextView and calls back when the count reaches zero.
 */
public class LabelActiveTimeUtil {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TextView textView;
    private final CountdownCallback callback;
    private int remaining;
    private boolean start;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            remaining--;
            if (remaining <= 0) {
                cancel();
                callback.finish();
            } else {
                textView.setText(remaining + "s");
                handler.postDelayed(this, 1000);
            }
        }
    };

    public LabelActiveTimeUtil(TextView textView, int seconds, CountdownCallback callback) {
        this.textView = textView;
        this.remaining = seconds;
        this.callback = callback;
    }

    public void runTimer(int seconds) {
        // Removing a pending tick first keeps a restart from running two tick chains at once.
        handler.removeCallbacks(tick);
        remaining = seconds;
        start = true;
        textView.setText(remaining + "s");
        handler.postDelayed(tick, 1000);
    }

    public void cancel() {
        handler.removeCallbacks(tick);
        start = false;
        textView.setText("");
    }

    public boolean isStart() {
        return start;
    }

    public interface CountdownCallback {
        void finish();
    }
}
