/*
 * Routes activity results to fragments by request code: the upper 16 bits hold a one-based index
 * into the fragment manager's list, and the lower 16 bits are the fragment's own code. The chosen
 * fragment and, recursively, every child fragment under it receive the lower bits. A code whose
 * upper bits are zero is passed only to the base class.
 */
package com.dorralor.pinkelephant.base;

import android.content.Intent;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.List;

/**
 *  将 onActivityResult 分发给对应的 Fragment 及其子 Fragment
 */
public class BaseActivityFragment extends FragmentActivity {
    private static final String TAG = "BaseActivity";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //拿到整体管理帮助类对象
        FragmentManager fragmentManager = getSupportFragmentManager();
        // E.g. requestCode 0x00020005 gives index 2, which picks the fragment at list position 1,
        // and that fragment receives code 5.
        int index = requestCode >> 16;

        if (index != 0) {
            index--;

            // An index outside the list is logged with the full code and the result is dropped.
            if (fragmentManager.getFragments() == null
                    || index < 0
                    || index >= fragmentManager.getFragments().size()) {
                Log.w(TAG, "Activity result fragment index out of range: 0x"
                        + Integer.toHexString(requestCode));
                return;
            }

            Fragment frag = fragmentManager.getFragments().get(index);
            if (frag == null) {
                Log.w(TAG, "Activity result no fragment exists for index: 0x"
                        + Integer.toHexString(requestCode));
            } else {
                handleResult(frag, requestCode, resultCode, data);
            }

            return;
        }
    }

    /**
     * 递归调用,对所有Fragment生效
     * 设计的大概思路如下：
     * <p>
     * 比如MainActivity中包含FragmentA，而FragmentA中又包含有自己的FragmentManager,以及自己管理的FragmentB
     * 若在B中startActivityForResult，经过A中，又传递到MainActivity，那么MainActivity中的onActivityResult会被调到
     * 但是，由于此例中FragmentB非直接被MainActivity管理，所以其无法接收到来自于onActivityResult
     *
     * <p>
     * 现在我们把回调传递到FragmentA中，然后再在FragmentA里面递归调用自所管理的对象，也就是FragmentB的onActivityResult，这样就实现了目标。
     *
     * @param fragment    目标Fragment
     * @param requestCode 请求码requestCode
     * @param resultCode
     * @param data
     */
    private void handleResult(Fragment fragment, int requestCode,
                              int resultCode, Intent data) {
        //取出低16位
        fragment.onActivityResult(requestCode & 0x0000ffff, resultCode, data);

        // Children get the original request code and mask it themselves, so every level sees the
        // same lower 16 bits.
        List<Fragment> frags = fragment.getChildFragmentManager().getFragments();
        if (frags != null) {
            for (Fragment f : frags) {
                if (f != null)
                    handleResult(f, requestCode, resultCode, data);
            }
        }
    }
}
