/*
 * Animation with the camera-and-pivot layout of a 3D flip, but it rotates by 0 degrees. The camera
 * matrix is therefore the identity, the two translations cancel, and the view is drawn unchanged
 * on every frame.
 */
package com.dorralor.pinkelephant.widget;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * <p>
 * Description: 3D旋转
 */
public class Rotate3dAnimation2 extends Animation {
    private Camera mCamera = new Camera();
    private final float mCenterX;
    private final float mCenterY;
    /**
     * 翻转动画
     *
     * @param centerX X中心点
     * @param centerY Y中心点
     */
    public Rotate3dAnimation2(float centerX, float centerY) {
        this.mCenterX = centerX;
        this.mCenterY = centerY;
    }

    /**
     * interpolatedTime is not read, so each frame receives an identical matrix.
     */
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        final Camera camera = mCamera;
        final Matrix matrix = t.getMatrix();
        // The camera state is saved and restored around the rotation so the reused Camera starts
        // each frame from the same state.
        camera.save();
        camera.rotateY(0);
        camera.getMatrix(matrix);
        camera.restore();
        // Shifting by minus the centre first and plus the centre last makes the centre the pivot
        // of any camera transform.
        matrix.preTranslate(-mCenterX, -mCenterY);
        matrix.postTranslate(mCenterX, mCenterY);
    }
}
