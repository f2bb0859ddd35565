// Stand-in for support-v4's ActivityCompat with requestPermissions, which r7's ActivityCompat lacks; it takes the place of r7's class.
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
