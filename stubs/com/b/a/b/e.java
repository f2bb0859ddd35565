// Stand-in for the obfuscated cache mode of the com.b.a HTTP client (OkGo's CacheMode): only the mode the app sets.
package com.b.a.b;

public enum e {
    NO_CACHE
}
