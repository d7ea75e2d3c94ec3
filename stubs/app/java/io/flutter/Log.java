// Stand-in for the Flutter engine's io.flutter.Log: writes to android.util.Log.
package io.flutter;

public final class Log {
    public static void d(String tag, String message) {
        android.util.Log.d(tag, message);
    }
}
