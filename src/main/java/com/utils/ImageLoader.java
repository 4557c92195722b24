/*
 * Every request is built on the application context, so loads are not tied to an activity's
 * lifecycle. The public methods add sizing, and the loading variants add a listener that hides a
 * loading view. loadBackground alone starts the load itself, into a target that sets the view's
 * background.
 */
package com.utils;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.TVPlayApplication;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

/**
 * Loads images from the server (Glide behind it). The returned request is given its view with
 * into(...).
 */
public class ImageLoader {

    private static RequestBuilder<Drawable> request(String url) {
        return Glide.with(TVPlayApplication.getInstance()).load(url);
    }

    public static RequestBuilder<Drawable> load(String url, int width, int height, Drawable placeholder) {
        RequestBuilder<Drawable> builder = request(url).placeholder(placeholder);
        // Without a positive width and height the request keeps Glide's own sizing; for example, 0
        // by 300 skips the override.
        return width > 0 && height > 0 ? builder.override(width, height) : builder;
    }

    /**
     * Scaled to the width; the loading view hides once the image is there (or failed).
     */
    public static RequestBuilder<Drawable> loadWithWidth(String url, int width, View loading) {
        // SIZE_ORIGINAL leaves the height unbounded, so only the width limits the decoded size.
        return request(url).override(width, Target.SIZE_ORIGINAL).listener(hide(loading));
    }

    public static RequestBuilder<Drawable> loadWithSize(String url, int width, int height, View loading) {
        return request(url).override(width, height).listener(hide(loading));
    }

    /**
     * Shows the image as the view's background.
     */
    public static void loadBackground(String url, int width, int height, View target) {
        // Glide keeps the request on the view, so a later load into the same view cancels this
        // one.
        request(url).override(width, height).into(new CustomViewTarget<View, Drawable>(target) {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                view.setBackground(resource);
            }

            // A failed load leaves the current background unchanged.
            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
            }

            @Override
            protected void onResourceCleared(@Nullable Drawable placeholder) {
                // The cleared image may be recycled, so the view must no longer draw it.
                view.setBackground(placeholder);
            }
        });
    }

    /**
     * Both callbacks hide the loading view and return false, so Glide still hands the image or the
     * error on to the target. A null view is skipped.
     */
    private static RequestListener<Drawable> hide(View loading) {
        return new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                if (loading != null) loading.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                if (loading != null) loading.setVisibility(View.GONE);
                return false;
            }
        };
    }
}
