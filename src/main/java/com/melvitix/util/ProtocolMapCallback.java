/*
 * parseProtocol reports its five flags and the parsed map here, or calls onEmpty.
 */
package com.melvitix.util;

import java.util.Map;

public interface ProtocolMapCallback {

    void onParsed(boolean hasTip, boolean hasTitle, boolean hasSerTitle, boolean hasUrl, boolean hasContent, Map<String, String> obj);

    void onEmpty();
}
