// Stand-in for the push library's ALog: writes to android.util.Log.
package com.taobao.accs.utl;

public class ALog {
    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
