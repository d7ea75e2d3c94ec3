package com.evtanix.cardservice.utils.updatelib;

public class AppDownloadManager {
    /**
     * The outcome of asking for the permission to install packages (Android O and later).
     */
    public interface AndroidOInstallPermissionListener {
        void permissionSuccess();

        void permissionFail();
    }
}
