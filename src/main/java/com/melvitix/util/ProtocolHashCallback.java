/*
 * Receives five presence flags and the fields as a HashMap, or an error signal.
 */
package com.melvitix.util;

import java.util.HashMap;

public interface ProtocolHashCallback {

    void onLoaded(boolean hasTip, boolean hasTitle, boolean hasSerTitle, boolean hasUrl, boolean hasContent, final HashMap<String, String> obj);

    void onError();
}
