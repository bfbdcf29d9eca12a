package com.melvitix.util.jdaddressselector;

import java.util.ArrayList;

/**
 * 选完最后一级后收到各级选中项（按级顺序）
 */
public interface OnSelectedListener {
    void onOccupationSelected(ArrayList<SelectableItem> selected);
}
