/*
 * Supplies a fixed transform that turns the animated view 180 degrees about the vertical axis
 * through the given centre. The view therefore appears mirrored left to right for the whole
 * animation.
 */
package com.dorralor.pinkelephant.widget;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class Rotate3dAnimation1 extends Animation {
    private Camera mCamera = new Camera();
    private final float mCenterX;
    private final float mCenterY;
    /**
     * 翻转动画
     *
     * @param centerX X中心点
     * @param centerY Y中心点
     */
    public Rotate3dAnimation1(float centerX, float centerY) {
        this.mCenterX = centerX;
        this.mCenterY = centerY;
    }

    /**
     * interpolatedTime is ignored, so every frame gets the same matrix.
     */
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        final Camera camera = mCamera;
        final Matrix matrix = t.getMatrix();
        // The save and restore pair keeps the rotation from building up in the reused Camera from
        // one frame to the next.
        camera.save();
        camera.rotateY(180);
        camera.getMatrix(matrix);
        camera.restore();
        // Moving the centre to the origin before the rotation, and back after it, makes the centre
        // the pivot rather than the top-left corner.
        matrix.preTranslate(-mCenterX, -mCenterY);
        matrix.postTranslate(mCenterX, mCenterY);
    }
}
