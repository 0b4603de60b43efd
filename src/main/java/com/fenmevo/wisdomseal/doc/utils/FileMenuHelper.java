/*
 * Builds placeholder views for a file list and a long-press popup menu with a single delete entry.
 * showFileMenu reads the row's position on screen and picks one of two popup layouts depending on
 * how close the row is to the top. It adds one menu item to the chosen layout and positions the
 * popup centred on the row. A click on the item calls the listener and then closes the popup.
 */
package com.fenmevo.wisdomseal.doc.utils;

import app.IdRes;
import app.LayoutRes;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenmevo.wisdomseal.doc.bean.FileInfo;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class FileMenuHelper {

    public interface PopMenuListener{
        void onItemClicked();
    }


    /**
     * Inflates the empty-list layout without attaching it, so the caller decides where it goes.
     */
    public static View createEmptyView(Context context, ViewGroup parent) {
        return ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(LayoutRes.empty_view_file, parent, false);
    }

    public static View createLoadingView(Context context, ViewGroup parent) {
        return ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(LayoutRes.loading_view_file, parent, false);
    }

    /**
     * 显示PopupWindow菜单
     *
     * @param context 上下文
     * @param holder 触发长按的ViewHolder
     */
    public static void showFileMenu(final Context context, BaseViewHolder holder, FileInfo fileInfo, final PopMenuListener popMenuInterface) {
        List<String> menuItems = new ArrayList<>();
        menuItems.add("删除");

        // menuItems always holds exactly one entry at this point, so this branch always runs.
        if (!menuItems.isEmpty()) {
            final int[] location = new int[2];
            holder.itemView.getLocationOnScreen(location);
            float density = context.getResources().getDisplayMetrics().density;

            float paddingVer = 50 * density;
            float paddingHor = 40 * density;
            int layout = LayoutRes.file_longpress_menu_pop_down_file;
            // If the row's top is within 90 dp of the screen top (50 dp plus 40 dp), the other
            // layout is used. The y position computed below then places the popup under the row
            // instead of above it.
            if (location[1] - paddingVer - paddingHor < 0) {
                layout = LayoutRes.file_longpress_menu_pop_up_file;
            }

            final View popView = LayoutInflater.from(context).inflate(layout, null);
            final PopupWindow popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());

            LinearLayout contentView = popView.findViewById(IdRes.ll_content);

            View menuItem = LayoutInflater.from(context).inflate(LayoutRes.item_file_longpress_menu_file, null);
            ((TextView) menuItem.findViewById(IdRes.tv_item_text)).setText("删除");
            ImageView divider = menuItem.findViewById(IdRes.iv_divider);
            divider.setVisibility(View.GONE);

            menuItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // popMenuInterface must be non-null; the callback runs before the popup
                    // closes.
                    popMenuInterface.onItemClicked();
                    popupWindow.dismiss();
                }
            });
            contentView.addView(menuItem);
            // A non-focusable popup that accepts outside touches closes on a tap elsewhere without
            // taking key focus.
            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(true);

            int itemLen = holder.itemView.getWidth();
            int itemHeight = holder.itemView.getHeight();

            // Centres the menu horizontally on the row, using an estimated menu width of 61 dp per
            // item plus 8 dp. Example: a row 1080 px wide at density 3 with one item gives (1080 -
            // 207) / 2 = 436.
            int scrollOffset = (int) ((itemLen - (61 * menuItems.size() + 8) * density) / 2);
            int x = location[0] + scrollOffset;
            int y = location[1];
            // Repeats the 90 dp test used for the layout choice. Near the top, the popup sits at
            // the row's bottom edge; otherwise it sits 40 dp above the row's top. Example: at
            // density 3, a row top of 100 px is under 270, so y = 100 + the row height.
            if (location[1] - (50 * density) - (40 * density) < 0) {
                y = y + itemHeight;
            } else {
                y = (location[1] - ((int) (40 * density)));
            }
            popupWindow.showAtLocation(popView, Gravity.NO_GRAVITY, x, y);
            popupWindow.update();
        }
    }

}
