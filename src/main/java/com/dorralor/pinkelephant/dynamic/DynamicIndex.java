/*
 * Ecosystem tab fragment that lists four fixed sections and opens that section's activity on
 * click. The view is inflated once and cached. The order of the items in initView must match the
 * cases in the click switch, since the position is the only link between a row and its screen.
 */
package com.dorralor.pinkelephant.dynamic;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorralor.pinkelephant.R;
import com.dorralor.pinkelephant.dynamic.activity.ActivityDistributeDetail;
import com.dorralor.pinkelephant.dynamic.activity.ActivityJiangMore;
import com.dorralor.pinkelephant.dynamic.activity.ActivityLiveMore;
import com.dorralor.pinkelephant.dynamic.activity.ActivityPodcastDetail;
import com.dorralor.pinkelephant.dynamic.adapter.DynamicHomeAdapter;

import java.util.ArrayList;

/**
 * 视商生态：四个板块，各自打开对应页面
 */
public class DynamicIndex extends Fragment {
    /**
     * Cached across onCreateView calls, so the list is built only once per fragment instance.
     */
    private View view;
    private RecyclerView rcCommon;
    private DynamicHomeAdapter adapter;
    private Context context;

    public static DynamicIndex newInstance(String text) {
        // 创建fragment的时候传递的参数
        Bundle bundle = new Bundle();
        bundle.putString("string", text);
        DynamicIndex fragment = new DynamicIndex();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.dynamic_index, container, false);
            // Hosting activity used both by the adapter and to start the section activities.
            context = getActivity();
            initView();
        }
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(null);
    }

    public void initView() {
        rcCommon = view.findViewById(R.id.rcCommon);
        // The index of each label here is the position the click switch maps to an activity;
        // reordering one without the other opens the wrong screen.
        ArrayList<String> items = new ArrayList<>();
        items.add("视频分发");
        items.add("播客有你");
        items.add("江湖诸葛");
        items.add("直播间");
        adapter = new DynamicHomeAdapter(items, context);
        rcCommon.setLayoutManager(new LinearLayoutManager(context));
        rcCommon.setAdapter(adapter);
        adapter.setClickListener(new DynamicHomeAdapter.OnItemClickListener() {
            // Required by the listener interface; selection has no effect here.
            @Override
            public void onSelected(View view, int position) {
            }

            @Override
            public void onClick(View v, int position) {
                // Positions 0 to 3 match the four labels added above; any other position falls to
                // default and does nothing.
                switch (position) {
                    case 0://视频分发
                        ActivityDistributeDetail.actionStart(context);
                        break;
                    case 1://播客有你
                        ActivityPodcastDetail.actionStart(context);
                        break;
                    case 2://江湖诸葛
                        ActivityJiangMore.actionStart(context);
                        break;
                    case 3://直播间
                        ActivityLiveMore.actionStart(context);
                        break;
                    default:
                        break;
                }
            }
        });
    }
}
