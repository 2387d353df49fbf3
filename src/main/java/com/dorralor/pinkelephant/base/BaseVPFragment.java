/*
 * Fragment base for pager pages that learn their visibility from setUserVisibleHint. The hint can
 * arrive before or after the view exists, so setUserVisibleHint ignores calls until rootView is
 * set, and onViewCreated replays a pending visible hint. Both paths call onFragmentFirstVisible
 * once and then onFragmentVisibleChange, resuming Glide requests while the page is visible and
 * pausing them when it is hidden. Visibility state is reset in onCreate and onDestroy.
 */
package com.dorralor.pinkelephant.base;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import java.util.Objects;

public abstract class BaseVPFragment extends Fragment {
    private static final String TAG = BaseFragment.class.getSimpleName();
    /**
     * 界面是否可见
     */
    private boolean isFragmentVisible;
    /**
     * 是否重用view
     */
    private boolean isReuseView;
    /**
     * 是否第一次可视
     */
    private boolean isFirstVisible;
    private View rootView;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before onViewCreated there is no view to update. The hint is kept by the superclass and
        // read back in onViewCreated.
        if (rootView == null) {
            return;
        }
        if (isFirstVisible && isVisibleToUser) {
            onFragmentFirstVisible();
            isFirstVisible = false;
        }
        if (isVisibleToUser) {
            onFragmentVisibleChange(true);
            // The catch also covers requireNonNull throwing when the fragment has no context.
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                    Glide.with(Objects.requireNonNull(getContext())).resumeRequests();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            isFragmentVisible = true;
            return;
        }
        // Only a change from visible to hidden is reported, so repeated false hints do nothing.
        if (isFragmentVisible) {
            isFragmentVisible = false;
            onFragmentVisibleChange(false);

            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                    Glide.with(Objects.requireNonNull(getContext())).pauseRequests();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 初始化可见状态变量
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initVariable();

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // rootView is cleared only in initVariable, not in onDestroyView. On a later view creation
        // this block is skipped, and no visibility callbacks fire from here.
        if (rootView == null) {
            rootView = view;
            if (getUserVisibleHint()) {
                if (isFirstVisible) {
                    onFragmentFirstVisible();
                    isFirstVisible = false;
                }
                onFragmentVisibleChange(true);

                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                        Glide.with(Objects.requireNonNull(getContext())).resumeRequests();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                isFragmentVisible = true;
            }
        }
        // When reuse is on (the default set in initVariable) and a root is stored, the superclass
        // receives the stored root instead of the new view.
        if (isReuseView && rootView != null){
            view = rootView;
        }
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        initVariable();
    }

    private void initVariable() {
        isFirstVisible = true;
        isFragmentVisible = false;
        rootView = null;
        isReuseView = true;
    }

    /**
     * 是否重用rootView
     */
    protected void reuseView(boolean isReuse){
        isReuseView = isReuse;
    }

    /**
     * 是否第一次可视，可以在此进行懒加载
     */
    protected abstract void onFragmentFirstVisible();

    /**
     * 界面可见状态改变
     */
    protected abstract void onFragmentVisibleChange(boolean isVisible);


    /**
     * 当前Fragment是否可视
     */
    protected boolean isFragmentVisible() {
        return isFragmentVisible;
    }
}
