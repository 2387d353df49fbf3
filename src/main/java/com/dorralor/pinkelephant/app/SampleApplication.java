/*
 * Application declared in the manifest that lets Tinker's loader run first, then hands the
 * lifecycle to SampleApplicationLike.
 */
package com.dorralor.pinkelephant.app;

import com.tencent.tinker.loader.app.TinkerApplication;
import com.tencent.tinker.loader.shareutil.ShareConstants;

/**
 * 清单中的 Application：由 Tinker 加载补丁后，把生命周期交给 SampleApplicationLike
 */
public class SampleApplication extends TinkerApplication {

    public SampleApplication() {
        // All patch types are enabled; the delegate and loader are passed as class-name strings,
        // and the last argument is the load-verify flag, set to false.
        super(ShareConstants.TINKER_ENABLE_ALL, "com.dorralor.pinkelephant.app.SampleApplicationLike",
                "com.tencent.tinker.loader.TinkerLoader", false);
    }
}
