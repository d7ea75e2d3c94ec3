/*
 * Base activity that, in onCreate, registers one local broadcast receiver for the actions a
 * subclass returns from broadcastFilter. Each matching broadcast is forwarded to onLocalReceive,
 * and the receiver is unregistered in onDestroy. A subclass overrides broadcastFilter and
 * onLocalReceive together; returning null or an empty array registers nothing. The class also
 * sends local broadcasts and flags clicks that come too quickly.
 */
package com.evtanix.cardservice;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Base of the label screens: keeps the activity as mActivity, sends local broadcasts, and
 * delivers the local broadcasts named by broadcastFilter to onLocalReceive while it lives.
 */
public class BaseActivity extends AppCompatActivity {
    private static final long FAST_CLICK_MS = 1000;

    protected Activity mActivity;
    private BroadcastReceiver mLocalReceiver;
    private long mLastClickTime;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        String[] actions = broadcastFilter();
        if (actions != null && actions.length > 0) {
            IntentFilter filter = new IntentFilter();
            for (String action : actions) {
                filter.addAction(action);
            }
            mLocalReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    onLocalReceive(context, intent);
                }
            };
            LocalBroadcastManager.getInstance(this).registerReceiver(mLocalReceiver, filter);
        }
    }

    public String[] broadcastFilter() {
        return null;
    }

    public void onLocalReceive(Context context, Intent intent) {
    }

    public void sendLocalBroadcast(String action) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(action));
    }

    /** True for a click that follows the previous one within a second. */
    public boolean checkIsFast() {
        long now = SystemClock.elapsedRealtime();
        // The first click is never fast because mLastClickTime starts at 0. With clicks at 5000 ms
        // and 5600 ms, the second is fast.
        boolean fast = mLastClickTime != 0 && now - mLastClickTime < FAST_CLICK_MS;
        // Updated even for a fast click, so taps every 900 ms stay fast for as long as they keep
        // coming.
        mLastClickTime = now;
        return fast;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when broadcastFilter gave no actions, in which case there is nothing to unregister.
        if (mLocalReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mLocalReceiver);
        }
    }
}
