/*
 * Shows a paged two-column grid of video records fetched from the server for one id, inside a
 * pull-to-refresh layout that drives the paging. onCreateView inflates the layout once, registers
 * it with the pager under its position and calls initView, which requests the first page and wires
 * the refresh and load-more listeners. Each request posts to a path built from currentPage, a
 * fixed page size of 10 and id. Its callback either rebuilds the adapter when currentPage is 1 or
 * appends records to the shared datas list on later pages. currentPage, datas, adapter and count
 * are shared by the listeners and that callback.
 */
package com.dorralor.pinkelephant.assistant.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.dorralor.pinkelephant.R;
import com.dorralor.pinkelephant.assistant.adapter.AssistantBottomAdapter;
import com.dorralor.pinkelephant.assistant.model.SelectedVedioModel;
import com.dorralor.pinkelephant.dynamic.activity.ActivityVedioPlayDetail;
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
 * onCreateView calls pager and the request path uses id, and both are set only by the
 * four-argument constructor, so the fragment must be built through it.
 */
@SuppressLint("ValidFragment")
public class AssistantFragment extends Fragment {

    private View view;
    private RecyclerView rcView;
    private AssistantBottomAdapter adapter;
    /**
     * Records shown by the adapter; page 1 replaces this reference with the server's list, and
     * later pages grow that same list in place so the adapter sees the new items.
     */
    private List<SelectedVedioModel.ResultBean.RecordsBean> datas;
    /**
     * Slot under which the root view is registered with the pager.
     */
    private int position = 0;
    /**
     * One-based page number sent in the request path: refresh resets it to 1, load-more adds one,
     * and a refused or failed request takes one away.
     */
    private int currentPage = 1;
    /**
     * Total record count, taken only from page 1, compared with the adapter's item count to decide
     * whether more pages remain.
     */
    private int count = 0;
    private Context context;
    private SmartRefreshLayout refresh;
    private ViewPagerForScrollView pager;
    private String id;

    public AssistantFragment() {
    }

    public AssistantFragment(Context context, ViewPagerForScrollView pager, Integer position,String id) {
        this.context = context;
        this.pager = pager;
        this.position = position;
        this.id = id;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated only once and kept, so a later onCreateView returns the same
        // view without registering or requesting again.
        if (view == null){
            view = inflater.inflate(R.layout.fragment_assistant, container, false);
            pager.setObjectForPosition(view,position);
            // The host activity replaces the constructor's context here; the grid's layout manager
            // is built with it.
            context = getActivity();
            initView();
        }
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Saved state is not passed on, so the base class restores nothing from it.
        super.onCreate(null);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

    }



    /**
     * Finds the grid and the refresh layout, asks for the current page, then sets up the list and
     * the refresh listeners.
     */
    public void initView() {

        rcView = view.findViewById(R.id.rcView);
        refresh = view.findViewById(R.id.refresh);
        getVideoPage();
        setView();


    }

    private void setView() {
        datas = new ArrayList<>();
        refresh.setEnableRefresh(true);
        refresh.setEnableLoadMore(true);
        // With auto load-more on, load-more fires as the list nears its end, without a pull.
        refresh.setEnableAutoLoadMore(true);
        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Going back to page 1 makes the callback clear and rebuild the list and re-read
                // the total.
                currentPage = 1;
                getVideoPage();
                // The header is closed after 500 ms whatever the response; the callback may finish
                // it again.
                refreshLayout.finishRefresh(500);


            }
        });
        refresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // E.g. with two pages shown, currentPage goes from 2 to 3 and the path ends in
                // /3/10/ followed by id.
                currentPage++;
                getVideoPage();
                refreshLayout.finishLoadMore(500);
            }
        });


    }

    private void getVideoPage() {
        // Page size is fixed at 10; e.g. page 2 gives /jeecg-boot/api/text/selectVideo/2/10/ plus
        // id.
        String url = "/jeecg-boot/api/text/selectVideo/" + currentPage + "/" + 10 + "/" + id;
        // All parameters travel in the path, so the post body is empty.
        new HttpRequest(getContext()).doPost(url, "",
                new HttpStringCallBack() {
                    @Override
                    public void onSuccess(Object body) {
                        String responseString = body.toString();
                        try {
                            JSONObject jsonObject = new JSONObject(responseString);
                            // getInt, getBoolean and getString throw JSONException when a key is
                            // missing; that is caught below and leaves currentPage as it is.
                            int code = jsonObject.getInt("code");
                            boolean success = jsonObject.getBoolean("success");
                            // The message is read only so that a response without it counts as
                            // malformed.
                            jsonObject.getString("message");
                            if (code == 200 && success) {
                                // The whole response is parsed again into the model once both
                                // checks pass.
                                SelectedVedioModel selectedVedioModel = JsonUtils.fromJson(responseString,SelectedVedioModel.class);
                                if (currentPage == 1){
                                    datas.clear();
                                    count = selectedVedioModel.getResult().getTotal();
                                    if (EmptyUtils.isNotEmpty(selectedVedioModel.getResult().getRecords()) && selectedVedioModel.getResult().getRecords().size() > 0){
                                        // The adapter and the click listener both work on this
                                        // list object, so later appends must go through datas.
                                        datas = selectedVedioModel.getResult().getRecords();
                                        rcView.setVisibility(View.VISIBLE);
                                        adapter = new AssistantBottomAdapter(datas);
                                        rcView.setLayoutManager(new GridLayoutManager(context,2));
                                        rcView.setAdapter(adapter);
                                        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                                // The tapped position indexes datas, the same list
                                                // the adapter shows.
                                                ActivityVedioPlayDetail.actionStart(getContext(), datas.get(position),0);

                                            }
                                        });
                                        // E.g. count 25 with 10 records shown keeps load-more
                                        // open; once 25 are shown, no more data is signalled.
                                        if (adapter.getItemCount() < count){
                                            refresh.finishRefresh();
                                        }else {
                                            refresh.finishRefreshWithNoMoreData();
                                        }

                                    }else {
                                        // An empty first page hides the grid and stops further
                                        // loading.
                                        refresh.finishRefreshWithNoMoreData();
                                        rcView.setVisibility(View.GONE);
                                    }

                                }else {
                                    // Later pages append to the list the adapter already holds, so
                                    // notifyDataSetChanged is enough to show them.
                                    datas.addAll(selectedVedioModel.getResult().getRecords());
                                    adapter.notifyDataSetChanged();
                                    // E.g. count 25: after the third page the adapter holds 25
                                    // items, so the no-more-data state is set.
                                    if (adapter.getItemCount() < count){
                                        refresh.finishRefresh();
                                    }else {
                                        refresh.finishRefreshWithNoMoreData();
                                    }
                                }
                            } else {
                                // A refused page is asked for again, as in onFailure.
                                currentPage--;
                            }


                        } catch (JSONException e) {
                            // Parse errors are only logged; currentPage is not rolled back here.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        // The page is asked for again by the next load-more (page 1 again when
                        // the first one failed, so that it builds the list).
                        currentPage--;
                        // Both states are finished because the failed request may have come from
                        // either a refresh or a load-more.
                        refresh.finishLoadMore();
                        refresh.finishRefresh();
                    }
                });
    }



}
