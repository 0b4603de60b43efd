/*
 * RecyclerView adapter showing one image per PlatformSettingBean. onBindViewHolder sets the icon
 * and uses the title as the content description. Each item click goes to the listener set through
 * setOnItemClickListener, together with the holder's current position and the bound bean.
 */
package com.fenmevo.wisdomseal.adapter;

import app.IdRes;
import app.LayoutRes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenmevo.wisdomseal.bean.PlatformSettingBean;

import java.util.List;

/**
 * 平台设置页的图标格子，点击时回调该项
 */
public class PlatformSettingAdapter extends RecyclerView.Adapter<PlatformSettingAdapter.ViewHolder> {

    private Context context;
    private List<PlatformSettingBean> list;
    /**
     * Optional; clicks are dropped while it is null.
     */
    private OnItemClickListener onItemClickListener;

    public PlatformSettingAdapter(Context context, List<PlatformSettingBean> list) {
        this.context = context;
        this.list = list;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the item view to its parent itself.
        View view = LayoutInflater.from(context).inflate(LayoutRes.platform_setting_rc_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final PlatformSettingBean bean = list.get(position);
        holder.img.setImageResource(bean.getDrawableRes());
        holder.img.setContentDescription(bean.getTitle());
        // A new listener is set on every bind, replacing the one left from the holder's previous
        // item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // getAdapterPosition gives the holder's current position, which can differ
                    // from the bind-time position after inserts or removals, and can be
                    // RecyclerView.NO_POSITION while the item is being removed.
                    onItemClickListener.onClick(holder.getAdapterPosition(), bean);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return list == null ? 0 : list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView img;

        ViewHolder(View itemView) {
            super(itemView);
            img = itemView.findViewById(IdRes.setting_item_img);
        }
    }

    public interface OnItemClickListener {
        void onClick(int position, PlatformSettingBean platformSettingBean);
    }
}
