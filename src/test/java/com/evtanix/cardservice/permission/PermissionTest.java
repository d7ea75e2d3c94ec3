/*
 * Covers two screens. The install-permission activity reports success or failure to a static
 * listener. The permission proxy activity requests permissions, or starts an activity for result,
 * on behalf of a caller. Both report into one events list, so each test asserts the exact sequence
 * of outcomes. The proxy is launched through a static request method; its started intent is read
 * back from the caller and replayed to build the proxy activity.
 */
package com.evtanix.cardservice.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.evtanix.cardservice.R;
import com.evtanix.cardservice.ui.AndroidOPermissionActivity;
import com.evtanix.cardservice.utils.updatelib.AppDownloadManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 14 and 15: the install permission screen and the permission and result proxy. */
@RunWith(RobolectricTestRunner.class)
public class PermissionTest {
    /**
     * Each callback appends one string here, in order; the install listener and the proxy both
     * write to it.
     */
    private final List<String> events = new ArrayList<>();

    private AndroidOPermissionActivity installScreen() {
        // The listener is a static field, so it is set before each build and every screen built
        // afterwards reports to it.
        AndroidOPermissionActivity.sListener = new AppDownloadManager.AndroidOInstallPermissionListener() {
            @Override
            public void permissionSuccess() {
                events.add("success");
            }

            @Override
            public void permissionFail() {
                events.add("fail");
            }
        };
        return Robolectric.buildActivity(AndroidOPermissionActivity.class).setup().get();
    }

    /**
     * The one permission passed to every install result, always with request code 1.
     */
    private static final String[] INSTALL = {Manifest.permission.REQUEST_INSTALL_PACKAGES};

    @Test
    public void installPermissionGrantedOrSettled() {
        // The grant arrives while the package manager does not yet allow install requests, so a
        // dialog appears and nothing is reported.
        AndroidOPermissionActivity blocked = installScreen();
        blocked.onRequestPermissionsResult(1, INSTALL, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(events.isEmpty());
        // Confirming starts an activity for result; installs are allowed before that result
        // arrives, so even RESULT_CANCELED is reported as success.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cus_confirm).performClick();
        Intent unknownSources = shadowOf(blocked).getNextStartedActivityForResult().intent;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(blocked).receiveResult(unknownSources, Activity.RESULT_CANCELED, null);
        assertEquals(List.of("success"), events);
        events.clear();

        // With installs already allowed, a grant reports success and closes the screen without a
        // dialog.
        AndroidOPermissionActivity granted = installScreen();
        granted.onRequestPermissionsResult(1, INSTALL, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(granted.isFinishing());
        // Installs are disallowed again so the next two screens reach their failure outcomes.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(false);

        // Denied, then sent to the unknown-sources settings screen, which returns cancelled while
        // installs are still disallowed, so it reports fail.
        AndroidOPermissionActivity denied = installScreen();
        denied.onRequestPermissionsResult(1, INSTALL, new int[]{PackageManager.PERMISSION_DENIED});
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cus_confirm).performClick();
        Intent settings = shadowOf(denied).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        shadowOf(denied).receiveResult(settings, Activity.RESULT_CANCELED, null);

        // Denied and the dialog cancelled: reported as fail, and the screen finishes.
        AndroidOPermissionActivity cancelled = installScreen();
        cancelled.onRequestPermissionsResult(1, INSTALL, new int[]{PackageManager.PERMISSION_DENIED});
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cus_cancel).performClick();
        assertEquals(List.of("success", "fail", "fail"), events);
        assertTrue(cancelled.isFinishing());
    }

    /**
     * Both permissions start out ungranted; callbacks log the request code and, on denial, the
     * permissions still denied.
     */
    private final OnActivityResultListener.PermissionProxy proxy = new OnActivityResultListener.PermissionProxy() {
        @Override
        public String[] initPermissions() {
            return new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }

        @Override
        public void onPermissionGranted(int requestCode) {
            events.add("granted " + requestCode);
        }

        @Override
        public void onPermissionDenied(int requestCode, List<String> perms) {
            events.add("denied " + requestCode + " " + perms);
        }
    };

    /**
     * The proxy is built from the intent the caller started, since Robolectric does not launch
     * started activities itself.
     */
    private PermissionProxyActivity proxyFor(Activity caller) {
        PermissionProxyActivity.requestPermission(caller, "需要权限", 102, proxy);
        return Robolectric.buildActivity(PermissionProxyActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
    }

    @Test
    public void proxyAsksOnlyForMissingPermissions() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(PermissionProxyActivity.isGrantedAllPermission(caller, proxy.initPermissions()));
        PermissionProxyActivity asking = proxyFor(caller);
        // Both permissions are missing, so both are requested.
        String[] asked = shadowOf(asking).getLastRequestedPermission().requestedPermissions;
        assertEquals(2, asked.length);
        asking.onRequestPermissionsResult(102, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // After both denials, the never-ask-again check returns true for the two permissions.
        assertTrue(PermissionProxyActivity.checkDeniedPermissionsNeverAskAgain(caller, "没有权限", R.string.app_setting,
                R.string.app_cancel, (d, w) -> { }, List.of(asked)));

        PermissionProxyActivity again = proxyFor(caller);
        // Second proxy: the permissions are granted in the shadow application before the result,
        // so it reports granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        again.onRequestPermissionsResult(102, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        // Third proxy: everything is already granted, so no request is made; it reports granted at
        // once and finishes.
        PermissionProxyActivity silent = proxyFor(caller);
        assertNull(shadowOf(silent).getLastRequestedPermission());
        assertTrue(silent.isFinishing());
        assertEquals(List.of("denied 102 [android.permission.CAMERA, android.permission.WRITE_EXTERNAL_STORAGE]",
                "granted 102", "granted 102"), events);
    }

    @Test
    public void proxyReportsOnlyTheStillDeniedPermissions() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionProxyActivity asking = proxyFor(caller);
        String[] asked = shadowOf(asking).getLastRequestedPermission().requestedPermissions;
        // Only the camera is really granted, so the denial names the storage permission alone.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        asking.onRequestPermissionsResult(102, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(List.of("denied 102 [android.permission.WRITE_EXTERNAL_STORAGE]"), events);
    }

    @Test
    public void resultReachesItsListenerOnce() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Intent target = new Intent(Intent.ACTION_PICK);
        // Request code 7; the listener logs the request and result codes.
        PermissionProxyActivity.startActivityForResult(caller, target, 7, (req, res, data) -> events.add(req + " " + res));
        PermissionProxyActivity proxyActivity = Robolectric.buildActivity(PermissionProxyActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        // The proxy starts the target for result, and that result is delivered twice.
        Intent started = shadowOf(proxyActivity).getNextStartedActivityForResult().intent;
        shadowOf(proxyActivity).receiveResult(started, Activity.RESULT_OK, null);
        shadowOf(proxyActivity).receiveResult(started, Activity.RESULT_OK, null);
        // RESULT_OK is -1; only the first of the two results reaches the listener.
        assertEquals(List.of("7 -1"), events);
        assertTrue(proxyActivity.isFinishing());
    }
}
