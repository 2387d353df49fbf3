/* Stand-in for UMeng Share (com.umeng.socialize): a thumbnail given by its address. */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    private final String url;

    public UMImage(Context context, String url) {
        this.url = url;
    }
}
