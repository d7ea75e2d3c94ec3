/*
 * Callback types for PermissionProxyActivity: a listener for a launched activity's result, a proxy
 * that performs that launch, and a proxy that supplies permissions and receives their outcome.
 */
package com.evtanix.cardservice.permission;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

public interface OnActivityResultListener {
    void onActivityResult(int requestCode, int resultCode, Intent data);

    interface StartActivityForResultProxy {
        void startActivityForResult(Activity activity);
    }

    interface PermissionProxy {
        String[] initPermissions();

        void onPermissionGranted(int requestCode);

        void onPermissionDenied(int requestCode, List<String> perms);
    }
}
