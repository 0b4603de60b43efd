/*
 * Presents a grid of platform shortcuts and opens the matching system or app screen when one is
 * tapped. onCreate inflates the layout, then initView finds the grid and back button. initData
 * builds five beans with titles and icons and attaches an adapter, a six-column grid and a spacing
 * decoration. It also registers the item click handler, which dispatches on the bean's title:
 * three titles open system settings screens, "update" opens ZGJPlatformUpdate and "AppSetting"
 * opens the general settings screen. The back button finishes the activity.
 */
package com.fenmevo.wisdomseal.activity;

import app.DrawableResources;
import app.IdRes;
import app.LayoutRes;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenmevo.wisdomseal.adapter.PlatformSettingAdapter;
import com.fenmevo.wisdomseal.adapter.SpacingItemDecoration;
import com.fenmevo.wisdomseal.bean.PlatformSettingBean;

import java.util.ArrayList;
import java.util.List;

public class ZGJPlatformSetting extends AppCompatActivity implements View.OnClickListener {

    private ImageView backButton;
    private RecyclerView recyclerView;
    /**
     * Raw List holding the PlatformSettingBean items handed to the adapter.
     */
    private List platformSettingList;
    private PlatformSettingAdapter adapter;

    private void initView() {

        recyclerView = findViewById(IdRes.rc_platform_setting);
        backButton = findViewById(IdRes.img_platform_setting_back);
        backButton.setOnClickListener(this);
    }

    private void initData() {

        platformSettingList = new ArrayList();
        platformSettingList.add(new PlatformSettingBean("wifi", DrawableResources.platform_setting_wifi));
        platformSettingList.add(new PlatformSettingBean("location", DrawableResources.platform_setting_location));
        platformSettingList.add(new PlatformSettingBean("blue", DrawableResources.platform_setting_blue));
        platformSettingList.add(new PlatformSettingBean("update", DrawableResources.platform_setting_update));
        platformSettingList.add(new PlatformSettingBean("AppSetting", DrawableResources.platform_setting_logo));
        adapter = new PlatformSettingAdapter(this, platformSettingList);
        // With span count 6 and no span size lookup set, each item takes one column, so all five
        // items fit on one row.
        GridLayoutManager manager = new GridLayoutManager(this, 6);

        recyclerView.addItemDecoration(new SpacingItemDecoration("right_decoration", 40));
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new PlatformSettingAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position, PlatformSettingBean platformSettingBean) {

                // Titles are matched with equals against the same literals used in initData above,
                // so renaming a title there needs the same change here; a title that matches no
                // branch does nothing.
                if (platformSettingBean.getTitle().equals("wifi")) {

                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    //是跳转到界面的设置，其他的页面只需要修改Settings的类型即可。
                    ZGJPlatformSetting.this.startActivity(intent);
                } else if (platformSettingBean.getTitle().equals("location")) {

                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    ZGJPlatformSetting.this.startActivity(intent);
                } else if (platformSettingBean.getTitle().equals("blue")) {

                    Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                    ZGJPlatformSetting.this.startActivity(intent);
                } else if (platformSettingBean.getTitle().equals("update")) {

                    // Explicit intent to this app's update screen; the other branches use system
                    // settings actions instead.
                    Intent intent = new Intent(ZGJPlatformSetting.this,ZGJPlatformUpdate.class);
                    ZGJPlatformSetting.this.startActivity(intent);
                } else if (platformSettingBean.getTitle().equals("AppSetting")) {

                    Intent intent = new Intent(Settings.ACTION_SETTINGS );
                    ZGJPlatformSetting.this.startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == IdRes.img_platform_setting_back) {

            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_platform_setting);
        initView();
        // initData uses recyclerView, so initView must run first.
        initData();
    }
}
