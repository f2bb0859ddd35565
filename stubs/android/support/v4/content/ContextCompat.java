// Stand-in for support-v4's ContextCompat (r7 lacks it): getColor on the framework's Context.getColor.
package android.support.v4.content;

import android.content.Context;
import android.os.Build;

public class ContextCompat {

    @SuppressWarnings("deprecation")
    public static int getColor(Context context, int id) {
        return Build.VERSION.SDK_INT >= 23 ? context.getColor(id) : context.getResources().getColor(id);
    }
}
