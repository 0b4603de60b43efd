/*
 * RecyclerView adapter built on BaseMultiItemQuickAdapter for an expandable document list.
 * FolderItem rows (type 0) show a title with a child count and toggle their children. FileInfo
 * rows (doc or PDF types) show name, size and modified time. File taps go straight to
 * OnItemClickListener. A long press first shows a FileMenuHelper menu and reports the file for
 * deletion only when that menu's item is clicked.
 */
package com.fenmevo.wisdomseal.doc.adapter;

import app.IdRes;
import app.LayoutRes;
import app.StringRes;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.fenmevo.wisdomseal.doc.bean.FileInfo;
import com.fenmevo.wisdomseal.doc.bean.FileTypeEnum;
import com.fenmevo.wisdomseal.doc.bean.FolderItem;
import com.fenmevo.wisdomseal.doc.utils.FileMenuHelper;
import com.fenmevo.wisdomseal.utils.FileUtil;

import java.util.List;

/**
 * 文档列表：分组条目（点击展开或收起）和其下的文件条目（点击打开，长按弹出菜单）
 */
public class DocAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    /**
     * Receives file-row actions. It may be unset, and then taps and menu clicks are ignored.
     */
    public interface OnItemClickListener {
        void onPhotoItemClickedToPreview(FileInfo file);

        void onFileItemClickedToOpen(FileInfo file);

        void onFileLongPressToDelete(FileInfo file);
    }

    private final Context context;
    /** 已选中的文件，与DocActivity共用同一列表 */
    private final List selectedFiles;
    private int itemUiType;
    private OnItemClickListener itemClickListener;

    public DocAdapter(Context context, List data, List selectedFiles, int itemUiType) {
        super(data);
        this.context = context;
        this.selectedFiles = selectedFiles;
        this.itemUiType = itemUiType;
        // Both file types share one layout. FolderItem.ITEM_TYPE 0 must stay distinct from the
        // FileTypeEnum values 1 and 2 so that each row gets the right layout.
        addItemType(FolderItem.ITEM_TYPE, LayoutRes.item_head_file);
        addItemType(FileTypeEnum.TYPE_DOC.getFileType(), LayoutRes.item_file);
        addItemType(FileTypeEnum.TYPE_DOC_PDF.getFileType(), LayoutRes.item_file);
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setItemUiType(int itemUiType) {
        this.itemUiType = itemUiType;
    }

    @Override
    protected void convert(final BaseViewHolder helper, MultiItemEntity item) {
        if (item instanceof FolderItem) {
            final FolderItem folder = (FolderItem) item;
            // Null sub-items count as 0. For example, a group titled PDF with three files shows
            // PDF（3）.
            int count = folder.getSubItems() == null ? 0 : folder.getSubItems().size();
            helper.setText(IdRes.tv_title, folder.title + "（" + count + "）");
            // The arrow glyph shows the group's current expanded state.
            helper.setText(IdRes.iftv_expand, context.getString(folder.isExpanded()
                    ? StringRes.iconfont_arrow_down : StringRes.iconfont_arrow_right));
            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens, not at bind time, because
                    // expanding or collapsing other groups shifts the rows.
                    int position = helper.getAdapterPosition();
                    if (folder.isExpanded()) {
                        // collapse and expand come from the base adapter, which removes or inserts
                        // the folder's child rows below this position.
                        collapse(position);
                    } else {
                        expand(position);
                    }
                }
            });
            return;
        }
        // Every non-folder item is cast to FileInfo, so any other MultiItemEntity type would fail
        // here.
        final FileInfo file = (FileInfo) item;
        helper.setText(IdRes.tv_file_name, file.fileName);
        helper.setText(IdRes.tv_size, FileUtil.FormetFileSize(file.fileSize));
        // modifyTime holds epoch milliseconds, as the scanner fills it from File.lastModified, and
        // is shown in the device time zone.
        helper.setText(IdRes.tv_time, DateFormat.format("yyyy-MM-dd HH:mm", file.modifyTime));
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onFileItemClickedToOpen(file);
                }
            }
        });
        helper.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The listener is notified only when the menu reports that its item was clicked.
                FileMenuHelper.showFileMenu(context, helper, file, new FileMenuHelper.PopMenuListener() {
                    @Override
                    public void onItemClicked() {
                        if (itemClickListener != null) {
                            itemClickListener.onFileLongPressToDelete(file);
                        }
                    }
                });
                // Returning true consumes the long press, so the plain click handler does not also
                // fire.
                return true;
            }
        });
    }
}
