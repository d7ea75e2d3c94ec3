// Stand-in for Baidu's OCR camera library: it holds no native camera, so release has nothing to free.
package com.baidu.ocr.ui.camera;

public class CameraNativeHelper {
    public static void release() {
    }
}
