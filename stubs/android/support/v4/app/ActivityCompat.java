// Stand-in for support-v4's ActivityCompat with requestPermissions, which 19.1.0's lacks; it takes the place of that class (only the library's TaskStackBuilder used its other members).
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Calls Activity.requestPermissions on any SDK; the library checks for API 23 first.
        activity.requestPermissions(permissions, requestCode);
    }
}
