/*
 * Shows the current location and lets a logged-in user pick a destination in SearchCityActivity,
 * then opens NewTeamChatActivity with start, end, time and distance extras. An optional departure
 * time comes from a NewTimePop popup driven by the switch; until one is confirmed, the seekbar's
 * value is the distance sent. onCreateView must run initView before wiring listeners, because
 * initView creates the views and the popup those listeners use. Head images of up to four users
 * arrive as ContentTongluList objects on RxBus key 1304, which is subscribed here and unregistered
 * in onDestroyView. getTongluData sends the request for them over MainActivity2's socket manager.
 */
package com.lorsalin.takingtaxi.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lorsalin.takingtaxi.MyApplication;
import com.lorsalin.takingtaxi.R;
import com.lorsalin.takingtaxi.activity.LoginActivity;
import com.lorsalin.takingtaxi.activity.MainActivity2;
import com.lorsalin.takingtaxi.activity.NewTeamChatActivity;
import com.lorsalin.takingtaxi.activity.SearchCityActivity;
import com.lorsalin.takingtaxi.model.AuthManager;
import com.lorsalin.takingtaxi.utils.HeadImageUrl;
import com.lorsalin.takingtaxi.utils.Logger;
import com.lorsalin.takingtaxi.utils.RxBus;
import com.lorsalin.takingtaxi.utils.SeekBarHelper;
import com.lorsalin.takingtaxi.utils.StringUtils;
import com.lorsalin.takingtaxi.utils.T;
import com.lorsalin.takingtaxi.view.NewTimePop;
import com.lorsalin.takingtaxi.view.SignSeekBar;
import com.lorsalin.takingtaxi.vo.ContentTongluList;
import com.lorsalin.takingtaxi.vo.GetTonglu;
import com.lorsalin.takingtaxi.vo.TongluList;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ZuTuanFragment extends Fragment {
    private TextView mTvLocAddr;
    private CardView mCdGo;
    private LinearLayout mLlLayout;
    private Switch mSwitchs;
    private LinearLayout mLlDistance;
    private RelativeLayout mRlTimeInfo;
    private TextView mTvTimeInfo;
    private TextView mTvDistance;
    private ImageView mIvCenter,mIvCenter2,mIvCenter3,mIvCenter4;
    private SignSeekBar mSeekBar;
    //弹出窗体

    private NewTimePop mNewTimePop;
    /**
     * True only from the popup's confirm button until the switch goes off; it decides whether the
     * dismiss listener leaves the switch on and whether onActivityResult sends maxDistance or the
     * seekbar progress.
     */
    private boolean hasTime=false;
    /**
     * Empty until a time is confirmed and emptied again when the switch goes off, so
     * onActivityResult passes an empty goOutTime whenever no time is set.
     */
    private String mGoOutTime="";
    /**
     * Popup distance parsed at confirm; onActivityResult reads it only while hasTime is true.
     */
    private int maxDistance;
    /**
     * Distance control styled in initView; its progress is the fallback distance when no time is
     * confirmed.
     */
    private SeekBar seekbar;

    /**
     * Static handle to the fragment whose view was most recently created in onCreateView.
     */
    public static ZuTuanFragment instance;
    /**
     * The name goes into the arguments bundle, which Android keeps when it recreates the fragment.
     */
    public static ZuTuanFragment newInstance(String name) {
        ZuTuanFragment fragment = new ZuTuanFragment();
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        fragment.setArguments(bundle);
        return fragment;
    }
    private TextView tv;
    private Observable<Object> mTongluOb;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_zutuan, container, false);
        // Must come first: initView assigns every view field and creates mNewTimePop, and all of
        // these are dereferenced by the listeners below.
        initView(rootView);
        instance=this;
        // The same key 1304 and this same observable must be passed to unRegister in
        // onDestroyView.
        mTongluOb = RxBus.getInstance().register(1304);

        Logger.INSTANCE.e("定位点 = "+MainActivity2.Companion.getInstance().getMPoiName());
        mCdGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean login = MyApplication.Companion.getInstance().isLogin();
                // Only logged-in users reach the destination search; everyone else is sent to
                // LoginActivity.
                if (login){
                    Intent toSearchCity = new Intent(getActivity(), SearchCityActivity.class);

                    // Request code 1001 routes the picked destination to the matching case in
                    // onActivityResult.
                    startActivityForResult(toSearchCity,1001);

                }else {
                    T.showMine("请先登录~！");
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
            }
        });
        mSwitchs.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only switching on opens the popup; switching off discards a confirmed time. The
                // window is dimmed to 0.6 until the dismiss listener restores it.
                if (isChecked){
                    backgroundAlpha(0.6f);
                    mNewTimePop.showPopupWindow(mLlLayout);
                } else {
                    hasTime=false;
                    mGoOutTime="";
                    mLlDistance.setVisibility(View.VISIBLE);
                    mRlTimeInfo.setVisibility(View.GONE);
                }
            }
        });
        //窗体消失时背景不透明
        mNewTimePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
                // Closing the popup without confirming turns the switch back off. A confirmed time
                // keeps it on until the user switches it off.
                if (!hasTime){
                    mSwitchs.setChecked(false);
                }
            }
        });


        mNewTimePop.setOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only dismisses, so hasTime stays false and the dismiss listener turns the
                // switch off. Confirm sets hasTime before dismissing, so the switch stays on.
                switch (v.getId()){
                    case R.id.cancel_text:{
                        mNewTimePop.dismiss();
                        break;
                    }
                    case R.id.confirm_text:{
                        hasTime=true;
                        String day= mNewTimePop.getDay();
                        String hour = mNewTimePop.getHour();
                        String minute = mNewTimePop.getMinute();
                        String distance = mNewTimePop.getDistance();
                        mTvTimeInfo.setText(day+" "+hour+":"+minute);
                        mTvDistance.setText("搜索范围："+distance+"米");
                        // Uses the StringUtils.get7Data() entry at the popup's day index, then the
                        // first two characters of hour and minute. With day index 0, hour starting
                        // 09 and minute starting 30, the result is the first entry followed by "
                        // 09:30". A hour or minute string shorter than two characters makes
                        // substring throw StringIndexOutOfBoundsException.
                        mGoOutTime = StringUtils.get7Data().get(mNewTimePop.getDayItem()) + " " + hour.substring(0, 2) + ":" + minute.substring(0, 2);
                        // A non-numeric distance makes parseInt throw NumberFormatException after
                        // hasTime is already true and before the popup is dismissed.
                        maxDistance = Integer.parseInt(distance);
                        // Swaps the distance row for the time summary; switching off reverses this
                        // swap.
                        mLlDistance.setVisibility(View.GONE);
                        mRlTimeInfo.setVisibility(View.VISIBLE);
                        mNewTimePop.dismiss();

                        break;
                    }
                    default:{
                        break;
                    }
                }
            }
        });
       // Initial location text; setloc replaces it later.
       mTvLocAddr.setText(MainActivity2.Companion.getInstance().getMPoiName());

        mTongluOb.subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object obj) throws Exception {
                // Every event is cast to ContentTongluList, so any other type posted under key
                // 1304 throws ClassCastException here.
                final ContentTongluList contentTongluList= (ContentTongluList) obj;
                // runOnUiThread moves the image loads onto the main thread, where view updates
                // have to happen.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        List<TongluList> zutuan = contentTongluList.getContent();
                        Log.e("zutuan", "run: zutuan.size = "+zutuan.size());
                        // Avatars are filled in list order. A list of two sets only mIvCenter and
                        // mIvCenter2 and leaves the other two unchanged; an empty list changes
                        // nothing. Disk and memory caching are off, so each load fetches the image
                        // again, and mine_head_bg is shown if loading fails.
                        if (zutuan.size()>=1){
                            Glide.with(getContext()).load(HeadImageUrl.getUrl(zutuan.get(0).getUserId())).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).error(R.mipmap.mine_head_bg).into(mIvCenter);
                        }
                        if (zutuan.size()>=2){
                            Glide.with(getContext()).load(HeadImageUrl.getUrl(zutuan.get(1).getUserId())).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).error(R.mipmap.mine_head_bg).into(mIvCenter2);
                        }
                        if (zutuan.size()>=3){
                            Glide.with(getContext()).load(HeadImageUrl.getUrl(zutuan.get(2).getUserId())).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).error(R.mipmap.mine_head_bg).into(mIvCenter3);
                        }
                        if (zutuan.size()>=4){
                            Glide.with(getContext()).load(HeadImageUrl.getUrl(zutuan.get(3).getUserId())).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).error(R.mipmap.mine_head_bg).into(mIvCenter4);
                        }
                    }
                });
            }
        });
        return rootView;
    }
    /**
     * Needs onCreateView to have run first, since mTvLocAddr is null before initView.
     */
    public void setloc(String title){

      mTvLocAddr.setText(title);

    }
    /**
     * Sends a GetTonglu request with the logged-in user's id, or -1 when nobody is logged in;
     * nothing comes back through this method.
     */
    public void getTongluData(){
        int userid;
        boolean login = MyApplication.Companion.getInstance().isLogin();
        if (login) {
            userid = AuthManager.instance.getUserInfo().getUserId();
        } else {
            userid=-1;
        }
        GetTonglu mGetTonglu = new GetTonglu(userid, 1, 0, 10);
        MainActivity2.Companion.getInstance().getSocketManager().getTonglu(mGetTonglu);
    }


    private void initView(View rootView) {
        mTvLocAddr = rootView.findViewById(R.id.tv_loc_addr);
        mCdGo = rootView.findViewById(R.id.cd_go);
        mLlLayout = rootView.findViewById(R.id.ll_layout);
        mSwitchs = rootView.findViewById(R.id.switchs);
        mLlDistance = rootView.findViewById(R.id.ll_distance);
        mRlTimeInfo = rootView.findViewById(R.id.rl_time_info);
        mTvTimeInfo = rootView.findViewById(R.id.tv_time_info);
        mTvDistance = rootView.findViewById(R.id.tv_distance);
        mIvCenter = rootView.findViewById(R.id.iv_center);
        mIvCenter2 = rootView.findViewById(R.id.iv_center2);
        mIvCenter3 = rootView.findViewById(R.id.iv_center3);
        mIvCenter4 = rootView.findViewById(R.id.iv_center4);
        seekbar = rootView.findViewById(R.id.seekbar);
        SeekBarHelper seekBarHelper=new SeekBarHelper();
        // Styles the progress text at 12f with a unit suffix and the huakuai_bg image at 200 by
        // 158.
        seekBarHelper.setSeekbar(seekbar)
                .setTextSize(12f)
                .setTextFlavor(null,"米")
                .setBackground(R.mipmap.huakuai_bg,200,158)
                .execute();

        // A new popup is created for each view, and onCreateView attaches its listeners to this
        // instance.
        mNewTimePop = new NewTimePop(getActivity());
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /** Drops the 1304 subscription with the view, so replies after it is gone reach no dead fragment. */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        RxBus.getInstance().unRegister(1304, mTongluOb);
    }

    /**
     * Changes the alpha of the hosting activity's whole window: 0.6f dims it while the popup shows
     * and 1f restores it on dismiss. The change only takes effect once setAttributes is called.
     */
    public void backgroundAlpha(float bgAlpha){
        WindowManager.LayoutParams lp=getActivity().getWindow().getAttributes();
        lp.alpha=bgAlpha;
        getActivity().getWindow().setAttributes(lp);
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returns early when the launched activity finished without result data.
        if (data==null)return;
        switch (requestCode){
            case 1001:{
                // A missing or empty title means no destination was picked, so no chat screen
                // opens. A time confirmed in the popup goes on as goOutTime with the popup's
                // distance; otherwise the seekbar's distance is used.
                if (!TextUtils.isEmpty(data.getStringExtra("title"))){
                    SimpleDateFormat timefo=new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    Date date2=new Date(System.currentTimeMillis());
                    Bundle bundle=new Bundle();
                    bundle.putString("start", MainActivity2.Companion.getInstance().getMPoiName());
                    bundle.putString("end",data.getStringExtra("title"));
                    bundle.putString("time", "现在");
                    bundle.putString("goOutTime", mGoOutTime);
                    // Example: a confirmed popup distance of 500 sends 500; without a confirmed
                    // time, a seekbar at 300 sends 300.
                    bundle.putInt("maxDistance", hasTime ? maxDistance : seekbar.getProgress());
                    bundle.putString("city", MainActivity2.Companion.getInstance().getMCity());
                    // The start point comes from MainActivity2 and the end point from the result's
                    // point extra, giving NewTeamChatActivity both ends of the route.
                    bundle.putParcelable("startPoint",MainActivity2.Companion.getInstance().getStartPoint());
                    bundle.putParcelable("endPoint",data.getParcelableExtra("point"));
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), NewTeamChatActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;
            }

        }

    }
}
