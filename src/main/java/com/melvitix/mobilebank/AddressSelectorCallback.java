/*
 * Feeds the address selector. Tab 0 gets the fixed top-level list, and later tabs get the child
 * list stored in the map under the parent item's id.
 */
package com.melvitix.mobilebank;

import android.text.TextUtils;

import com.melvitix.util.jdaddressselector.DataProvider;
import com.melvitix.util.jdaddressselector.DataReceiver;
import com.melvitix.util.jdaddressselector.SelectableItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class AddressSelectorCallback implements DataProvider {
    final MainActivity outer;
    private final Map addressMap;
    private final List items;

    AddressSelectorCallback(MainActivity activity, List list, Map map) {
        this.outer = activity;
        this.items = list;
        this.addressMap = map;
    }

    @Override
    public void provideData(int currentTab, String selectedId, DataReceiver result) {
        // Tab 0 always gets the fixed list. For other tabs, an empty or null selectedId sends
        // nothing, so the receiver is never called for that tab.
        if (currentTab == 0) {
            result.send(this.items);
        } else if (!TextUtils.isEmpty(selectedId)) {
            List<SelectableItem> data = (List) this.addressMap.get(selectedId);
            // A missing or empty child list is sent as a new empty list, so tab 1 with an id
            // absent from the map receives [].
            if (data == null || data.size() <= 0) {
                result.send(new ArrayList());
            } else {
                result.send(data);
            }
        }
    }
}
