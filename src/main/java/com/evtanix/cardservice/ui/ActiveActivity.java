/*
 * An activity that adds nothing of its own; everything it does comes from BaseActivity.
 */
package com.evtanix.cardservice.ui;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.evtanix.cardservice.BaseActivity;

public class ActiveActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
