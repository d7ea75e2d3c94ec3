/*
 * Receives an operation's outcome as a Bundle of result values.
 */
package com.unionpay.tag.tagpay;

import android.os.Bundle;

public interface ITagpayCallback {
    public void onResult(Bundle result);
}
