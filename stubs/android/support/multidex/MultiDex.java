// Stand-in for the support library's MultiDex: the JVM and ART load every dex/class path entry already, so there is nothing to install.
package android.support.multidex;

import android.content.Context;

public class MultiDex {

    public static void install(Context context) {
    }
}
