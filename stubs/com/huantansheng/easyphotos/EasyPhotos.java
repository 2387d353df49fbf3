/* Stand-in for EasyPhotos (com.huantansheng.easyphotos): the album is Android's own picker
 * (ACTION_GET_CONTENT, or the camera when asked), opened by ui.EasyPhotosActivity. */
package com.huantansheng.easyphotos;

import android.app.Activity;

import com.huantansheng.easyphotos.Builder.AlbumBuilder;
import com.huantansheng.easyphotos.engine.ImageEngine;

public class EasyPhotos {
    /** Key of the ArrayList<Photo> in the result Intent. */
    public static final String RESULT_PHOTOS = "keyOfEasyPhotosResult";

    public static AlbumBuilder createAlbum(Activity activity, boolean isShowCamera, boolean useWidth,
                                           ImageEngine imageEngine) {
        return new AlbumBuilder(activity, isShowCamera);
    }
}
