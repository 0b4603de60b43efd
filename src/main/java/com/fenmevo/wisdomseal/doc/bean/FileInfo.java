/*
 * Serializable record of one found file. Its fileType doubles as the adapter item type, so PDF
 * rows and other document rows pick their layout from it.
 */
package com.fenmevo.wisdomseal.doc.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;

/**
 * 扫描到的一个文件，列表里的条目类型即其文件类型
 */
public class FileInfo implements Serializable, MultiItemEntity {
    public String fileName;
    public String filePath;
    /** FileTypeEnum的值 */
    public int fileType;
    public long fileSize;
    /**
     * Epoch milliseconds, as set by the scanner.
     */
    public long modifyTime;

    public String getFileLocalPath() {
        return filePath;
    }

    @Override
    public int getItemType() {
        return fileType;
    }
}
