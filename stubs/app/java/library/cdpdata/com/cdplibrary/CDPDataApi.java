// Stand-in for the face-liveness SDK. Its product check is a licence check: this stand-in always
// refuses it (onFailure). startInteractiveActivity opens the capture stand-in for request code 0.
package library.cdpdata.com.cdplibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import library.cdpdata.com.cdplibrary.call.CallBackListener;

public class CDPDataApi {
    private static final CDPDataApi instance = new CDPDataApi();

    public static CDPDataApi getInstance() {
        return instance;
    }

    public void init(Context context, String appKey, CallBackListener listener) {
        listener.onFailure("licence refused for app key " + appKey);
    }

    public void startInteractiveActivity(Activity activity, Context context) {
        activity.startActivityForResult(new Intent(context, CaptureFaceActivity.class), 0);
    }
}
