/*
 * Holds a list of KeyEntry items, and toString prints it under the label kList.
 */
package com.melvitix.util;

import java.util.List;

public class SessionData {
	public List<KeyEntry> items;

	public void setItems(List<KeyEntry> items) {
		this.items = items;
	}

	@Override
	public String toString() {
		return "Session [kList=" + items + "]";
	}
	
}
