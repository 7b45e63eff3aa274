/*
 * Renders a team's seats in a RecyclerView, one row per TeamMember, choosing the row layout by
 * role: captain, member, empty seat or closed seat. mDatas is held by reference and grown by
 * addAllFirst and addAllLast. Binding fills the seat text for every row, and for captain and
 * member rows also the address, name, distance and a head image whose loading is handed to
 * HeadIvListener. Clicks on the operation area and the head image go through HeaderClickListener
 * by adapter position, while distance taps go through DistanceOnClickListener by member id.
 * newMember and addMemberResult turn an existing seat entry into a member in place.
 */
package com.lorsalin.takingtaxi.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsalin.takingtaxi.R;
import com.lorsalin.takingtaxi.model.HeaderClickListener;
import com.lorsalin.takingtaxi.model.MemberRole;
import com.lorsalin.takingtaxi.model.TeamMember;
import com.lorsalin.takingtaxi.utils.RxBus;
import com.lorsalin.takingtaxi.vo.AddMember;
import com.lorsalin.takingtaxi.vo.ContentVo;
import com.showame.setting.utils.SharedPreferencesHelper;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

public class MemberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private Context mContext;
    HeaderClickListener mListener;
    private List<TeamMember> mDatas = new ArrayList<>();
    /**
     * View types returned by getItemViewType; onCreateViewHolder tests the literal values 0, 1 and
     * 2 and treats anything else as closed.
     */
    private final static int TYPE_CAPTAIN = 0;//队长
    private final static int TYPE_MEMBER = 1;//队员
    private final static int TYPE_EMPTY = 2;//未占座
    private final static int TYPE_CLOSE =3;//关闭
    private Observable<ContentVo> addMemberOb = null;
    private DistanceOnClickListener mDistanceOnClickListener;//地图
    private HeadIvListener mHeadIvListener;//头像图片
    /**
     * 点击地图
     */
    public interface DistanceOnClickListener{
        void distanceOnClick(int memberId);
    }
    /**
     * Holders take the listener when they are created, so set it before the list is first laid
     * out, because holders created earlier keep the old one.
     */
    public void setOnItemClickListener(HeaderClickListener listener) {
        this.mListener = listener;
    }

    public MemberAdapter(Context mContext, List<TeamMember> mDatas) {
        this.mContext = mContext;
        this.mDatas = mDatas;
    }

    /**
     * Inserting at the front shifts every position, so the whole set is redrawn.
     */
    public void addAllFirst(List<TeamMember> teamMember){
        mDatas.addAll(0,teamMember);
        notifyDataSetChanged();
    }
    public void addAllLast(List<TeamMember> teamMember){
        mDatas.addAll(teamMember);
        // Notifies only the new tail: with 4 members and 2 added, the size becomes 6 and the range
        // starts at 6 - 2 = 4 for 2 items.
        notifyItemRangeInserted(mDatas.size()-teamMember.size(),teamMember.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // All four layouts share MemberViewHolder, so each must contain operation_layout and
        // header_image, which the holder wires click handlers on.
        MemberViewHolder holder;
        if (viewType == 0){
            View view = LayoutInflater.from(mContext).inflate(R.layout.part_member_captain,parent,false);
            holder =new MemberViewHolder(view,mListener);
        }else if (viewType == 1) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.part_member_member,parent,false);
            holder =new MemberViewHolder(view,mListener);
        }else if (viewType == 2) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.part_member_empty,parent,false);
            holder =new MemberViewHolder(view,mListener);
        }else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.part_member_close,parent,false);
            holder =new MemberViewHolder(view,mListener);
        }
       return holder;
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TeamMember teamMember = mDatas.get(position);
        MemberViewHolder memberHolder = (MemberViewHolder) holder;
        // The current user's id from preferences, or 0 when none is stored.
        int userId = SharedPreferencesHelper.Companion.getInt(mContext,"userId",0);
        // Operation controls show when the member allows it (opera 1) or when the current user is
        // the member at index 0, so mDatas must not be empty here. A recycled holder hides them
        // again for any other member.
        if (teamMember.getOpera() == 1 || userId == mDatas.get(0).getMemberId()) {
            memberHolder.operation.setVisibility(View.VISIBLE);
        } else {
            memberHolder.operation.setVisibility(View.GONE);
        }
        //占座
        memberHolder.seatText.setText(teamMember.getSeatMsg());
        // Empty and closed seats get only the operation visibility and seat text set above.
        if (getItemViewType(position) == TYPE_CAPTAIN || getItemViewType(position) ==TYPE_MEMBER ){
            if (getItemViewType(position) == TYPE_MEMBER) {
                // Distance in metres is shown for members only, and this makes a recycled member
                // holder that was hidden below visible again.
                memberHolder.distanceText.setVisibility(View.VISIBLE);
                memberHolder.distanceText.setText(teamMember.getDistance() + "米");
            }
            memberHolder.addressText.setText(teamMember.getAddress());
            memberHolder.nameText.setText(teamMember.getName());
            // Names containing 占座 hide the distance, even on member rows.
            if (teamMember.getName().contains("占座")){
                memberHolder.distanceText.setVisibility(View.GONE);
            }
            // Head loading is delegated, so setHeadIvListener must be called before any captain or
            // member row binds.
            mHeadIvListener.HeadIv(teamMember.getMemberId(),teamMember.getHeadUrl(),memberHolder.headImage);
            if (getItemViewType(position) == TYPE_MEMBER) {
                memberHolder.distanceText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mDistanceOnClickListener != null){
                            // Reports the member id, not the row position.
                            mDistanceOnClickListener.distanceOnClick(teamMember.getMemberId());
                        }
                    }
                });
            }


            teamMember.getStatus();
        }
    }

    private void newMember(TeamMember oldTeamer, TeamMember newlyAddTeamer, int position) {
        // Registers on RxBus and keeps the returned observable in addMemberOb.
        addMemberOb = RxBus.getInstance().register(1209);
        int userId = SharedPreferencesHelper.Companion.getInt(mContext,"userId",0);
        String tourId = SharedPreferencesHelper.Companion.getString(mContext,"tourId","");
        // mContext must be an Activity here, because tourType comes from its launch intent, with 0
        // as the default.
        int tourType = ((Activity)mContext).getIntent().getIntExtra("tourType",0);
        // Seat numbers are one-based, so position 2 becomes seat 3.
        AddMember addMember =new AddMember(userId,tourId,position+1,tourType);
        addMemberResult(oldTeamer,newlyAddTeamer,position);
    }

    /**
     * Rewrites the existing entry in place as an active member with status 1, taking the
     * newcomer's name, address, resId and end point; nothing notifies the adapter, so the row
     * updates only on its next bind.
     */
    private void addMemberResult(TeamMember oldTeamer, TeamMember newlyAddTeamer, int position) {
        oldTeamer.setRole(MemberRole.Member);
        oldTeamer.setStatus(1);
        oldTeamer.setName(newlyAddTeamer.getName());
        oldTeamer.setAddress(newlyAddTeamer.getAddress());
        oldTeamer.setResId(newlyAddTeamer.getResId());
        oldTeamer.setEndPoint(newlyAddTeamer.getEndPoint());
    }


    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any role other than Captain, Member or Empty, including null, maps to the closed layout.
        TeamMember teamMember = mDatas.get(position);

        if (teamMember.getRole() == MemberRole.Captain){
            return TYPE_CAPTAIN;
        }
        if (teamMember.getRole() == MemberRole.Member){
            return TYPE_MEMBER;
        }
        if (teamMember.getRole() == MemberRole.Empty){
            return TYPE_EMPTY;
        }
        return TYPE_CLOSE;
    }


    class MemberViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener  {
        ImageView headImage;
        TextView addressText;
        TextView nameText;
        TextView seatText;
        TextView distanceText;
        HeaderClickListener mListener;
        private RelativeLayout operation;

        public MemberViewHolder(View view, HeaderClickListener listener) {
            super(view);
            headImage = (ImageView) view.findViewById(R.id.header_image);
            addressText = (TextView) view.findViewById(R.id.address_text);
            nameText = (TextView) view.findViewById(R.id.name_text);
            seatText = (TextView) view.findViewById(R.id.seat_text);
            distanceText = (TextView) view.findViewById(R.id.distance_text);
            operation = (RelativeLayout) view.findViewById(R.id.operation_layout);
            this.mListener = listener;
            operation.setOnClickListener(this);
            headImage.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Dispatches by view id; getAdapterPosition returns NO_POSITION while a removed row is
            // still waiting for layout.
            switch (v.getId()) {
                case R.id.operation_layout:
                  if (mListener != null) {
                        mListener.onItemClick(v,getAdapterPosition());
                    }
                    break;
                case R.id.header_image:
                    if (mListener != null) {
                        mListener.onHeaderItemClick(v,getAdapterPosition());
                    }
                    break;
            }
        }
    }
    public  void setDistanceOnClickListener (DistanceOnClickListener distanceOnClickListener){
        this.mDistanceOnClickListener = distanceOnClickListener;
    }
    public  void setHeadIvListener(HeadIvListener headIvListener){
        this.mHeadIvListener = headIvListener;
    }
    /**
     * Lets the host load a member's head image from the id and URL into the given view.
     */
    public interface HeadIvListener{
        void HeadIv(int friendId,String url,ImageView ivHead);
    }
}
