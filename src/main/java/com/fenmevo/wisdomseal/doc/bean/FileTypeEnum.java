/*
 * Maps the two document categories to ints 1 and 2, which are used as FileInfo.fileType and as
 * adapter item types.
 */
package com.fenmevo.wisdomseal.doc.bean;

/**
 * 文件类型：文档、PDF文档
 */
public enum FileTypeEnum {
    TYPE_DOC(1),
    TYPE_DOC_PDF(2);

    private final int fileType;

    FileTypeEnum(int fileType) {
        this.fileType = fileType;
    }

    public int getFileType() {
        return fileType;
    }
}
