/*
 * Shows a ViewPager of cards above a row of three indicator dots, opens a different activity when
 * a card is tapped, starts a QR scanner from the scan icon, and opens a friend detail screen for
 * messages arriving on RxBus key 1107. onCreateView registers the bus observable first because
 * initView subscribes to it, and onDestroy disposes that subscription and unregisters it. The
 * current page position modulo 3 decides both the highlighted dot and the activity a tap opens. A
 * scan result of length 11 goes to the socket manager as a friend lookup, and any other result is
 * handed to another activity as a tour id.
 */
package com.lorsalin.takingtaxi.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorsalin.takingtaxi.MyApplication;
import com.lorsalin.takingtaxi.R;
import com.lorsalin.takingtaxi.activity.FriendDetailActivity;
import com.lorsalin.takingtaxi.activity.LoginActivity;
import com.lorsalin.takingtaxi.activity.MainActivity2;
import com.lorsalin.takingtaxi.activity.ZutuanFromCodeActivity;
import com.lorsalin.takingtaxi.activity.ZutuanNowActivity;
import com.lorsalin.takingtaxi.activity.ZutuanScanCodeActivity;
import com.lorsalin.takingtaxi.activity.ZutuanYueActivity;
import com.lorsalin.takingtaxi.adapter.ZutuanCardAdpater;
import com.lorsalin.takingtaxi.utils.GsonHelper;
import com.lorsalin.takingtaxi.utils.RxBus;
import com.lorsalin.takingtaxi.utils.T;
import com.lorsalin.takingtaxi.vo.ContentTongluDetail;
import com.lorsalin.takingtaxi.vo.ContentVo;
import com.lorsalin.takingtaxi.vo.FindFriend;
import com.lorsalin.takingtaxi.vo.TongluDetail;
import com.showame.setting.utils.SharedPreferencesHelper;

import io.github.xudaojie.qrcodelib.CaptureActivity;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class NewZutuanFragment extends Fragment{
    private ViewPager mVp;
    /**
     * Indicator dots filled by xiaoyuandian; dot i is highlighted when the page position modulo
     * the list size equals i.
     */
    private List<ImageView> listshape = new ArrayList<>();
    private LinearLayout mLlPoint;
    private ImageView mIvScan;
    /**
     * Bus observable for key 1107, kept so it can be unregistered later; findFriendDisposable is
     * the subscription made on it in initView.
     */
    private Observable<Object> findFriendOb;
    private Disposable findFriendDisposable;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_zutuan_new, container, false);
        // If onCreateView runs again on the same instance, the earlier subscription and
        // registration are released before registering again, so only one stays live.
        if (findFriendOb != null) {
            if (findFriendDisposable != null) {
                findFriendDisposable.dispose();
            }
            RxBus.getInstance().unRegister(1107, findFriendOb);
        }
        // Must come before initView, which subscribes to this observable.
        findFriendOb = RxBus.getInstance().register(1107);
        initView(view);
        return view;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView(View view) {
        mVp = (ViewPager)view.findViewById(R.id.vp);
        mLlPoint = (LinearLayout) view.findViewById(R.id.ll_point);
        mIvScan = (ImageView) view.findViewById(R.id.iv_scan);

        // Scanning needs a logged-in user; otherwise a prompt is shown and the login screen is
        // opened instead.
        mIvScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(MyApplication.Companion.getInstance().isLogin()) {
                    Intent open = new Intent(getActivity(), CaptureActivity.class);
                    // The scanner's reply comes back through onActivityResult, matched by
                    // REQUEST_QR_CODE.
                    startActivityForResult(open, REQUEST_QR_CODE);
                }else {
                    T.showMine("请先登录");
                    startActivity(new Intent(getActivity(),LoginActivity.class));
                }
            }
        });
        ZutuanCardAdpater zutuanCardAdpater = new ZutuanCardAdpater();
        mVp.setAdapter(zutuanCardAdpater);
        // Keeps up to three pages on each side of the current one created.
        mVp.setOffscreenPageLimit(3);
        mVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.e("111", "onPageSelected: position = " + position);
                // Enlarges the selected dot to 40 by 40, shrinks the rest to 30 by 30 and keeps
                // the 14-pixel side margins. For example, position 1073741825 gives 1073741825 % 3
                // = 2, so the third dot is selected. When the list is empty the loop body never
                // runs, so the modulo is never evaluated with a zero divisor.
                for (int i = 0; i < listshape.size(); i++) {
                    if (i == position % listshape.size()) {
                        ImageView imageView = listshape.get(i);
                        imageView.setEnabled(true);
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                        layoutParams.height = 40;
                        layoutParams.width = 40;
                        layoutParams.setMargins(14, 0, 14, 0);
                        imageView.setLayoutParams(layoutParams);
                    } else {
                        ImageView imageView = listshape.get(i);
                        imageView.setEnabled(false);
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                        layoutParams.height = 30;
                        layoutParams.width = 30;
                        layoutParams.setMargins(14, 0, 14, 0);
                        imageView.setLayoutParams(layoutParams);
                    }

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Starts at 1073741824, whose remainder modulo 3 is 1, so the start matches the middle dot
        // that xiaoyuandian enlarges.
        mVp.setCurrentItem(1073741824);
        // A gesture counts as a tap only if the finger never moves more than 50 pixels from the
        // down point on either axis. Returning false leaves the touch to the ViewPager, so swipes
        // still change pages.
        mVp.setOnTouchListener(new View.OnTouchListener() {
            float dx = 0;
            float dy = 0;
            int flage = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        if (Math.abs(dx - event.getX()) > 50 || Math.abs(dy - event.getY()) > 50) {
                            flage = 1;
                        }
                        break;
                    // Each new gesture resets the start point and the moved flag.
                    case MotionEvent.ACTION_DOWN:
                        dx = event.getX();
                        dy = event.getY();
                        flage = 0;
                        break;
                    case MotionEvent.ACTION_UP:
                        if (flage == 0) {
                            // The card index is the item modulo 3: 0 opens ZutuanYueActivity, 1
                            // opens ZutuanNowActivity and 2 opens ZutuanScanCodeActivity. At the
                            // starting item 1073741824, a tap opens ZutuanNowActivity.
                            switch (mVp.getCurrentItem() % 3) {
                                case 0:
                                    startActivity(new Intent(getActivity(), ZutuanYueActivity.class));
                                    break;
                                case 1:
                                    startActivity(new Intent(getActivity(), ZutuanNowActivity.class));
                                    break;
                                case 2:
                                    startActivity(new Intent(getActivity(), ZutuanScanCodeActivity.class));
                                    break;
                                default:
                                    break;
                            }
                        }
                }
                return false;
            }
        });

        xiaoyuandian();
        // Each bus message is cast to a JSON string and parsed once as ContentVo to read its code.
        // The message is dropped if the fragment is no longer attached to an activity.
        findFriendDisposable = findFriendOb.subscribe(new Consumer<Object>() {
            @Override
            public void accept(final Object o) throws Exception {
                final ContentVo contentVo = GsonHelper.fromJson((String)o, ContentVo.class);
                FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }
                // Starting an activity and showing a message are moved onto the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On code 0, the same string is parsed a second time as
                        // ContentTongluDetail and its content is passed as the friendInfo extra;
                        // any other code shows the content's text.
                        if(contentVo.getCode() == 0) {
                            TongluDetail tongluDetail = GsonHelper.fromJson((String)o, ContentTongluDetail.class).getContent();
                            Intent intent = new Intent(getActivity(), FriendDetailActivity.class);
                            intent.putExtra("friendInfo", tongluDetail);
                            startActivity(intent);
                        }else {
                            T.showMine(contentVo.getContent().toString());
                        }
                    }
                });
            }
        });
    }

    /**
     * Clears the dot list and adds three new dots to mLlPoint. Dot 1 is enabled and enlarged to 40
     * by 40 to match the starting item's remainder of 1; dots 0 and 2 stay disabled at 30 by 30.
     */
    public void xiaoyuandian() {
        listshape.clear();
        for (int p = 0; p < 3; p++) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setBackgroundResource(R.drawable.selector_point);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewPager.LayoutParams.WRAP_CONTENT, ViewPager.LayoutParams.WRAP_CONTENT);
            if (p == 0) {
                layoutParams.setMargins(14, 0, 14, 0);
                layoutParams.height=30;
                layoutParams.width=30;
            } else {
                layoutParams.setMargins(14, 0, 14, 0);
                layoutParams.height=30;
                layoutParams.width=30;
            }
            listshape.add(imageView);
            // The dot is added before its params are read back, so getLayoutParams below returns
            // the params set here.
            mLlPoint.addView(imageView, layoutParams);
            if (p == 1) {
                imageView.setEnabled(true);
                LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                layoutParams2.height = 40;
                layoutParams2.width = 40;
                layoutParams2.setMargins(14, 0, 14, 0);
                imageView.setLayoutParams(layoutParams2);
            } else {
                imageView.setEnabled(false);
                LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                layoutParams2.height = 30;
                layoutParams2.width = 30;
                layoutParams2.setMargins(14, 0, 14, 0);
                imageView.setLayoutParams(layoutParams2);
            }
        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }
    /**
     * Request code for the QR scanner, checked in onActivityResult.
     */
    private int REQUEST_QR_CODE = 1;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only scanner replies that carry data.
        if (requestCode == REQUEST_QR_CODE && data != null) {
            String result = data.getStringExtra("result");
            // An 11-character result is sent as a friend lookup with the stored userId, which is 0
            // if none is saved; a result of any other length is opened as a tour id.
            if(result.length() == 11) {
                int userId = SharedPreferencesHelper.Companion.getInt(getActivity(), "userId", 0);
                FindFriend findFriend = new FindFriend(userId, result);
                MainActivity2.Companion.getInstance().socketManager.setFindFriend(findFriend);
            }else {
                Intent intent = new Intent(getActivity(), ZutuanFromCodeActivity.class);
                intent.putExtra("tourId", result);
                startActivity(intent);
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the bus subscription and registration made in onCreateView.
        if (findFriendDisposable != null) {
            findFriendDisposable.dispose();
        }
        RxBus.getInstance().unRegister(1107, findFriendOb);
    }
}
