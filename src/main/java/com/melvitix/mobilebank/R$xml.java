/*
 * Two xml resource ids, assigned in a static block, so they are not compile-time constants and are
 * read at run time.
 */
package com.melvitix.mobilebank;

public final class R$xml {
    public static final int provider_paths;
    public static final int searchable;

    static {
        searchable = 2131034113;
        provider_paths = 2131034112;
    }
}
