/* Stand-in for OkGo (com.lzy.okgo): download progress (only the fields the app reads). */
package com.lzy.okgo.model;

public class Progress {
    /** 已完成的比例 0..1 */
    public float fraction;
    /** 总字节数 */
    public long totalSize;
}
