/*
 * Loads a remote image into an ImageView through Glide, sending the given value as a "token"
 * request header and showing the loading placeholder both while the image is fetched and when the
 * load fails.
 */
package com.fenmevo.wisdomseal.utils;

import app.DrawableResources;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.donkingliang.imageselector.utils.ImageUtils;

public class GlideUtils {

    public static void loadImage(Context context, String url, String cookie, ImageView iv) {
        // When ImageUtils reports the url empty, nothing is loaded and the view keeps its current
        // image; otherwise the url is trimmed, so stray whitespace does not reach the request.
        if (ImageUtils.isEmpty(url)) {
            return;
        }
        // send the token as a request header
        GlideUrl glideUrl = new GlideUrl(url.trim(), new LazyHeaders.Builder().addHeader("token", cookie).build());
        // same image while loading and on error
        Glide.with(context).load(glideUrl).placeholder(DrawableResources.bg_placeholder_loading)
                .error(DrawableResources.bg_placeholder_loading).into(iv);
    }
}
