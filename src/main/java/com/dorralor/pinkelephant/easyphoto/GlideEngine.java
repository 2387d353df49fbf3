/*
 * Lets the EasyPhotos picker load images through Glide by implementing its ImageEngine interface,
 * with one shared instance handed out by getInstance.
 */
package com.dorralor.pinkelephant.easyphoto;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.huantansheng.easyphotos.engine.ImageEngine;

public class GlideEngine implements ImageEngine {

    private static GlideEngine instance = null;

    private GlideEngine() {
    }

    /**
     * Double-checked creation: the outer test skips locking once the instance exists, and the
     * inner test stops a thread that waited on the lock from creating a second instance.
     */
    public static ImageEngine getInstance() {
        if (instance == null) {
            synchronized (GlideEngine.class) {
                if (instance == null) {
                    instance = new GlideEngine();
                }
            }
        }
        return instance;
    }

    @Override
    public void loadPhoto(@NonNull Context context, @NonNull Uri uri,
                          @NonNull ImageView imageView) {
        Glide.with(context).load(uri).transition(DrawableTransitionOptions.withCrossFade())
                .into(imageView);
    }

    @Override
    public void loadGifAsBitmap(@NonNull Context context, @NonNull Uri gifUri, @NonNull ImageView imageView) {
        // asBitmap decodes the GIF as a single still frame instead of animating it.
        Glide.with(context).asBitmap().load(gifUri).into(imageView);
    }

    @Override
    public void loadGif(@NonNull Context context, @NonNull Uri gifUri, @NonNull ImageView imageView) {
        Glide.with(context).asGif().load(gifUri).transition(DrawableTransitionOptions.withCrossFade())
                .into(imageView);
    }


    @Override
    public Bitmap getCacheBitmap(@NonNull Context context, @NonNull Uri uri, int width, int height) throws Exception {
        // Blocks the calling thread until Glide decodes the image at the given size; Glide rejects
        // this call on the main thread, and load failures surface as thrown exceptions.
        return Glide.with(context).asBitmap().load(uri).submit(width, height).get();
    }
}
