// Replacement for the Android support library's ActivityCompat (not served by any registry): only
// requestPermissions, which hands on to the platform's Activity.requestPermissions.
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // No pre-API-23 fallback, unlike ActivityCompat.
        activity.requestPermissions(permissions, requestCode);
    }
}
