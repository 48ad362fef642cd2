// Stand-in for Flutter's PluginRegistry (the Flutter engine is the host and is not to be had here).
package io.flutter.plugin.common;

import android.content.Intent;

public interface PluginRegistry {
    interface ActivityResultListener {
        boolean onActivityResult(int requestCode, int resultCode, Intent data);
    }

    interface NewIntentListener {
        boolean onNewIntent(Intent intent);
    }

    /** The old plugin API's registrar. */
    interface Registrar {
        BinaryMessenger messenger();
    }
}
