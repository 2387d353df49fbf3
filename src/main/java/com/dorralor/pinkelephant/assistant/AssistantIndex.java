/*
 * Home fragment for the creation assistant: a list of text packs sits above a tabbed pager with
 * one video page per category, all inside one NestedScrollView. initView binds the views and
 * starts a single GET request. Its success callback checks code and success, parses ShowPageModel,
 * then fills the pack list and builds the pages. The fragments and videoTypes fields are written
 * only by setVideoTypes and read by the pager adapter and the scroll listener, so both stay inert
 * until the response arrives.
 */
package com.dorralor.pinkelephant.assistant;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.tabs.TabLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.dorralor.pinkelephant.R;
import com.dorralor.pinkelephant.assistant.activity.SpecialActivity;
import com.dorralor.pinkelephant.assistant.adapter.AssistantMidAdapter;
import com.dorralor.pinkelephant.assistant.fragment.AssistantFragment;
import com.dorralor.pinkelephant.assistant.model.ShowPageModel;
import com.dorralor.pinkelephant.http.HttpRequest;
import com.dorralor.pinkelephant.http.HttpStringCallBack;
import com.dorralor.pinkelephant.utils.EmptyUtils;
import com.dorralor.pinkelephant.utils.JsonUtils;
import com.dorralor.pinkelephant.widget.ViewPagerForScrollView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创作助手：文案包列表，下面是按分类分页的视频
 */
public class AssistantIndex extends Fragment {
    /**
     * Inflated once and kept; later onCreateView calls return this same view, so initView and the
     * network fetch run once per fragment instance.
     */
    private View view;
    private Context context;
    private NestedScrollView scrollView;
    private RecyclerView rcCommon;
    private TabLayout tabLayout;
    private ViewPagerForScrollView viewPager;
    private AssistantMidAdapter midAdapter;
    private List<Fragment> fragments;
    private List<ShowPageModel.ResultBean.VideoTypesBean> videoTypes;

    public static AssistantIndex newInstance(String text) {
        // 创建fragment的时候传递的参数
        Bundle bundle = new Bundle();
        bundle.putString("string", text);
        AssistantIndex fragment = new AssistantIndex();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.assistant_index, container, false);
            // Taken from the hosting activity and reused by the adapter, the click handler and
            // every page fragment.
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
        scrollView = view.findViewById(R.id.scrollView);
        rcCommon = view.findViewById(R.id.rcCommon);
        tabLayout = view.findViewById(R.id.tabLayout);
        viewPager = view.findViewById(R.id.viewPager);
        // 滑到底部时当前分类加载下一页
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Acts only on a downward scroll that has hit the bottom (canScrollVertically(1)
                // is false), and only after setVideoTypes has built the pages; before that,
                // fragments is null.
                if (scrollY > oldScrollY && !v.canScrollVertically(1) && fragments != null) {
                    // The pager's current index selects the page fragment; if that page has no
                    // view yet, nothing loads.
                    View page = fragments.get(viewPager.getCurrentItem()).getView();
                    if (page != null) {
                        ((SmartRefreshLayout) page.findViewById(R.id.refresh)).autoLoadMore();
                    }
                }
            }
        });
        // The fetch starts after every view is bound, because its callbacks write into rcCommon,
        // viewPager and tabLayout.
        getShowPage();
    }

    //获取文案包和视频分类
    private void getShowPage() {
        // GET with an empty parameter string; the response string is handed to onSuccess.
        new HttpRequest(getContext()).doGet("/jeecg-boot/api/text/getShowPage", "", new HttpStringCallBack() {
            @Override
            public void onSuccess(Object response) {
                String s = response.toString();
                try {
                    JSONObject object = new JSONObject(s);
                    // The code, success and message keys must all be present, or org.json throws
                    // and the catch leaves the page empty; content is used only when code is 200
                    // and success is true.
                    int code = object.getInt("code");
                    boolean success = object.getBoolean("success");
                    object.getString("message");
                    if (code == 200 && success) {
                        // The same string is parsed again into the typed model. Each list is
                        // applied only when non-empty, so a missing or empty list leaves that
                        // section as it was.
                        ShowPageModel model = JsonUtils.fromJson(s, ShowPageModel.class);
                        if (EmptyUtils.isNotEmpty(model.getResult().getTextGoods())) {
                            setTextGoods(model.getResult().getTextGoods());
                        }
                        if (EmptyUtils.isNotEmpty(model.getResult().getVideoTypes())) {
                            setVideoTypes(model.getResult().getVideoTypes());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {

            }
        });
    }

    /**
     * The layout manager refuses vertical scrolling, so the list lays out at full height and the
     * outer NestedScrollView does all the scrolling.
     */
    private void setTextGoods(List<ShowPageModel.ResultBean.TextGoodsBean> textGoods) {
        midAdapter = new AssistantMidAdapter(textGoods);
        rcCommon.setLayoutManager(new LinearLayoutManager(context) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        rcCommon.setAdapter(midAdapter);
        // The position indexes the same list the adapter shows, so the clicked pack's id and cover
        // are the ones passed to SpecialActivity.
        midAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                SpecialActivity.actionStart(context, textGoods.get(position).getId(), textGoods.get(position).getCover());
            }
        });
    }

    //每个视频分类一页
    private void setVideoTypes(List<ShowPageModel.ResultBean.VideoTypesBean> types) {
        // Kept for getPageTitle; index i in fragments pairs with index i in videoTypes.
        videoTypes = types;
        fragments = new ArrayList<>();
        for (int i = 0; i < types.size(); i++) {
            // Each page gets its position, its category id and a reference to the pager.
            fragments.add(new AssistantFragment(context, viewPager, i, types.get(i).getId()));
        }
        // An offscreen limit equal to the page count keeps every page alive once it has been
        // created, so switching tabs does not rebuild them.
        viewPager.setOffscreenPageLimit(types.size());
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the selected page reaches the resumed
        // state; the others stay started.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return videoTypes.get(position).getName();
            }
        });
        // Tab labels come from getPageTitle, so the tabs follow the order of the categories.
        tabLayout.setupWithViewPager(viewPager);
    }
}
