/*
 * Defines the callbacks CommonDialog calls for its agree and cancel buttons and on dismissal.
 */
package com.dorralor.pinkelephant.widget;

/**
 * 对话框按钮回调
 */
public interface DialogInterface {

    void OkListener();

    void CancelListener();

    void DismissListener();
}
