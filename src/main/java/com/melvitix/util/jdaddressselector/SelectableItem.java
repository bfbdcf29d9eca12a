package com.melvitix.util.jdaddressselector;

/**
 * 选择器中可选的一项：id用于取下一级数据，name用于显示
 */
public interface SelectableItem {
    String getId();

    String getName();
}
