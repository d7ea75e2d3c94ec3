/*
 * Gets the user's permission to install packages and reports the outcome to the static
 * AppDownloadManager listener. From O on it first requests REQUEST_INSTALL_PACKAGES; below O it
 * goes straight to a dialog. If the install switch is still off, a dialog at the bottom of the
 * screen offers the settings screen for unknown sources. The settings result, or cancel in the
 * dialog, calls permissionSuccess or permissionFail and finishes. onDestroy clears the listener,
 * so the caller must set it before every launch.
 */
package com.evtanix.cardservice.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.evtanix.cardservice.R;
import com.evtanix.cardservice.utils.DensityUtils;
import com.evtanix.cardservice.utils.updatelib.AppDownloadManager;

public class AndroidOPermissionActivity extends AppCompatActivity {

    /**
     * Set by the caller before starting this activity.
     */
    public static AppDownloadManager.AndroidOInstallPermissionListener sListener;
    /**
     * Used for both the permission request and the settings launch; the two results arrive in
     * different callbacks, so sharing the code does not mix them up.
     */
    public final static int INSTALL_PACKAGES_REQUESTCODE = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, INSTALL_PACKAGES_REQUESTCODE);
        }else{
            // Below O the dialog's confirm button leads to the security settings, through the
            // version check in startInstallPermissionSettingActivity.
            showDialog();
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == INSTALL_PACKAGES_REQUESTCODE) {
            // Installing is an app-op: the runtime request is granted whenever the permission is
            // declared, so the user's switch decides.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && getPackageManager().canRequestPackageInstalls()) {
                // Without a listener the activity stays open here.
                if (sListener != null) {
                    sListener.permissionSuccess();
                    finish();
                }
            } else {
                // The user gets the dialog that leads to the settings switch.
                showDialog();
            }
        }
    }

    private void showDialog() {
        // The layout must contain btn_cus_confirm and btn_cus_cancel, which are wired below.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_cus_arlert, null, false);
        final Dialog dialog = new Dialog(this, R.style.MyDialog);
        dialog.setContentView(view);

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;

        // 15 dp of side and bottom margin around the full-width sheet, converted to pixels for the
        // screen density.
        int padding = DensityUtils.dp2px(this, 15);
        dialog.getWindow().getDecorView().setPadding(padding, 0, padding, padding);

        // The edited attributes are written back, so the width, height and bottom gravity take
        // effect.
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setDimAmount(0.2f);

        // Only the two buttons or the back key close it; a tap outside does not.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        view.findViewById(R.id.btn_cus_confirm).setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.O)
            @Override
            public void onClick(View v) {
                // The settings result comes back to onActivityResult, which reports and finishes.
                startInstallPermissionSettingActivity();
                dialog.dismiss();
            }
        });

        view.findViewById(R.id.btn_cus_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sListener != null){
                    sListener.permissionFail();
                }
                dialog.dismiss();
                finish();
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startInstallPermissionSettingActivity() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        // Points the screen at this app's own entry.
        Uri packageURI = Uri.parse("package:"+getPackageName());
        intent.setData(packageURI);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Below O there is no such screen; unknown sources is a switch in the security settings.
            intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
        }
        startActivityForResult(intent, INSTALL_PACKAGES_REQUESTCODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == INSTALL_PACKAGES_REQUESTCODE) {
            // The settings screen answers cancelled on back, so from O on the switch itself decides;
            // below O the result code does.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? getPackageManager().canRequestPackageInstalls() : resultCode == RESULT_OK) {
                if (sListener != null) {
                    sListener.permissionSuccess();
                }
            } else {
                if(sListener != null){
                    sListener.permissionFail();
                }
            }
        } else {
            // Any other request code is reported as a failure.
            if(sListener != null){
                sListener.permissionFail();
            }
        }

        // The activity finishes after every settings result, whether it succeeded or failed.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clears the static, so it no longer holds the caller's listener once this screen is gone.
        sListener = null;
    }
}
