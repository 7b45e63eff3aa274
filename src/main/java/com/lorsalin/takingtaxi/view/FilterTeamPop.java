/*
 * Panel for a captain to set who may join a team, shown at the bottom of the screen. The
 * constructor inflates pop_filter_team and keeps the three number fields. Setters fill them as
 * decimal text, and getters parse them back, reading a blank field as 0. getFilterInfo combines
 * the three parsed values with the user id and nickname stored in shared preferences and with the
 * team id and type it is given.
 */
package com.lorsalin.takingtaxi.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.lorsalin.takingtaxi.R;
import com.lorsalin.takingtaxi.vo.SetFilterInfo;
import com.showame.setting.utils.SharedPreferencesHelper;

/**
 * Edits who may join the captain's team: most members, longest distance and sex, each in a
 * number field. getFilterInfo gives the edited filter for the set-filter request.
 */
public class FilterTeamPop extends PopupWindow {

    /**
     * Kept only for the shared-preferences lookups in getFilterInfo.
     */
    private final Context mContext;
    private final View mView;
    /**
     * The fields are looked up once here, so the getters and setters need no further findViewById.
     */
    private final EditText mMaxMemberNum;
    private final EditText mMaxDistance;
    private final EditText mSex;

    public FilterTeamPop(Context context) {
        super(context);
        mContext = context;
        mView = LayoutInflater.from(context).inflate(R.layout.pop_filter_team, null);
        setContentView(mView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        mMaxMemberNum = (EditText) mView.findViewById(R.id.filter_max_member);
        mMaxDistance = (EditText) mView.findViewById(R.id.filter_max_distance);
        mSex = (EditText) mView.findViewById(R.id.filter_sex);
    }

    public void showPopupWindow(View parent) {
        // Shown at the bottom edge of the parent's window, with no offset.
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Text is trimmed before parsing, so " 12 " gives 12 and a blank or spaces-only field gives 0;
     * other text such as "1a", or a number beyond the int range, makes Integer.parseInt throw
     * NumberFormatException to the caller.
     */
    private static int valueOf(EditText field) {
        String text = field.getText().toString().trim();
        return TextUtils.isEmpty(text) ? 0 : Integer.parseInt(text);
    }

    public int getMaxMemberNum() {
        return valueOf(mMaxMemberNum);
    }

    public void setMaxMemberNum(int maxMemberNum) {
        mMaxMemberNum.setText(String.valueOf(maxMemberNum));
    }

    public int getMaxDistance() {
        return valueOf(mMaxDistance);
    }

    public void setMaxDistance(int maxDistance) {
        mMaxDistance.setText(String.valueOf(maxDistance));
    }

    public int getSex() {
        return valueOf(mSex);
    }

    public void setSex(int sex) {
        mSex.setText(String.valueOf(sex));
    }

    /**
     * The listener gets the taps on cancel_text and confirm_text.
     */
    public void setOnclickListener(View.OnClickListener listener) {
        mView.findViewById(R.id.cancel_text).setOnClickListener(listener);
        mView.findViewById(R.id.confirm_text).setOnClickListener(listener);
    }

    /**
     * The edited filter of the signed-in user for the team tourId.
     */
    public SetFilterInfo getFilterInfo(String tourId, int tourType) {
        // userId falls back to 0 and the nickname to an empty string when nothing is stored under
        // those keys.
        int userId = SharedPreferencesHelper.Companion.getInt(mContext, "userId", 0);
        String nickName = SharedPreferencesHelper.Companion.getString(mContext, "nickname", "");
        // The arguments go in the order userId, distance, member count, sex, tourId, nickname,
        // tourType; swapping distance and member count would still compile, since both are int.
        return new SetFilterInfo(userId, getMaxDistance(), getMaxMemberNum(), getSex(), tourId, nickName, tourType);
    }
}
