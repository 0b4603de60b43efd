package com.fenmevo.wisdomseal.doc.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件列表里的一个分组（如"PDF"），可展开显示其中的文件
 */
public class FolderItem {
    public String title;
    private boolean expanded;
    private final List<FileInfo> subItems = new ArrayList<>();

    public FolderItem(String title) {
        this.title = title;
    }

    public void addSubItem(FileInfo fileInfo) {
        subItems.add(fileInfo);
    }

    public List<FileInfo> getSubItems() {
        return subItems;
    }

    public boolean isExpanded() {
        return expanded;
    }
}
