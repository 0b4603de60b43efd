/*
 * Tests two platform screens. In the settings grid, tiles are clicked after a forced layout. The
 * update screen checks its licence against a local LicenceServer and shows the refusal. Started
 * activities are read from the application shadow in the order they were started.
 */
package com.fenmevo.wisdomseal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenmevo.wisdomseal.testing.Phone;
import com.fenmevo.wisdomseal.utils.WisdomSharedPreferencesTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.io.PrintStream;

import app.IdRes;
import backend.LicenceServer;

/**
 * The platform screens: the settings grid opens the system settings or the update screen; the
 * update screen asks the licence-and-upgrade server, which refuses, and shows its message.
 */
@RunWith(RobolectricTestRunner.class)
public class ZGJPlatformScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theSettingsTilesOpenWifiSettingsAndTheUpdateScreen() {
        ZGJPlatformSetting screen = Robolectric.buildActivity(ZGJPlatformSetting.class).setup().get();
        RecyclerView grid = screen.findViewById(IdRes.rc_platform_setting);
        // The RecyclerView creates no child views until it is measured and laid out, so an exact
        // 1200 by 800 pass is forced, which yields five tiles.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1200, 800);
        assertEquals(5, grid.getChildCount());

        grid.getChildAt(0).performClick();
        // getNextStartedActivity takes each started intent in turn, so the clicks are checked in
        // order: tile 0 opens Wi-Fi settings and tile 3 opens the update screen.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        grid.getChildAt(3).performClick();
        Intent update = shadowOf(app).getNextStartedActivity();
        assertEquals(ZGJPlatformUpdate.class.getName(), update.getComponent().getClassName());
    }

    @Test
    public void theRefusedLicenceCheckShowsTheServersMessage() throws Exception {
        LicenceServer licence = LicenceServer.start(0, new PrintStream(OutputStream.nullOutputStream()));
        try {
            // The server address is saved under updateUrl before the screen is built, since the
            // check runs once the screen is set up.
            WisdomSharedPreferencesTools.saveStorage(app, "updateUrl", licence.url());
            ZGJPlatformUpdate screen = Robolectric.buildActivity(ZGJPlatformUpdate.class).setup().get();
            // The check answers asynchronously, so the test waits until any toast appears.
            Phone.until(() -> ShadowToast.getTextOfLatestToast() != null);

            assertEquals("未获得使用授权，请联系管理员", ShadowToast.getTextOfLatestToast());
            // After a refusal, the update details and the download button are hidden, and the
            // update button stays visible.
            assertEquals(View.GONE, screen.findViewById(IdRes.lin_update_info).getVisibility());
            assertEquals(View.GONE, screen.findViewById(IdRes.btn_about_download).getVisibility());
            assertNotNull(screen.findViewById(IdRes.btn_about_update));
            assertEquals(View.VISIBLE, screen.findViewById(IdRes.btn_about_update).getVisibility());
        } finally {
            // Stopped in finally so a failed assertion does not leave the server running.
            licence.stop();
        }
    }
}
