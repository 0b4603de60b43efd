/*
 * Walks the external storage tree on a new thread and collects a FileInfo for each file whose
 * suffix matches the chosen type, then posts the list to the main thread. The listener gets the
 * results only if the fragment is still added. A PDF fileType limits matching to pdf, and every
 * other value uses the full list of office and text suffixes. Each startScan call runs its own
 * thread with a fresh list.
 */
package com.fenmevo.wisdomseal.doc.utils;

import androidx.fragment.app.Fragment;

import com.fenmevo.wisdomseal.doc.bean.FileInfo;
import com.fenmevo.wisdomseal.doc.bean.FileTypeEnum;
import com.fenmevo.wisdomseal.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 在后台线程中遍历外部存储，找出所要类型的文档，结果在主线程交给监听者
 */
public class DocScanner {
    private static final String[] DOC_SUFFIXES = {"pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "txt"};

    private final Fragment fragment;
    private final int fileType;

    public interface ScanCompleteListener {
        boolean docScannerComplete(List<FileInfo> documentsList);
    }

    public DocScanner(Fragment fragment, int fileType) {
        this.fragment = fragment;
        this.fileType = fileType;
    }

    public void startScan(final ScanCompleteListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<FileInfo> found = new ArrayList<>();
                // The scan starts at FileUtil.getSDPath, and the whole tree is walked before
                // anything is delivered.
                scanDir(new File(FileUtil.getSDPath()), found);
                DisplayUtils.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 页面已关闭时不再回调
                        if (fragment.isAdded()) {
                            listener.docScannerComplete(found);
                        }
                    }
                });
            }
        }, "DocScanner").start();
    }

    private String[] suffixes() {
        // Any fileType other than PDF, including TYPE_DOC, gets the full suffix list.
        if (fileType == FileTypeEnum.TYPE_DOC_PDF.getFileType()) {
            return new String[]{"pdf"};
        }
        return DOC_SUFFIXES;
    }

    private void scanDir(File dir, List<FileInfo> found) {
        File[] files = dir.listFiles();
        // listFiles returns null for unreadable folders and non-directories, and those are
        // skipped.
        if (files == null) {
            return;
        }
        for (File file : files) {
            // 跳过隐藏目录和文件
            if (file.getName().startsWith(".")) {
                continue;
            }
            if (file.isDirectory()) {
                scanDir(file, found);
            } else if (FileUtil.checkSuffix(file.getName(), suffixes())) {
                FileInfo info = new FileInfo();
                info.fileName = file.getName();
                info.filePath = file.getAbsolutePath();
                // Each hit is tagged with the scanner's fileType, not a type taken from its own
                // suffix. For example, a .pdf found in a TYPE_DOC scan gets type 1.
                info.fileType = fileType;
                info.fileSize = file.length();
                info.modifyTime = file.lastModified();
                found.add(info);
            }
        }
    }
}
