/*
 * Debounces clicks across the whole app with one static timestamp shared by every caller.
 */
package com.gartatia.chain.common.util;

public class FastClickChecker {
    private static long lastClickTime = 0;

    public static boolean isRapidClick() {
        return isRapidClickWithin(400);
    }

    public static boolean isRapidClickWithin(long within) {
        boolean isFastClick = false;
        long currentTime = System.currentTimeMillis();
        // Only an accepted call moves lastClickTime, so the window counts from the last accepted
        // click: accepted at 1000, a call at 1300 with within 400 is rapid, one at 1500 is
        // accepted.
        if (currentTime - lastClickTime <= within) {
            isFastClick = true;
        } else {
            lastClickTime = currentTime;
            isFastClick = false;
        }
        return isFastClick;
    }
}
