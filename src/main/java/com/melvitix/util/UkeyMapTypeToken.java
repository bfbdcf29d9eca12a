/*
 * Gson type token for List<Map> that lets Gson parse a JSON array into maps, and keeps a reference
 * to its UkeyUtil owner.
 */
package com.melvitix.util;

import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

class UkeyMapTypeToken extends TypeToken<List<Map>> {
    final UkeyUtil owner;

    UkeyMapTypeToken(UkeyUtil ukeyUtil) {
        owner = ukeyUtil;
    }
}
