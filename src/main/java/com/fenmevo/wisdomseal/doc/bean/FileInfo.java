package com.fenmevo.wisdomseal.doc.bean;

import java.io.Serializable;

/**
 * 扫描到的一个文件
 */
public class FileInfo implements Serializable {
    public String fileName;
    public String filePath;
    /** FileTypeEnum的值 */
    public int fileType;

    public String getFileLocalPath() {
        return filePath;
    }
}
