// Stand-in for support-v4's ContextCompat with getColor, which 19.1.0's lacks; it takes the place of that class (only the library's TaskStackBuilder used its other members).
package android.support.v4.content;

import android.content.Context;
import android.os.Build;

public class ContextCompat {

    @SuppressWarnings("deprecation")
    public static int getColor(Context context, int id) {
        return Build.VERSION.SDK_INT >= 23 ? context.getColor(id) : context.getResources().getColor(id);
    }
}
