/* Stand-in for EasyPhotos' AlbumBuilder (com.huantansheng.easyphotos.Builder): collects the
 * choices and starts ui.EasyPhotosActivity for a result. */
package com.huantansheng.easyphotos.Builder;

import android.app.Activity;
import android.content.Intent;

import com.huantansheng.easyphotos.ui.EasyPhotosActivity;

public class AlbumBuilder {
    private final Activity activity;
    private final Intent intent;

    public AlbumBuilder(Activity activity, boolean isShowCamera) {
        this.activity = activity;
        this.intent = new Intent(activity, EasyPhotosActivity.class)
                .putExtra(EasyPhotosActivity.EXTRA_CAMERA, isShowCamera);
    }

    public AlbumBuilder setFileProviderAuthority(String authority) {
        intent.putExtra(EasyPhotosActivity.EXTRA_AUTHORITY, authority);
        return this;
    }

    public AlbumBuilder setCount(int count) {
        intent.putExtra(EasyPhotosActivity.EXTRA_COUNT, count);
        return this;
    }

    /** "video" picks videos, anything else pictures. */
    public AlbumBuilder filter(String... types) {
        intent.putExtra(EasyPhotosActivity.EXTRA_FILTER, types);
        return this;
    }

    public void start(int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }
}
