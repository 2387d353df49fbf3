/*
 * Builds the main screen's four page fragments in a fixed order and connects them to the pager at
 * construction, using an adapter on the activity's fragment manager. ChangePage only selects a
 * pager position, so the positions 0 to 3 are the same indexes that MainActivity keeps in jump_to.
 */
package com.dorralor.pinkelephant.main;

import androidx.fragment.app.Fragment;

import com.dorralor.pinkelephant.assistant.AssistantIndex;
import com.dorralor.pinkelephant.dynamic.DynamicIndex;
import com.dorralor.pinkelephant.home.HomeIndex;
import com.dorralor.pinkelephant.my.MyIndex;

import java.util.ArrayList;
import java.util.List;

public class MainPageController {
    private List<Fragment> fragments;



    private MainActivity context;
    private NoScrollViewPager vpContent;

    public MainPageController(MainActivity context, NoScrollViewPager vpContent) {
        this.context = context;
        this.vpContent = vpContent;
        fragments = new ArrayList<>();
        initViews();
    }

    /**
     * 切换指定页
     */
    public void ChangePage(int index) {
        // The index must match the fragment order set in initViews.
        vpContent.setCurrentItem(index);
    }

    private void initViews(){

        // List order sets the pager positions: home 0, dynamic 1, assistant 2, my 3.
        fragments.add(HomeIndex.newInstance("首页"));
        fragments.add(DynamicIndex.newInstance("视商生态"));
        fragments.add(AssistantIndex.newInstance("创作助手"));
        fragments.add(MyIndex.newInstance("我的"));

        MainPageAdapter mainPageAdapter = new MainPageAdapter(context.getSupportFragmentManager(),fragments);

        // With only four pages, a limit of 7 keeps every page alive once it has been created.
        vpContent.setOffscreenPageLimit(7); //设置缓存页面数

        vpContent.setAdapter(mainPageAdapter);
    }
}
