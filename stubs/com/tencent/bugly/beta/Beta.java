// Stand-in for Tencent Bugly's Beta (upgrade and hot-patch service): no patch service here, so installing Tinker does nothing.
package com.tencent.bugly.beta;

public class Beta {

    public static void installTinker(Object applicationLike) {
    }
}
