// Stand-in for the Flutter engine's PluginRegistry and its Registrar.
package io.flutter.plugin.common;

import android.app.Activity;
import android.content.Context;

public interface PluginRegistry {
    Registrar registrarFor(String pluginKey);

    interface Registrar {
        BinaryMessenger messenger();

        Activity activity();

        Context context();
    }
}
