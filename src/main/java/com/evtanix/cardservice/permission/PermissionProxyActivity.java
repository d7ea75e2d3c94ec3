/*
 * Sends startActivityForResult calls and runtime permission requests through a short-lived
 * activity, so callers get results through callbacks instead of their own activity callbacks. The
 * static entry points store the callback in a static field and start this activity. onCreate then
 * runs the stored launch proxy, or asks for the permission proxy's permissions. Each callback is
 * read from its field and cleared before it is called, so it is delivered at most once, and the
 * activity finishes after delivering. Only one pending callback of each kind is held, so a second
 * call before the first completes replaces the stored one.
 */
package com.evtanix.cardservice.permission;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.evtanix.cardservice.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionProxyActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback{

    /**
     * Result listener set by startActivityForResult and cleared in onActivityResult just before it
     * is called.
     */
    private static OnActivityResultListener sResult;
    /**
     * Launch proxy that onCreate runs once and then clears.
     */
    private static OnActivityResultListener.StartActivityForResultProxy sStartForResultProxy;
    /**
     * Permission callback set by requestPermission and cleared by whichever of
     * onRequestPermissionsResult, granted or denied delivers first.
     */
    private static OnActivityResultListener.PermissionProxy sPermissionProxy;

    /**
     * Intent extra keys written by requestPermission and read back in onCreate.
     */
    private static String KEY_RATIONALE = "message_rationale_key";
    private static String KEY_REQ ="request_code_key";
    /**
     * The permissions still denied when the request began; onRequestPermissionsResult checks these
     * again instead of reading grantResults.
     */
    private String[] mPerms;
    /**
     * Request code for the app-details settings screen that checkDeniedPermissionsNeverAskAgain
     * opens.
     */
    public static final int SETTINGS_REQ_CODE = 16061;
    /**
     * Copies the caller's own intent, retargeted to aimClass, so its existing extras travel along
     * and the caller's intent stays as it was. It is launched with request code 0.
     */
    public static void startActivityForResult(Activity activity,Class aimClass,
                                              OnActivityResultListener result,Bundle bundle){
        Intent intent = new Intent(activity.getIntent());
        intent.setClass(activity, aimClass);
        if(bundle!=null){
            intent.putExtras(bundle);
        }
        startActivityForResult(activity,intent,0,result);
    }
    /**
     * The proxy runs later with this activity as the host, so the result comes back to
     * onActivityResult here and not to the caller.
     */
    public static void startActivityForResult(Activity activity, final Intent intent, final int requestCode, OnActivityResultListener result){
        startActivityForResult(activity, new OnActivityResultListener.StartActivityForResultProxy() {
            @Override
            public void startActivityForResult(Activity activity) {
                activity.startActivityForResult(intent, requestCode);
            }
        }, result);
    }
    /**
     * Starts this activity with a plain startActivity, and the real launch happens in its
     * onCreate; this intent carries no request-code extra, so onCreate falls back to -199.
     */
    public static void startActivityForResult(Activity activity, OnActivityResultListener.StartActivityForResultProxy start, OnActivityResultListener result) {
        sResult = result;
        sStartForResultProxy = start;
        activity.startActivity(new Intent(activity, PermissionProxyActivity.class));
    }
    /**
     * The rationale and request code travel as intent extras; the proxy object cannot, so it stays
     * in the static field.
     */
    public static synchronized void requestPermission(Activity activity, String rationale, int requestCode, OnActivityResultListener.PermissionProxy permissionProxy) {
        sPermissionProxy = permissionProxy;
        Intent intent = new Intent(activity, PermissionProxyActivity.class);
        intent.putExtra(KEY_REQ, requestCode);
        intent.putExtra(KEY_RATIONALE, rationale);
        activity.startActivity(intent);
    }
    /**
     * True when none of the permissions is denied; an empty list also gives true.
     */
    public static boolean isGrantedAllPermission(Activity activity, String... requestPerms){
        return getDeniedPermission(activity, requestPerms).length == 0;
    }
    /**
     * Stops at the first denied permission for which the system would show no rationale, meaning
     * the user chose not to be asked again or was never asked. For that one it shows a single
     * dialog whose confirm button opens this app's details screen and whose cancel button runs
     * dialogListener. Returns true if the dialog was shown, and false if every permission can
     * still be asked or the list is empty.
     */
    public static boolean checkDeniedPermissionsNeverAskAgain(final Activity activity, String message, @StringRes int btnNameOK, @StringRes int btnNameCancel, DialogInterface.OnClickListener dialogListener, List<String> deniedPerms) {
        for (String perm : deniedPerms) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, perm)) {
                new AlertDialog.Builder(activity)
                        .setMessage(message)
                        .setPositiveButton(btnNameOK, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                                intent.setData(uri);
                                activity.startActivityForResult(intent, SETTINGS_REQ_CODE);
                            }
                        })
                        .setNegativeButton(btnNameCancel, dialogListener)
                        .create()
                        .show();
                return true;
            }
        }

        return false;
    }
    /**
     * Keeps the request order and returns an empty array, not null, when everything is granted.
     */
    private static String[] getDeniedPermission(Activity activity, String[] reqPerms){
        List<String> list = new ArrayList<>();
        for (String perm : reqPerms) {
            boolean granted = ContextCompat.checkSelfPermission(activity, perm) == PackageManager.PERMISSION_GRANTED;
            if (!granted) {
                list.add(perm);
            }
        }

        return list.toArray(new String[list.size()]);
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -199 is the fallback when the intent has no code, as when the activity was started only
        // to launch for a result.
        int reqCode =getIntent().getIntExtra(KEY_REQ,-199);
        String rationale= getIntent().getStringExtra(KEY_RATIONALE);
        // Cleared after it runs, so a recreated activity does not launch a second time.
        if (sStartForResultProxy != null) {
            sStartForResultProxy.startActivityForResult(this);
            sStartForResultProxy = null;
        }
        // This runs as well when a launch proxy was also pending, so one onCreate can do both.
        if (sPermissionProxy != null) {
            requestPermissions(rationale, R.string.app_confirm,
                    R.string.app_cancel, reqCode, sPermissionProxy.initPermissions());
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The listener is cleared before it is called, so one that starts a new request through
        // this class keeps the new listener it stored.
        if (sResult != null) {
            OnActivityResultListener tmp = sResult;
            sResult = null;
            tmp.onActivityResult(requestCode, resultCode, data);
        }

        // The activity finishes whether or not a listener was waiting.
        finish();
    }
    @Override
    public synchronized void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // If the proxy was already delivered, this call does nothing and does not finish.
        if (sPermissionProxy != null) {
            OnActivityResultListener.PermissionProxy proxy = sPermissionProxy;
            sPermissionProxy = null;

            // This is a fresh check of the saved list. Example: mPerms is [CAMERA, LOCATION] and
            // the user allows only CAMERA, so the denied list is [LOCATION].
            String[] deniedPerms = getDeniedPermission(this, mPerms);
            if (deniedPerms.length == 0) {
                proxy.onPermissionGranted(requestCode);
            } else {
                // Passes only the permissions still denied.
                proxy.onPermissionDenied(requestCode, Arrays.asList(deniedPerms));
            }

            finish();
        }
    }
    /**
     * Used when nothing needed asking; it reports success and finishes.
     */
    private synchronized void granted(int reqCode) {
        if (sPermissionProxy != null) {
            OnActivityResultListener.PermissionProxy tmp = sPermissionProxy;
            sPermissionProxy = null;
            tmp.onPermissionGranted(reqCode);
        }

        finish();
    }

    /**
     * Used when the user cancels the rationale dialog; it reports the given permissions as denied
     * without asking the system.
     */
    private synchronized void denied(int reqCode, String... perms) {
        if (sPermissionProxy != null) {
            OnActivityResultListener.PermissionProxy tmp = sPermissionProxy;
            sPermissionProxy = null;
            tmp.onPermissionDenied(reqCode, Arrays.asList(perms));
        }

        finish();
    }
    private void requestPermissions(String message, @StringRes int btnNameOK, @StringRes int btnNameCancel, final int reqCode, String... reqPerms) {
        // Only permissions not yet granted are asked for.
        final String[] deniedPerms = getDeniedPermission(this, reqPerms);
        // Kept for the check in onRequestPermissionsResult.
        mPerms = deniedPerms;
        if (deniedPerms.length == 0) {
            granted(reqCode);
            return;
        }

        // Show the rationale dialog if any denied permission asks for one
        boolean showConfirm = false;
        // The loop never stops early; showConfirm becomes true once any permission wants a
        // rationale, and it stays true.
        for (String perm : deniedPerms) {
            if (showConfirm || ActivityCompat.shouldShowRequestPermissionRationale(this, perm)) {
                showConfirm = true;
            }
        }

        // If a rationale is needed, the dialog goes first and only its confirm button asks the
        // system; otherwise the system is asked at once.
        if (showConfirm) {
            new AlertDialog.Builder(this)
                    .setMessage(message)
                    .setPositiveButton(btnNameOK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The answer arrives in onRequestPermissionsResult, which reports and
                            // finishes.
                            ActivityCompat.requestPermissions(PermissionProxyActivity.this, deniedPerms, reqCode);
                        }
                    })
                    .setNegativeButton(btnNameCancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            denied(reqCode, deniedPerms);
                        }
                    })
                    .create()
                    .show();
        } else {
            ActivityCompat.requestPermissions(this, deniedPerms, reqCode);
        }
    }
}
