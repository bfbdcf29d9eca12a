package com.melvitix.util.jdaddressselector;

/**
 * 为选择器提供数据：currentTab为当前级（从0开始），selectedId为上一级选中项的id
 */
public interface DataProvider {
    void provideData(int currentTab, String selectedId, DataReceiver receiver);
}
