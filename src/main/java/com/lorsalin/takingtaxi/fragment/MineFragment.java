/*
 * Builds the "mine" tab: a header with the user's nickname (or phone number) and round head image,
 * plus rows that open the user-info, wallet, trips and settings screens, each except settings
 * opening the login screen instead when no one is logged in. The header is filled in onResume and
 * again whenever RxBus1 delivers a PaySuccessEvent of type 6; a "headPic" preference of "1" makes
 * either path reload the head image without Glide's memory cache. The share row opens a QR-code
 * dialog; its share targets draw the dialog's mLl region into a bitmap and pass it to ShareUtils.
 * initView creates the subscription container that onDestroyView clears, and showQrcodeDialog sets
 * mDialog and mLl, which its click handlers read later.
 */
package com.lorsalin.takingtaxi.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lorsalin.takingtaxi.MyApplication;
import com.lorsalin.takingtaxi.R;
import com.lorsalin.takingtaxi.activity.ChangeZJPwdActivity;
import com.lorsalin.takingtaxi.activity.LoginActivity;
import com.lorsalin.takingtaxi.activity.SettingActivity;
import com.lorsalin.takingtaxi.activity.TourActivity;
import com.lorsalin.takingtaxi.activity.UserInfoActivity;
import com.lorsalin.takingtaxi.activity.WalletActivity;
import com.lorsalin.takingtaxi.model.AuthManager;
import com.lorsalin.takingtaxi.model.PaySuccessEvent;
import com.lorsalin.takingtaxi.utils.BitmapUtils;
import com.lorsalin.takingtaxi.utils.GlideCircleTransform;
import com.lorsalin.takingtaxi.utils.HeadImageUrl;
import com.lorsalin.takingtaxi.utils.Logger;
import com.lorsalin.takingtaxi.utils.QRCode;
import com.lorsalin.takingtaxi.utils.RxBus1;
import com.lorsalin.takingtaxi.utils.ShareUtils;
import com.lorsalin.takingtaxi.utils.SharedPreferencesUtils;
import com.lorsalin.takingtaxi.utils.T;
import com.lorsalin.takingtaxi.utils.ViewFindUtils;
import com.lorsalin.takingtaxi.view.CircleImageView;
import com.lorsalin.takingtaxi.view.dialog.ActionSheetDialog;
import com.lorsalin.takingtaxi.view.dialog.OnOperItemClickL;
import com.lorsalin.takingtaxi.vo.User;
import com.lzy.okgo.utils.HttpUtils;
import com.showame.setting.utils.SharedPreferencesHelper;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 我的页面
 */
public class MineFragment extends Fragment {

    private TextView mTvNickname;
    private ImageView mIvHead;
    private ImageView mIvSet;
    CompositeDisposable mCompositeDisposable; //管理订阅者者
    /**
     * Holds the QR dialog built by showQrcodeDialog; the close and share handlers dismiss it
     * through this field, so each new call replaces the reference.
     */
    private Dialog mDialog;
    /**
     * Request code passed to requestPermissions in getPersimmions and matched in
     * onRequestPermissionsResult; the two must agree or the result is ignored.
     */
    private int SDK_PERMISSION_REQUEST = 127;

    /**
     * Stores the given name in the argument bundle under the key "name"; arguments set this way
     * are restored with the fragment when the system recreates it.
     */
    public static MineFragment newInstance(String name) {
        Bundle bundle = new Bundle();
        bundle.putString("name", name);

        MineFragment fragment = new MineFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, Bundle savedInstanceState) {
        // The view is inflated without attaching it to the container because the fragment manager
        // adds the returned view itself.
        View view = layoutInflater.inflate(R.layout.fragment_mine, viewGroup, false);
        // initView has to run before the listeners below are set, because mIvSet stays null until
        // initView assigns it.
        initView(view);
        // Each protected row follows the same gate: if isLogin is true it opens its screen,
        // otherwise it shows a login prompt toast and opens LoginActivity instead.
        view.findViewById(R.id.rl_user).setOnClickListener(new View.OnClickListener() { //个人信息
            @Override
            public void onClick(View view) {
                if (MyApplication.Companion.getInstance().isLogin()) {
                    startActivity(new Intent(getActivity(), UserInfoActivity.class));
                } else {
                    T.showMine("请先登录~！");
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
            }
        });
        mIvSet.setOnClickListener(new View.OnClickListener() {//设置页面
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), SettingActivity.class));
            }
        });
        view.findViewById(R.id.rl_wallet).setOnClickListener(new View.OnClickListener() {//我的钱包
            @Override
            public void onClick(View view) {
                if (MyApplication.Companion.getInstance().isLogin()) {
                    // TextUtils.isEmpty treats both null and "" as empty, so a user without any
                    // pay password gets the selectDialog prompt instead of the wallet screen.
                    if (TextUtils.isEmpty(AuthManager.instance.getUserInfo().getPayPwd())) {
                        selectDialog();
                    } else {
                        startActivity(new Intent(getActivity(), WalletActivity.class));
                    }
                } else {
                    T.showMine("请先登录~！");
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }

            }
        });
        view.findViewById(R.id.rl_tour).setOnClickListener(new View.OnClickListener() {//我的行程
            @Override
            public void onClick(View view) {
                if (MyApplication.Companion.getInstance().isLogin()) {
                    startActivity(new Intent(getActivity(), TourActivity.class));
                } else {
                    T.showMine("请先登录~！");
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
            }
        });
        view.findViewById(R.id.rl_share).setOnClickListener(new View.OnClickListener() {//二维码分享页面
            @Override
            public void onClick(View view) {
                if (MyApplication.Companion.getInstance().isLogin()) {
                    // The permission request is asynchronous on API 23 and later; the dialog is
                    // shown right away without waiting, and the user's answer arrives later in
                    // onRequestPermissionsResult.
                    getPersimmions();
                    showQrcodeDialog();
                } else {
                    T.showMine("请先登录~！");
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
            }
        });
        return view;
    }

    private void initView(View view) {
        mTvNickname = (TextView) view.findViewById(R.id.tv_nickname);
        mIvHead = ViewFindUtils.find(view, R.id.iv_head);
        mIvSet = (ImageView) ViewFindUtils.find(view, R.id.iv_set);
        // A new container is made each time the view is created, and onDestroyView clears it, so
        // the event subscription below lives exactly as long as this view.
        mCompositeDisposable = new CompositeDisposable();
        Disposable disposable;
        disposable = RxBus1.get().
                toFlowable(PaySuccessEvent.class).
                subscribe(new Consumer<PaySuccessEvent>() {
                    @Override
                    public void accept(PaySuccessEvent payQrSuccessEvent) throws Exception {
                        // Only events whose type is 6 refresh the header; events of any other type
                        // reach this consumer and are ignored.
                        if (payQrSuccessEvent.type == 6) {
                            if (MyApplication.Companion.getInstance().isLogin()) {
                                User userInfo = AuthManager.instance.getUserInfo();
                                // The nickname falls back to the phone number when it is null or
                                // empty.
                                mTvNickname.setText(TextUtils.isEmpty(userInfo.getNickName()) ?
                                        userInfo.getTel() : userInfo.getNickName());
                                int sex = userInfo.getSex();
                                // A "headPic" value of "1" selects the reload that skips Glide's
                                // memory cache; any other value, including the "" default, takes
                                // the plain branch.
                                String urlRefresh = SharedPreferencesHelper.Companion.getString(getActivity(), "headPic", "");

                                if (TextUtils.equals(urlRefresh, "1")) {
                                    String time = System.currentTimeMillis() + "";
                                    // With DiskCacheStrategy.NONE and skipMemoryCache(true), Glide
                                    // can serve neither cached copy, so the head image is fetched
                                    // from its URL again.
                                    Glide.with(getActivity())
                                            .load(HeadImageUrl.getUrl(userInfo.getUserId()))
                                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                                            .skipMemoryCache(true)
                                            .placeholder(R.mipmap.new_defaut_head_bg)
                                            .transform(new GlideCircleTransform(getActivity(), 2, getActivity().getResources().getColor(R.color.main_d3)))
                                            .error(R.mipmap.new_defaut_head_bg)
                                            .into(mIvHead);
                                    clearImageDiskCache(getActivity());
                                    // Resetting the flag to "" means only one refresh from this
                                    // path takes the cache-skipping branch; later events load
                                    // through the normal branch.
                                    SharedPreferencesHelper.Companion.putString(getActivity(), "headPic", "");
                                } else {
                                    Glide.with(getActivity())
                                            .load(HeadImageUrl.getUrl(userInfo.getUserId()))
                                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                                            .placeholder(R.mipmap.new_defaut_head_bg)
                                            .transform(new GlideCircleTransform(getActivity(), 2, getActivity().getResources().getColor(R.color.main_d3)))
                                            .error(R.mipmap.new_defaut_head_bg)
                                            .into(mIvHead);
                                }


                            } else {
                                mTvNickname.setText("未登录");
                                Glide.with(getActivity())
                                        .load("")
                                        .transform(new GlideCircleTransform(getActivity(), 2, getActivity().getResources().getColor(R.color.main_d3)))
                                        .error(R.mipmap.mine_head_bg)
                                        .into(mIvHead);
                            }
                        }

                    }
                });
        // Adding the subscription here is what lets onDestroyView stop it; without this, the
        // consumer would keep writing to views of a destroyed layout.
        mCompositeDisposable.add(disposable);
    }

    /**
     * Shows a prompt telling the user a pay password is required; the confirm button opens
     * ChangeZJPwdActivity and both buttons dismiss the dialog.
     */
    public void selectDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touching outside does not close the dialog, so the user has to choose one of its two
        // buttons or use the back key.
        dialog.setCanceledOnTouchOutside(false);
        // The transparent window background lets the layout's own background show, while
        // FLAG_DIM_BEHIND darkens the screen behind it.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        LinearLayout dialogView = (LinearLayout) View.inflate(getActivity(), R.layout.dialog_delete_mima, null);
        dialog.setContentView(dialogView);
        Button btn_sure = (Button) dialogView.findViewById(R.id.btn_sure);
        Button btn_cancel = (Button) dialogView.findViewById(R.id.btn_cancel);
        TextView tv_content = (TextView) dialogView.findViewById(R.id.tv_content);
        tv_content.setText("钱包提现及使用钱包余额交易支付都需要“支付密码”，请先前往设置支付密码");
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(getActivity(), ChangeZJPwdActivity.class));
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.e("-----------------", "-----------------2");

        // Repeats the header refresh every time the fragment resumes, so the header matches the
        // current login state whenever this tab returns to the foreground.
        if (MyApplication.Companion.getInstance().isLogin()) {
            User userInfo = AuthManager.instance.getUserInfo();
            mTvNickname.setText(TextUtils.isEmpty(userInfo.getNickName()) ?
                    userInfo.getTel() : userInfo.getNickName());
            int sex = userInfo.getSex();
            String urlRefresh = SharedPreferencesHelper.Companion.getString(getActivity(), "headPic", "");

            // Unlike the event handler, this path does not reset "headPic", so while it stays "1"
            // every resume keeps taking this branch until the event handler resets it.
            if (TextUtils.equals(urlRefresh, "1")) {
                String time = System.currentTimeMillis() + "";
                // Glide.with(this) ties these loads to the fragment's lifecycle, whereas the event
                // handler binds its loads to the activity.
                Glide.with(this)
                        .load(HeadImageUrl.getUrl(userInfo.getUserId()))
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .placeholder(R.mipmap.new_defaut_head_bg)
                        .transform(new GlideCircleTransform(getActivity(), 2, getActivity().getResources().getColor(R.color.main_d3)))
                        .error(R.mipmap.new_defaut_head_bg)
                        .into(mIvHead);
                clearImageDiskCache(getActivity());
            } else {
                Glide.with(this)
                        .load(HeadImageUrl.getUrl(userInfo.getUserId()))
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .placeholder(R.mipmap.new_defaut_head_bg)
                        .transform(new GlideCircleTransform(getActivity(), 2, getActivity().getResources().getColor(R.color.main_d3)))
                        .error(R.mipmap.new_defaut_head_bg)
                        .into(mIvHead);
            }
        } else {
            mTvNickname.setText("未登录");
            Glide.with(this)
                    .load("")
                    .transform(new GlideCircleTransform(getActivity(), 2, getResources().getColor(R.color.main_d3)))
                    .error(R.mipmap.mine_head_bg)
                    .into(mIvHead);
        }
        // Keeps the soft keyboard hidden whenever this tab is shown.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }


    /**
     * 清除内存缓存，不在主线程调用时同时清除磁盘缓存
     */
    public void clearImageDiskCache(final Context context) {
        // Glide's clearMemory has to run on the main thread, so it is posted through OkGo's
        // HttpUtils.runOnUiThread whatever thread this method is called from.
        HttpUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Glide.get(context).clearMemory();
            }
        });

        try {
            // clearDiskCache blocks, so it is called directly only when the caller is off the main
            // thread; calls from onResume, which runs on the main thread, never reach it.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                    }
                }).start();

            } else {
                Glide.get(context).clearDiskCache();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    /**
     * Shows a titleless action sheet with three items; tapping one shows its text in a toast and
     * closes the sheet, so position indexes stringItems directly and the two must keep the same
     * length.
     */
    private void ActionSheetDialogNoTitle() {
        final String[] stringItems = {"版本更新", "帮助与反馈", "退出QQ"};
        final ActionSheetDialog dialog = new ActionSheetDialog(getContext(), stringItems, null);
        dialog.isTitleShow(false).show();

        dialog.setOnOperItemClickL(new OnOperItemClickL() {
            @Override
            public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                T.showShort(stringItems[position]);
                dialog.dismiss();
            }
        });
    }

    /*分享*/
    private void showShare() {
        // Builds a one-key share with a title, text, image and link, then opens the share chooser
        // on the host activity.
        OnekeyShare oks = new OnekeyShare();

        // 分享标题
        oks.setTitle(getString(R.string.share));
        // titleUrl是标题的网络链接
        oks.setTitleUrl("http://www.rideshare-app.example/wshare.html");
        // text是分享文本
        oks.setText("共享打车，新一代的拼车应用。可以线上约车也可以路边拦车，车辆类型不限，包括出租车、快车、专车、顺风车、共享汽车等");
        oks.setImageUrl("http://www.image-host.example/taxiplus.png");
        oks.setUrl("http://www.rideshare-app.example/wshare.html");
        // site是分享此内容的网站名称
        oks.setSite(getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl("http://www.rideshare-app.example/wshare.html");

        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int i, Throwable throwable) {

            }

            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

            }

            @Override
            public void onCancel(Platform platform, int i) {

            }
        });
        // 启动分享GUI
        oks.show(getActivity());

    }

    /*二维码分享弹窗*/
    private void showQrcodeDialog() {
        // Each call builds a fresh dialog and overwrites mDialog, so the close and share handlers
        // always act on the dialog most recently shown.
        mDialog = new Dialog(getActivity());
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        View dialogView = View.inflate(getActivity(), R.layout.mine_qrcode_layout, null);
        mDialog.setContentView(dialogView);
        ImageView qr_code = (ImageView) dialogView.findViewById(R.id.qr_code);
        ImageView iv_close = (ImageView) dialogView.findViewById(R.id.iv_close);
        CircleImageView head_photo = (CircleImageView) dialogView.findViewById(R.id.head_photo);
        TextView qrcode_name = (TextView) dialogView.findViewById(R.id.qrcode_name);
        ImageView iv_sex = (ImageView) dialogView.findViewById(R.id.iv_sex);
        RelativeLayout rl_wechat = (RelativeLayout) dialogView.findViewById(R.id.rl_wechat);
        RelativeLayout rl_qq = (RelativeLayout) dialogView.findViewById(R.id.rl_qq);
        RelativeLayout rl_moment = (RelativeLayout) dialogView.findViewById(R.id.rl_moment);
        // mLl is the region later drawn into the shared image; it is kept in a field so the posted
        // capture runnables can reach it.
        mLl = (LinearLayout) dialogView.findViewById(R.id.linearLayout);
        LinearLayout ll_share = (LinearLayout) dialogView.findViewById(R.id.ll_share);
        // The QR code encodes the phone number stored under "tel"; when that is null or empty, no
        // bitmap is generated and qr_code keeps whatever the layout sets.
        String tel = SharedPreferencesHelper.Companion.getString(getContext(), "tel", "");
        if (!TextUtils.isEmpty(tel)) {
            Bitmap qrcode = QRCode.createQRCode(tel);
            qr_code.setImageBitmap(qrcode);
        }
        // These values come from preferences, not from AuthManager as the header does; with no
        // stored "sex" the default 0 applies, so the 0 branch below picks the girl icon.
        int user_id = SharedPreferencesHelper.Companion.getInt(getContext(), "userId", 0);
        String nickName = SharedPreferencesHelper.Companion.getString(getContext(), "nickname", "");
        int sex = SharedPreferencesHelper.Companion.getInt(getContext(), "sex", 0);
        // Only 0 selects the girl icon; every other stored value, such as 1 or 2, shows the boy
        // icon.
        if (sex == 0) {
            iv_sex.setImageResource(R.mipmap.sex_girl_bg);
        } else {
            iv_sex.setImageResource(R.mipmap.sex_boy_bg);
        }
        // Both caches are skipped, so the dialog's head photo is always fetched fresh, and a
        // failed load shows new_defaut_head_bg.
        Glide.with(getActivity()).load(HeadImageUrl.getUrl(user_id))
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .error(R.mipmap.new_defaut_head_bg)
                .into(head_photo);
        qrcode_name.setText(nickName);

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        // Every share target first sets the "share" preference to true and hides ll_share so the
        // share buttons stay out of the picture, then posts the capture to mLl so it runs later on
        // the main thread instead of inside this click.
        rl_wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.INSTANCE.e("点击了微信分享");
                SharedPreferencesUtils.setParam(getActivity(), "share", true);
                ll_share.setVisibility(View.GONE);
                mLl.post(new Runnable() {
                    @Override
                    public void run() {
                        // The captured bitmap goes through BitmapUtils.changeColor before sharing,
                        // as it does for the other two targets, and the dialog is closed only
                        // after the share call returns.
                        Bitmap bitmap = BitmapUtils.changeColor(createViewBitmap(mLl));
                        ShareUtils.shareWechatImg(bitmap, platformActionListener);
                        mDialog.dismiss();
                    }
                });

            }
        });
        rl_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_share.setVisibility(View.GONE);
                SharedPreferencesUtils.setParam(getActivity(), "share", true);

                mLl.post(new Runnable() {
                    @Override
                    public void run() {
                        // QQ shares by file path, so the image is first written as shareQrcode.png
                        // in the external storage root. The name here and the path on the next
                        // line must stay in step. If the file cannot be opened, nothing is shared
                        // and a toast is shown instead.
                        if (saveBitmapForSdCard("shareQrcode", BitmapUtils.changeColor(createViewBitmap(mLl)))) {
                            ShareUtils.shareQQImgPath(Environment.getExternalStorageDirectory() + "/shareQrcode.png",platformActionListener);
                        } else {
                            T.showMine("禁用图片权限将导致发送图片功能无法使用");
                        }
                        mDialog.dismiss();
                    }
                });
            }
        });
        // Same sequence as the rl_wechat handler, but the bitmap is passed to
        // ShareUtils.shareMomentImg.
        rl_moment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_share.setVisibility(View.GONE);
                SharedPreferencesUtils.setParam(getActivity(), "share", true);

                mLl.post(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = BitmapUtils.changeColor(createViewBitmap(mLl));
                        ShareUtils.shareMomentImg(bitmap, platformActionListener);
                        mDialog.dismiss();
                    }
                });
            }
        });
        mDialog.show();

    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of its current size, at 4 bytes a pixel; a 1080
     * by 1500 view takes 6,480,000 bytes. The view must already be laid out, since a zero width or
     * height makes createBitmap throw IllegalArgumentException.
     */
    public Bitmap createViewBitmap(View v) {
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        v.draw(canvas);
        return bitmap;
    }

    /**
     * 获取屏幕截图
     */
    public Bitmap captureScreenWindow() {
        // The returned bitmap belongs to the decor view's drawing cache, which stays enabled after
        // this call, and the view may rebuild or discard it later.
        getActivity().getWindow().getDecorView().setDrawingCacheEnabled(true);
        return getActivity().getWindow().getDecorView().getDrawingCache();
    }

    /**
     * 以PNG格式保存到sdcard的根目录，文件名为 fileName.png
     */
    public boolean saveBitmapForSdCard(String fileName, Bitmap bitmap) {
        // Builds the path from the external storage root, so "shareQrcode" becomes
        // <root>/shareQrcode.png, the path the rl_qq handler passes on.
        File f = new File(Environment.getExternalStorageDirectory() + "/" + fileName + ".png");
        try {
            // A failure here is ignored because opening the FileOutputStream below also creates or
            // truncates the file; only a failure to open the stream decides the result.
            f.createNewFile();
        } catch (IOException e) {
        }
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // The method returns false only when the stream could not be opened; once it is open,
        // failures in compress, flush or close are logged and true is still returned.
        if (fOut == null) {
            return false;
        }
        // PNG is lossless, so Android ignores the quality argument of 100 for this format.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
        try {
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return true;
    }

    private String permissionInfo = null;

    /**
     * 动态获取权限，Android 6.0 新特性，一些保护权限，除了要在AndroidManifest中声明权限，还要使用如下代码动态获取
     */
    protected void getPersimmions() {
        // Runtime permission requests exist only from API 23; on older versions the manifest grant
        // is all there is, and nothing is requested here.
        if (Build.VERSION.SDK_INT >= 23) {
            ArrayList<String> permissions = new ArrayList<String>();
            // addPermission adds the permission to the list only when it is not yet held, so a
            // storage permission that is already granted leaves the list empty.
            if (addPermission(permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                permissionInfo += "Manifest.permission.WRITE_EXTERNAL_STORAGE Deny \n";
            }

            // An empty list means nothing is requested, and then onRequestPermissionsResult is not
            // called for this request.
            if (permissions.size() > 0) {
                // The list holds at most one entry, so toArray with a one-slot array returns an
                // array that fits exactly.
                requestPermissions(permissions.toArray(new String[1]), SDK_PERMISSION_REQUEST);
            }
        }
    }

    /**
     * Returns true when the permission is already held or when a rationale should be shown. A
     * permission that is not held is added to the list, so it is requested.
     */
    @TargetApi(23)
    private boolean addPermission(ArrayList<String> permissionsList, String permission) {
        // checkSelfPermission is called on the activity because the check depends only on the app,
        // not on this fragment.
        if (getActivity().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) { // 如果应用没有获得对应权限,则添加到列表中,准备批量申请
            if (shouldShowRequestPermissionRationale(permission)) {
                permissionsList.add(permission);
                return true;
            } else {
                permissionsList.add(permission);
                return false;
            }

        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes are ignored here, after the superclass has received
        // them.
        if (requestCode == SDK_PERMISSION_REQUEST) {
            Map<String, Integer> perms = new HashMap<String, Integer>();
            // The map is seeded with GRANTED so that a result missing the storage entry counts as
            // granted; if the request is cancelled and both arrays are empty, the loop never runs
            // and no toast appears.
            perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
            for (int i = 0; i < permissions.length; i++) {
                perms.put(permissions[i], grantResults[i]);
                // The check runs after each entry is stored, so a denied storage result shows the
                // toast warning that sending images will not work.
                if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    T.showMine("禁用图片权限将导致发送图片功能无法使用");
                }
            }
        }

    }
    /**
     * One shared listener passed to all three share targets; it only logs whether the share
     * succeeded, failed or was cancelled.
     */
    PlatformActionListener platformActionListener = new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            Logger.INSTANCE.e("分享成功");
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            Logger.INSTANCE.e("分享失败 : " + throwable.getMessage());
        }

        @Override
        public void onCancel(Platform platform, int i) {
            Logger.INSTANCE.e("分享取消");
        }

    };
    /**
     * Set in showQrcodeDialog and read by the posted capture runnables, which run after the click
     * that queued them.
     */
    private LinearLayout mLl;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        /*在onDestroyView取消订阅*/
        mCompositeDisposable.clear();
    }
}
