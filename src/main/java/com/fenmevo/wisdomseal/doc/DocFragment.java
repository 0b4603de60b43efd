/*
 * Lists PDF files from a DocScanner scan in one expandable "PDF" folder, filters them by name
 * through a SearchView, and returns a tapped file to the host activity as its result.
 * onActivityCreated runs initViews, which binds the adapter to displayItems, shows a loading view
 * and starts the scan. The scan callback calls showFiles, which rebuilds displayItems and
 * re-expands folders that were open before. allFiles keeps the whole scan so that searches never
 * rescan. Clearing the query puts displayItems back. The public flags pendingReload and
 * scrollToTop are read in onResume and showFiles.
 */
package com.fenmevo.wisdomseal.doc;

import app.IdRes;
import app.LayoutRes;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenmevo.wisdomseal.doc.adapter.DocAdapter;
import com.fenmevo.wisdomseal.doc.bean.FileInfo;
import com.fenmevo.wisdomseal.doc.bean.FileTypeEnum;
import com.fenmevo.wisdomseal.doc.bean.FolderItem;
import com.fenmevo.wisdomseal.doc.bean.ItemUiTypeEnum;
import com.fenmevo.wisdomseal.doc.utils.DocScanner;
import com.fenmevo.wisdomseal.doc.utils.FileMenuHelper;
import com.fenmevo.wisdomseal.utils.FileUtil;
import com.fenmevo.wisdomseal.utils.InfoUtils;
import com.ble.utils.ToastUtil;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
public class DocFragment extends Fragment implements DocAdapter.OnItemClickListener {

    /**
     * When set and the adapter exists, onResume rescans and then clears this flag.
     */
    public boolean pendingReload;
    DocAdapter adapter;
    /**
     * Snapshot of displayItems taken just before each rebuild, used to restore expanded folders by
     * title.
     */
    private List previousItems = new ArrayList();
    /**
     * Same list instance handed to the adapter in initViews and showAllDocs; showFiles changes it
     * in place.
     */
    private List displayItems = new ArrayList();
    /**
     * Full scan result that searches read from. It stays empty until a scan returns a non-empty
     * list, and until then any search submit only shows the "still loading" toast.
     */
    private List allFiles = new ArrayList();
    private RecyclerView recyclerView;

    private SearchView searchView;

    /**
     * onResume sets this to true. The next showFiles expands position 0 with animation and clears
     * it; searchFiles and showAllDocs also clear it.
     */
    public boolean scrollToTop = false;

    /**
     * 扫描文件
     */
    private void scanDocuments() {
        Log.i("start:", "" + System.currentTimeMillis());
        // A null or empty result shows the empty view and skips showFiles, so allFiles and
        // displayItems keep their earlier contents.
        new DocScanner(this, FileTypeEnum.TYPE_DOC.getFileType()).startScan(new DocScanner.ScanCompleteListener() {
            @Override
            public boolean docScannerComplete(List<FileInfo> documentsList) {
                Log.i("scanover:", "" + System.currentTimeMillis());
                if (documentsList != null && documentsList.size() > 0) {
                    showFiles(documentsList);
                } else {
                    adapter.setEmptyView(FileMenuHelper.createEmptyView(getContext(), (ViewGroup) recyclerView.getParent()));
                }
                Log.i("stop:", "" + System.currentTimeMillis());
                return false;
            }
        });
    }

    /**
     * 获得内容布局显示类型
     */
    private int getContentItemType() {
        return ItemUiTypeEnum.ITEM_UI_TYPE_CONTENT.getItemUiType();
    }

    /**
     * 显示文件
     *
     * @param docList2
     */
    private void showFiles(List docList2) {
        try {

            // allFiles stores every scanned entry, including non-PDF ones; only the display and
            // the search filter by suffix.
            allFiles.clear();
            allFiles.addAll(docList2);

            // The snapshot must be taken before the clear below, or no expansion state would
            // survive.
            previousItems.clear();
            previousItems.addAll(displayItems);

            displayItems.clear();

            // Example: for a.pdf and b.docx, the folder gets a.pdf, with its fileType overwritten
            // to the PDF type, while allFiles holds both files.
            FolderItem pdfFolder = new FolderItem("PDF");
            for (FileInfo docEntry : (List<FileInfo>) docList2) {
                if (FileUtil.checkSuffix(docEntry.getFileLocalPath(), new String[]{"pdf"})) {
                    docEntry.fileType = FileTypeEnum.TYPE_DOC_PDF.getFileType();
                    pdfFolder.addSubItem(docEntry);
                }
            }
            // Empty folders are not added, so displayItems ends with either zero entries or one
            // entry.
            if (pdfFolder.getSubItems() != null && pdfFolder.getSubItems().size() > 0) {
                displayItems.add(pdfFolder);
            }
            adapter.setNewData(displayItems);
            adapter.setItemUiType(getContentItemType());
            adapter.notifyDataSetChanged();
            if (this.scrollToTop) {
                adapter.expand(0, true);
                this.scrollToTop = false;
            }

            List previousItems1 = new ArrayList();
            previousItems1.addAll(previousItems);

            // 恢复之前已展开的文件夹
            for (int i = 0; i < displayItems.size(); i++) {
                MultiItemEntity currentItem = (MultiItemEntity) displayItems.get(i);
                if (currentItem instanceof FolderItem) {
                    for (int j = 0; j < previousItems1.size(); j++) {
                        MultiItemEntity item = (MultiItemEntity) previousItems1.get(j);
                        if (item instanceof FolderItem && ((FolderItem) currentItem).title.equals(((FolderItem) item).title)) {
                            if (((FolderItem) item).isExpanded()) {
                                // The position is looked up in the adapter data instead of using
                                // i, because expanded sub items are placed in that data and shift
                                // later positions.
                                int prePosition = adapter.getData().indexOf(currentItem);
                                adapter.expand(prePosition);
                            }
                            break;
                        }
                    }
                }
            }
            // With no PDFs the empty view takes the place of the list.
            if (displayItems == null || displayItems.size() == 0) {
                adapter.setEmptyView(FileMenuHelper.createEmptyView(getContext(), (ViewGroup) recyclerView.getParent()));
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            adapter.setEmptyView(FileMenuHelper.createEmptyView(getContext(), (ViewGroup) recyclerView.getParent()));
        }
    }

    private void reloadDocuments() {
        scanDocuments();
    }

    /**
     * Builds a separate list, so displayItems stays whole for showAllDocs. Matching uses
     * String.contains and is case-sensitive: keyword "Rep" matches "Report.pdf" but not
     * "report.pdf". With no match, the adapter gets an empty list and a toast appears.
     */
    private void searchFiles(String keyword) {

        List audioItems = new ArrayList();

        FolderItem pdfFolder = new FolderItem("PDF");
        for (FileInfo docEntry : (List<FileInfo>) allFiles) {
            if (FileUtil.checkSuffix(docEntry.getFileLocalPath(), new String[]{"pdf"})) {
                if (docEntry.fileName.contains(keyword)) {
                    docEntry.fileType = FileTypeEnum.TYPE_DOC_PDF.getFileType();
                    pdfFolder.addSubItem(docEntry);
                }
            }

        }
        if (pdfFolder.getSubItems() != null && pdfFolder.getSubItems().size() > 0) {

            audioItems.add(pdfFolder);
        } else {
            ToastUtil.show(getActivity(), "未搜索到相关文档");
        }
        adapter.setNewData(audioItems);
        adapter.setItemUiType(getContentItemType());
        adapter.notifyDataSetChanged();
        adapter.expand(0, true);


        scrollToTop = false;
    }

    public void initViews() {

        // Both views are found through the host activity, so this can only run once the activity
        // content and this fragment's layout are in place, as they are by onActivityCreated.
        recyclerView = getActivity().findViewById(IdRes.rlv_doc);

        searchView = getActivity().findViewById(IdRes.search_doc);

        // Casting requires the host to be DocActivity. The adapter starts with the still-empty
        // displayItems and the activity's shared selectedFiles.
        adapter = new DocAdapter(getActivity(), displayItems, ((DocActivity) getActivity()).selectedFiles, getContentItemType());
        adapter.setItemClickListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        // The loading view stays until the scan callback shows data or the empty view.
        adapter.setEmptyView(FileMenuHelper.createLoadingView(getContext(), (ViewGroup) recyclerView.getParent()));

        reloadDocuments();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {

                // Submits arriving before allFiles is filled are refused with a toast, and a blank
                // query is ignored. Returning false leaves the SearchView's default submit
                // handling in place.
                if (allFiles.size() == 0) {
                    ToastUtil.show(getActivity(), "文件加载中，请稍后再试");
                    return false;
                }
                if (InfoUtils.checkEmpty(s)) {
                    return false;
                } else {
                    searchFiles(s);
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Only a cleared query changes the list; typing does not filter until submit.
                if (InfoUtils.checkEmpty(s)) {
                    showAllDocs();
                }
                return false;
            }
        });

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        initViews();
        super.onActivityCreated(savedInstanceState);
    }

    public DocFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(LayoutRes.fragment_doc_file, container, false);
    }

    @Override
    public void onPhotoItemClickedToPreview(FileInfo file) {

    }

    /**
     * Sends the chosen file back under "fileInfo" and closes the host. The result code is 0, the
     * value of RESULT_CANCELED, so callers must look for the extra and not test for RESULT_OK.
     */
    @Override
    public void onFileItemClickedToOpen(FileInfo file) {

        Intent resultIntent = new Intent();
        resultIntent.putExtra("fileInfo", file);
        getActivity().setResult(0, resultIntent);
        getActivity().finish();

    }

    @Override
    public void onFileLongPressToDelete(FileInfo file) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // The rescan needs both the flag and an adapter built by initViews.
        if (pendingReload && adapter != null) {
            reloadDocuments();
            pendingReload = false;
        }
        // Set on every resume, so the next showFiles call expands the first item.
        this.scrollToTop = true;
        if (adapter != null) {
            adapter.expand(0);
        }
    }

    /**
     * 显示所有文档列表
     */
    public void showAllDocs() {
        // Rebinds the folder from the last scan without rescanning; before initViews has built the
        // adapter, this does nothing.
        if (adapter != null) {
            adapter.setNewData(displayItems);
            adapter.setItemUiType(getContentItemType());
            adapter.notifyDataSetChanged();
            adapter.expand(0, true);
            this.scrollToTop = false;
        }
    }

}
