/*
 * A single display style whose int value is 1, read through getItemUiType.
 */
package com.fenmevo.wisdomseal.doc.bean;

/**
 * 文件列表条目的显示样式
 */
public enum ItemUiTypeEnum {
    ITEM_UI_TYPE_CONTENT(1);

    private final int itemUiType;

    ItemUiTypeEnum(int itemUiType) {
        this.itemUiType = itemUiType;
    }

    public int getItemUiType() {
        return itemUiType;
    }
}
