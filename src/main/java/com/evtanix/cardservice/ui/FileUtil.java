package com.evtanix.cardservice.ui;

import android.content.Context;

import java.io.File;

public class FileUtil {
    /** The file the camera writes its photo to. */
    public static File getSaveFile(Context context) {
        return new File(context.getFilesDir(), "pic.jpg");
    }

    /** The file for the second photo of a page, so a shot never overwrites one still in use. */
    public static File getBackSaveFile(Context context) {
        return new File(context.getFilesDir(), "pic_back.jpg");
    }
}
