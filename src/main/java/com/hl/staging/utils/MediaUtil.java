/*
 * Static helpers for the MediaPlayer life cycle: create from an asset descriptor, prepare
 * asynchronously, start, then stop and release.
 */
package com.hl.staging.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * 播放提示音（assets 中的音频）
 */
public class MediaUtil {

    public static MediaPlayer createMedia(Context context, AssetFileDescriptor fd) throws IOException {
        MediaPlayer player = new MediaPlayer();
        try {
            // The descriptor is closed whether or not this succeeds, so callers must not reuse it.
            player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
        } finally {
            fd.close();
        }
        return player;
    }

    public static void prepareMedia(MediaPlayer player, MediaPlayer.OnPreparedListener onPrepared,
                                    MediaPlayer.OnErrorListener onError, MediaPlayer.OnCompletionListener onCompletion) {
        player.setOnPreparedListener(onPrepared);
        player.setOnErrorListener(onError);
        player.setOnCompletionListener(onCompletion);
        // Listeners are set before prepareAsync so the prepared or error callback cannot be
        // missed; play should run only after onPrepared.
        player.prepareAsync();
    }

    public static void play(MediaPlayer player) {
        player.start();
    }

    public static void closeMedia(MediaPlayer player) {
        try {
            if (player.isPlaying()) {
                player.stop();
            }
        } catch (IllegalStateException ignored) {
            // 已释放的播放器
        }
        // Released even when stopping failed.
        player.release();
    }
}
