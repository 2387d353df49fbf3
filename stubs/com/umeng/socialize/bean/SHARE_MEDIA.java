/* Stand-in for UMeng Share (com.umeng.socialize): the share targets the app names. */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE
}
