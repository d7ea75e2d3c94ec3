/*
 * Displays what a tapped NFC tag holds, read through TagUtils.readTag. The tag arrives either in
 * the launching intent, which onCreate handles, or while this screen is resumed, when foreground
 * dispatch routes it back here as a new intent.
 */
package com.evtanix.cardservice.ui;

import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.evtanix.cardservice.R;
import com.unionpay.tag.tagpay.TagUtils;

/**
 * Shows the text that a tapped NFC tag holds, or the reason it could not be read.
 */
public class ReadTextActivity extends AppCompatActivity {
    private NfcAdapter mNfcAdapter;
    private TextView mText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_text);
        mText = findViewById(R.id.tv_read_text);
        showTag(getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (mNfcAdapter != null && mNfcAdapter.isEnabled()) {
            // SINGLE_TOP makes a dispatched tag reach this instance through onNewIntent instead of
            // starting a second copy; the null filters and tech lists accept every tag type.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                    new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
            mNfcAdapter.enableForegroundDispatch(this, pendingIntent, null, null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mNfcAdapter != null && mNfcAdapter.isEnabled()) {
            // Foreground dispatch may only stay on while the activity is resumed, so it is turned
            // off here to match onResume.
            mNfcAdapter.disableForegroundDispatch(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showTag(intent);
    }

    /**
     * Intents without EXTRA_TAG, such as a plain launch, leave the text as it was.
     */
    private void showTag(Intent intent) {
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (tag != null) {
            mText.setText(TagUtils.readTag(tag));
        }
    }
}
