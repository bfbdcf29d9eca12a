package com.melvitix.util.jdaddressselector;

import java.util.List;

/**
 * 接收DataProvider给出的一级数据；空列表表示已选到最后一级
 */
public interface DataReceiver {
    void send(List<SelectableItem> data);
}
