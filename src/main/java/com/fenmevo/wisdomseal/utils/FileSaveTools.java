/*
 * Deletes a file or directory tree, and writes a key's value as a UTF-8 file named after the key
 * under WisdomSeal/.backup on external storage through FileUtil.
 */
package com.fenmevo.wisdomseal.utils;

import java.io.File;
import java.nio.charset.StandardCharsets;

public class FileSaveTools {

    /**
     * 删除文件或整个目录
     */
    public static boolean deleteDir(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Child results are ignored; only deleting this file decides the return, which is
                // false if any child survived.
                deleteDir(child);
            }
        }
        return file.delete();
    }

    /**
     * 把键值另存一份到外部存储，卸载重装后仍在
     */
    public static boolean saveKeyBackUp(String key, String value) {
        String path = FileUtil.getSDPath() + File.separator + "WisdomSeal" + File.separator + ".backup" + File.separator + key;
        return FileUtil.writeFile(path, value == null ? new byte[0] : value.getBytes(StandardCharsets.UTF_8));
    }
}
