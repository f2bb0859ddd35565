// Stand-in for the orhanobut Logger facade (obfuscated name com.orhanobut.a.e): prints through android.util.Log.
package com.orhanobut.a;

import android.util.Log;

public class e {

    public static Printer a(String tag) {
        return new Printer(tag);
    }

    public static class Printer {
        private final String tag;

        Printer(String tag) {
            this.tag = tag;
        }

        /** Debug line. */
        public void a(String message, Object... args) {
            Log.d(tag, format(message, args));
        }

        /** Warning line. */
        public void b(String message, Object... args) {
            Log.w(tag, format(message, args));
        }

        private static String format(String message, Object[] args) {
            return args.length == 0 ? message : String.format(message, args);
        }
    }
}
