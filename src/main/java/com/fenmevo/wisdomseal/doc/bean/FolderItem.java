/*
 * Expandable list group that holds FileInfo children. It reports item type 0 so the adapter binds
 * it with the header layout.
 */
package com.fenmevo.wisdomseal.doc.bean;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 文件列表里的一个分组（如"PDF"），可展开显示其中的文件
 */
public class FolderItem extends AbstractExpandableItem<FileInfo> implements MultiItemEntity {
    /** 分组条目的类型，与FileTypeEnum的值不同 */
    public static final int ITEM_TYPE = 0;
    public String title;

    public FolderItem(String title) {
        this.title = title;
    }

    @Override
    public int getItemType() {
        return ITEM_TYPE;
    }
}
