/*
 * Shows a list of shared-route categories, starting from a fixed default list and merging in the
 * user's own routes as they arrive from the socket connection held by MainActivity2. Requests go
 * out through that socket manager, and replies come back on RxBus codes: 1108 carries
 * ContentAllTonglu payloads, which are merged into mTongluData by name, and 1114 carries route
 * JSON that fills mWayIdMap, a map shared with the adapter. Both handlers change state only inside
 * runOnUiThread, so the list and the adapter are touched only on the main thread. Item clicks open
 * route setup, route details or the blacklist screen. PaySuccessEvent messages from RxBus1 either
 * trigger a new fetch or reset the list to its defaults.
 */
package com.lorsalin.takingtaxi.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.lorsalin.takingtaxi.MyApplication;
import com.lorsalin.takingtaxi.R;
import com.lorsalin.takingtaxi.activity.BlacklistActivity;
import com.lorsalin.takingtaxi.activity.CreateRingActivity;
import com.lorsalin.takingtaxi.activity.LoginActivity;
import com.lorsalin.takingtaxi.activity.MainActivity2;
import com.lorsalin.takingtaxi.activity.RouteSetActivity;
import com.lorsalin.takingtaxi.activity.TongluTypeActivity;
import com.lorsalin.takingtaxi.adapter.TongluMsgAdapter;
import com.lorsalin.takingtaxi.model.AuthManager;
import com.lorsalin.takingtaxi.model.PaySuccessEvent;
import com.lorsalin.takingtaxi.utils.GsonHelper;
import com.lorsalin.takingtaxi.utils.Logger;
import com.lorsalin.takingtaxi.utils.RxBus;
import com.lorsalin.takingtaxi.utils.RxBus1;
import com.lorsalin.takingtaxi.utils.StringUtils;
import com.lorsalin.takingtaxi.utils.T;
import com.lorsalin.takingtaxi.utils.UIUtils;
import com.lorsalin.takingtaxi.view.PullToRefreshBase;
import com.lorsalin.takingtaxi.view.PullToRefreshListView;
import com.lorsalin.takingtaxi.vo.AllTongluType;
import com.lorsalin.takingtaxi.vo.ContentAllTonglu;
import com.lorsalin.takingtaxi.vo.ContentRouteInfo;
import com.lorsalin.takingtaxi.vo.ContentVo;
import com.lorsalin.takingtaxi.vo.GetAllTonglu;
import com.lorsalin.takingtaxi.vo.GetTongLuPath;
import com.lorsalin.takingtaxi.vo.GetTonglu;
import com.lorsalin.takingtaxi.vo.RouteInfo;
import com.showame.setting.utils.SharedPreferencesHelper;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TongluFragment extends Fragment {

    /**
     * Points at the most recently created view's fragment; it is set in onCreateView and never
     * cleared here.
     */
    public static TongluFragment instance;
    private RelativeLayout mRlTitle;
    private TextView mTvTitle;
    private ImageView mIvNew;
    private PullToRefreshListView mListview;
    private View footView;
    private TongluMsgAdapter mTongluAdapter;
    /**
     * The list the adapter draws; it is passed to the adapter's constructor, so in-place edits
     * appear after notifyDataSetChanged. Its last element is kept as the type-0 entry that opens
     * BlacklistActivity.
     */
    private List<AllTongluType> mTongluData;

    /**
     * The most recent route list from a successful 1108 reply, kept only for merging and logging.
     */
    private List<AllTongluType> mTongluLists;
    /**
     * Bus observables for codes 1108, 1103 and 1114; they are registered in onCreateView and
     * unregistered in onDestroy.
     */
    private Observable<Object> mTongluTypeOb;
    private Observable<Object> mTongluMsgOb;
    private Observable<?> getRouteOb;
    /**
     * Id sent with route requests, set by getTongluData to the logged-in user's id or to -1 when
     * no one is logged in.
     */
    private int mUserId;
    /**
     * Page index for requests; pull-down resets it to 0 and pull-up increments it.
     */
    private int page = 0;

    /**
     * Stores the given name under the argument key "name" on a new fragment.
     */
    public static TongluFragment newInstance(String name) {
        Bundle args = new Bundle();
        args.putString("name", name);
        TongluFragment fragment = new TongluFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Holds the RxBus1 PaySuccessEvent subscription so that onDestroy can dispose it.
     */
    private CompositeDisposable mCompositeDisposable = null;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    /**
     * Route details keyed by samewayId, filled by the 1114 handler; the adapter receives this same
     * map instance.
     */
    private HashMap<Integer, RouteInfo> mWayIdMap = new HashMap<>();
    private RecyclerView rvTonglu;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Scroll distance in pixels over which the title fades from invisible to fully shown.
     */
    private final int DISTANCE = 280;
    private boolean hasMsg;

    /**
     * initView must run first because later steps use mListview. The adapter is built before
     * initDefault, which calls notifyDataSetChanged on it.
     */
    @SuppressLint("CheckResult")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tonglu, container, false);
        ImmersionBar.with(this).reset().statusBarDarkFont(true).flymeOSStatusBarFontColor(R.color.black).init();
        initView(view);
        instance = this;
        // Registrations survive view destruction because they are only removed in onDestroy. A
        // recreated view therefore unregisters the previous observables before registering new
        // ones, so each event is not handled twice.
        if (mTongluTypeOb != null) {
            RxBus.getInstance().unRegister(1108, mTongluTypeOb);
            RxBus.getInstance().unRegister(1103, mTongluMsgOb);
            RxBus.getInstance().unRegister(1114, getRouteOb);
        }
        mTongluTypeOb = RxBus.getInstance().register(1108);
        mTongluMsgOb = RxBus.getInstance().register(1103);
        getRouteOb = RxBus.getInstance().register(1114);
        getRouteOb.subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) {
                // The 1114 payload is a JSON string. It is parsed once as ContentVo to read the
                // result code, and again as ContentRouteInfo only when the code is 0.
                String content = (String) o;
                ContentVo contentVo = GsonHelper.fromJson(content, ContentVo.class);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (contentVo.getCode() == 0) {
                            ContentRouteInfo contentVo = GsonHelper.fromJson(content, ContentRouteInfo.class);
                            RouteInfo routeInfo = contentVo.getContent();
                            // A later reply for the same samewayId replaces the earlier route in
                            // the map.
                            mWayIdMap.put(routeInfo.getSamewayId(), routeInfo);
                        }
                    }
                });
            }
        });

        mTongluTypeOb.subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                // Unlike 1114, the 1108 payload arrives already parsed, so it is cast directly.
                ContentAllTonglu contentAllTonglu = (ContentAllTonglu) o;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UIUtils.dismissDialog();
                        // Stops the refresh spinner one second later on the main thread, but only
                        // when a SwipeRefreshLayout is set.
                        if (swipeRefreshLayout != null) {
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    swipeRefreshLayout.setRefreshing(false);
                                }
                            }, 1000);
                        }
                        // Code 0 is a success and triggers the merge. Code -9 clears the stored
                        // token. Any other code leaves the list unchanged.
                        if (contentAllTonglu.getCode() == 0) {
                            mTongluLists = contentAllTonglu.getContent();
                            mTongluAdapter.setType(1);
                            // An empty reply skips both the merge and the adapter refresh, so the
                            // current list stays as it was.
                            if (mTongluLists.size() > 0) {
                                // Merge the server's route types into the default list
                                for (int i = 0; i < mTongluLists.size(); i++) {
                                    AllTongluType currendType = mTongluLists.get(i);

                                    // A type-1 entry overwrites the default entry with the same
                                    // name in place. For each match it asks the socket for that
                                    // route's path, and the reply fills mWayIdMap through the 1114
                                    // handler.
                                    if (currendType.getType() == 1) {
                                        for (int j = 0; j < mTongluData.size(); j++) {
                                            AllTongluType allTongluType = mTongluData.get(j);
                                            if (currendType.getName().equals(allTongluType.getName())) {
                                                mTongluData.set(j, currendType);
                                                GetTongLuPath getTongLuPath = new GetTongLuPath(AuthManager.instance.getUserInfo().getUserId(), currendType.getSamewayId());
                                                ((MainActivity2) getActivity()).socketManager.getTongLuPath(getTongLuPath);
                                            }
                                        }

                                    } else if (currendType.getType() == 2) {
                                        // Type 2 also overwrites any same-named entry. It then
                                        // drops the last element, which is the trailing type-0
                                        // entry, appends the server entry and appends a fresh
                                        // type-0 entry, so that entry stays last.
                                        for (int j = 0; j < mTongluData.size(); j++) {
                                            AllTongluType allTongluType = mTongluData.get(j);
                                            if (allTongluType.getName().equals(currendType.getName())) {
                                                mTongluData.set(j, currendType);
                                            }
                                        }
                                        // This relies on the type-0 entry being last, a rule that
                                        // initDefault and these branches keep.
                                        mTongluData.remove(mTongluData.size() - 1);
                                        mTongluData.add(currendType);
                                        mTongluData.add(new AllTongluType(0, 0, "黑名单", 0, "", 0, 0, null, 0, "", "", "", "", "", ""));
                                    } else if (currendType.getType() == 3) {
                                        // Type 3 is merged exactly like type 2, so a same-named
                                        // entry can end up both in place and appended.
                                        for (int j = 0; j < mTongluData.size(); j++) {
                                            AllTongluType allTongluType = mTongluData.get(j);
                                            if (currendType.getName().equals(allTongluType.getName())) {
                                                mTongluData.set(j, currendType);
                                            }
                                        }
                                        mTongluData.remove(mTongluData.size() - 1);
                                        mTongluData.add(currendType);
                                        mTongluData.add(new AllTongluType(0, 0, "黑名单", 0, "", 0, 0, null, 0, "", "", "", "", "", ""));
                                    }
                                }
                                // Removes later entries whose name repeats an earlier one and
                                // keeps the first occurrence. j walks down from the end, so a
                                // removal never shifts an index still to be checked. Example: if a
                                // type-2 entry S replaced default index 0 and was appended, the
                                // list is [S, …, S, T]; the appended S is removed, S stays first
                                // and T stays last.
                                for (int i = 0; i < mTongluData.size() - 1; i++) {
                                    for (int j = mTongluData.size() - 1; j > i; j--) {
                                        if (mTongluData.get(j).getName().equals(mTongluData.get(i).getName())) {
                                            mTongluData.remove(j);
                                        }
                                    }
                                }
                                mTongluAdapter.setData(mTongluData);
                                mTongluAdapter.notifyDataSetChanged();
                            }
                            Log.e("HomeFragment", "run: mTongluLists.size = " + mTongluLists.size());
                            Log.e("HomeFragment", "run: mTongluData.size = " + mTongluData.size());
                        } else if (contentAllTonglu.getCode() == -9) {
                            Log.e("HomeFragment", "outwefwqfewfwf");
                            // Writes an empty string over the saved "token" preference.
                            SharedPreferencesHelper.Companion.putString(getActivity(), "token", "");
                        }
                    }
                });
            }
        });
        mTongluMsgOb.subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {

                // The 1103 payload is cast to ContentVo, so any other type would throw a
                // ClassCastException here.
                ContentVo contentVo = (ContentVo) o;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        });

        // The header is added before setAdapter. Because it takes list position 0, the click
        // handler maps position p to data index p-1.
        View headView = LayoutInflater.from(getActivity()).inflate(R.layout.tonglu_head_layout, null);
        mListview.getRefreshableView().addHeaderView(headView);

        mTongluData = new ArrayList<>();
        // The adapter shares mTongluData and mWayIdMap rather than owning copies of the
        // references.
        mTongluAdapter = new TongluMsgAdapter(getActivity(), mTongluData, mWayIdMap);
        initDefault();
        mListview.getRefreshableView().setAdapter(mTongluAdapter);

        return view;
    }

    /**
     * Resets the list to six type-1 categories followed by the trailing type-0 entry, discarding
     * merged server entries. mWayIdMap is not cleared.
     */
    private void initDefault() {
        mTongluData.clear();
        mTongluData.add(new AllTongluType(0, 1, "上班同路", 0, "", 0, 0, null, 0, "", "", "", "", "", ""));
        mTongluData.add(new AllTongluType(0, 1, "下班同路", 0, "", 0, 0, null, 0, "", "", "", "", "", ""));
        mTongluData.add(new AllTongluType(0, 1, "去玩同路", 0, "", 0, 0, null, 0, "", "", "", "", "", ""));
        mTongluData.add(new AllTongluType(0, 1, "回家过节同路", 0, "", 0, 0, null, 0, "", "", "", "", "", ""));
        mTongluData.add(new AllTongluType(0, 1, "上学同路", 0, "", 0, 0, null, 0, "", "", "", "", "", ""));
        mTongluData.add(new AllTongluType(0, 1, "放学同路", 0, "", 0, 0, null, 0, "", "", "", "", "", ""));
        mTongluData.add(new AllTongluType(0, 0, "黑名单", 0, "", 0, 0, null, 0, "", "", "", "", "", ""));
        mTongluAdapter.notifyDataSetChanged();
    }

    private void initView(View view) {
        mListview = (PullToRefreshListView) view.findViewById(R.id.listview);
        mRlTitle = (RelativeLayout) view.findViewById(R.id.rl_title);
        mTvTitle = (TextView) view.findViewById(R.id.tv_title);
        mIvNew = (ImageView) view.findViewById(R.id.iv_new);
        rvTonglu = (RecyclerView) view.findViewById(R.id.rv_tonglu);
        mTvTitle.setAlpha(0);
        // The footer is never added in the shown code; pull-down only makes sure it is removed.
        footView = LayoutInflater.from(getActivity()).inflate(R.layout.foot_tonglu_layout, null);
        // Both pull gestures start disabled, so the refresh listener runs only after something
        // enables them. Pull-down itself enables pull-load.
        mListview.setPullLoadEnabled(false);
        mListview.setPullRefreshEnabled(false);
        StringUtils.showLastPullTime("homelist", mListview);

        mListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                StringUtils.showLastPullTime("homelist", mListview);
                mListview.setPullLoadEnabled(true);
                // Reset before fetching so that getTongluData requests the first page.
                page = 0;
                mListview.getRefreshableView().removeFooterView(footView);
                getTongluData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up sends a GetTonglu request with a fixed second argument of 1 and a page
                // size of 10, rather than GetAllTonglu.
                page++;
                GetTonglu getTonglu = new GetTonglu(mUserId, 1, page, 10);
                MainActivity2.Companion.getInstance().getSocketManager().getTonglu(getTonglu);
            }
        });

        mListview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            // part is how far the top row has scrolled above the list's edge, or the full DISTANCE
            // once the top row is gone. Example: top at -140 gives fraction 0.5, title alpha 0.5
            // and background alpha 127.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int part;
                if (firstVisibleItem == 0) {
                    View firstView = mListview.getRefreshableView().getChildAt(0);
                    if (null != firstView) {
                        part = Math.abs(firstView.getTop());
                    } else {
                        part = 0;
                    }
                } else {
                    part = DISTANCE;
                }
                float fraction = part * 1f / DISTANCE;
                float alpha = 255 * fraction;
                // When scrolled more than 280 px within the first row, fraction exceeds 1 and
                // nothing is updated.
                if (fraction < 0 || fraction > 1) {
                    return;
                }
                mTvTitle.setAlpha(fraction);
                // Above 0.98 the title alpha changes but the background keeps its last value. The
                // first-row-gone case (fraction 1) therefore never repaints the background.
                if (fraction < 0 || fraction > 0.98) {
                    return;
                }
                mRlTitle.setBackgroundColor(Color.argb((int) alpha, 255, 255, 255));
            }
        });
        mListview.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Logger.INSTANCE.e("dianjile  == " + position);
                if (!MyApplication.Companion.getInstance().isLogin()) {
                    T.showMine("请先登录");
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    return;
                }
                if (position >= 0 && position - 1 < mTongluData.size()) {
                    if (mTongluData.size() > 0 && position > 0) {
                        // Entries of type 0, and whichever entry is last, open BlacklistActivity
                        // instead of a route screen.
                        if (!(mTongluData.get(position - 1).getType() == 0 || position - 1 == (mTongluData.size() - 1))) {
                            if (position == 0) {
                                return;
                            }
                            AllTongluType allTongluType = mTongluData.get(position - 1);
                            // 未设置路线
                            if (allTongluType.getSamewayId() == 0 || TextUtils.isEmpty(mTongluData.get(position - 1).getFromWhere())) {

                                Intent intent = new Intent(getActivity(), RouteSetActivity.class);
                                intent.putExtra("type", position - 1);
                                intent.putExtra("from", 0);
                                intent.putExtra("name", allTongluType.getName());
                                startActivity(intent);
                                return;
                            }
                            Intent intent = new Intent(getActivity(), TongluTypeActivity.class);
                            intent.putExtra("type", position - 1);
                            // The whole entry is passed through a Serializable cast, so
                            // AllTongluType must implement Serializable or this line throws.
                            intent.putExtra("tongluData", (Serializable) mTongluData.get(position - 1));
                            intent.putExtra("from", mTongluData.get(position - 1).getFromWhere());
                            intent.putExtra("to", mTongluData.get(position - 1).getToWhere());
                            intent.putExtra("startTime", mTongluData.get(position - 1).getStartTime());
                            intent.putExtra("samewayId", allTongluType.getSamewayId());
                            intent.putExtra("name", allTongluType.getName());
                            intent.putExtra("friendSamewayId", allTongluType.getFriendSamewayId());
                            startActivity(intent);
                        } else {
                            if (MyApplication.Companion.getInstance().isLogin()) {
                                startActivity(new Intent(getActivity(), BlacklistActivity.class));
                            } else {
                                T.showMine("请先登录");
                                startActivity(new Intent(getActivity(), LoginActivity.class));
                            }
                        }
                    }
                }
            }
        });

        mIvNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Creating a new ring requires a login; otherwise a prompt is shown and the login
                // screen opens.
                if (MyApplication.Companion.getInstance().isLogin()) {
                    startActivity(new Intent(getActivity(), CreateRingActivity.class));
                } else {
                    T.showMine("请先登录");
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
            }
        });

        // Any previous subscription is cleared before a new container is made, so a repeated
        // initView leaves a single PaySuccessEvent handler.
        if (mCompositeDisposable != null) {
            mCompositeDisposable.clear();
        }
        mCompositeDisposable = new CompositeDisposable();
        Disposable disposable = RxBus1.get().toFlowable(PaySuccessEvent.class)
                .subscribe(new Consumer<PaySuccessEvent>() {
                    @Override
                    public void accept(PaySuccessEvent event) throws Exception {
                        // Types 1 and 4 refetch with adapter type 1, type 5 restores the defaults
                        // without a request, and types 7 and 8 refetch with adapter type 2. Any
                        // other type is ignored.
                        if (event.type == 1 || event.type == 4) {
                            mTongluAdapter.setType(1);
                            getTongluData();
                        }
                        if (event.type == 5) {
                            mTongluAdapter.setType(1);
                            initDefault();
                        }
                        if (event.type == 7 || event.type == 8) {
                            mTongluAdapter.setType(2);
                            getTongluData();
                        }
                    }
                });

        mCompositeDisposable.add(disposable);

    }

    /**
     * Sends a GetAllTonglu request for the current page with a page size of 10. It returns
     * nothing; the list changes only when a ContentAllTonglu payload reaches the 1108 handler.
     */
    public void getTongluData() {
        if (MyApplication.Companion.getInstance().isLogin()) {
            mUserId = AuthManager.instance.getUserInfo().getUserId();
        } else {
            mUserId = -1;
        }
        GetAllTonglu getTonglu = new GetAllTonglu(mUserId, page, 10);
        // When MainActivity2 has no socket manager yet, the request is silently skipped.
        if (MainActivity2.Companion.getInstance().getSocketManager() != null) {
            MainActivity2.Companion.getInstance().getSocketManager().getAllTonglu(getTonglu);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Disposes the PaySuccessEvent subscription and removes the three bus registrations made in
     * onCreateView. This runs in onDestroy, not when the view is destroyed, which is why
     * onCreateView unregisters first.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mCompositeDisposable.clear();
        mCompositeDisposable = null;
        RxBus.getInstance().unRegister(1108, mTongluTypeOb);
        RxBus.getInstance().unRegister(1103, mTongluMsgOb);
        RxBus.getInstance().unRegister(1114, getRouteOb);
    }
}
