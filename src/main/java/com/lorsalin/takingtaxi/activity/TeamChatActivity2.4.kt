package com.lorsalin.takingtaxi.activity

import android.graphics.Bitmap
import android.view.View
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.socket.TeamChatContract
import com.lorsalin.takingtaxi.vo.TeamInfo
import com.showame.setting.utils.SharedPreferencesHelper

class TeamChatActivity2 : BaseActivity(), TeamChatContract.View, View.OnClickListener{

    private var aMap: AMap? = null
    //头像图片
    private lateinit var mBitmapHeader:List<Bitmap?>
    private lateinit var memberIdList:List<Int>
    private lateinit var teamInfo: TeamInfo



    /**
     * Draws one marker per point, with point i standing for seat i+1 and point 0 for the captain.
     * mBitmapHeader and memberIdList must hold at least four entries once a second point is
     * passed, because the fallbacks at point 1 read indexes 2 and 3.
     */
    fun showMapStartPoint(points: List<LatLng>){
        val userId = SharedPreferencesHelper.getInt(this,"userId")
        // Removes every earlier marker first, so calling this again redraws the map instead of
        // stacking duplicate markers.
        aMap!!.clear()
        for ((i, point) in points.withIndex()) {
            val option = MarkerOptions()
            option.anchor(0.5f, 1f) // 锚点位于图片底部中心
            option.position(point)
            option.draggable(true)
            // Points past index 3 match no branch and are still added, without any icon set here.
            when (i) {
                0 -> {
                    //移动地图
                    aMap!!.animateCamera(CameraUpdateFactory.newLatLngZoom(point, 19f))
                    // The captain's marker is built with getCaptainMyView, not getMyView, and is
                    // never skipped.
                    if(mBitmapHeader[0]!=null){
                        option.icon(BitmapDescriptorFactory.fromView(getCaptainMyView(mBitmapHeader[0],teamInfo.seat1MemberNickName)))
                    }else{
                        // The girl image is used only when this seat belongs to the logged-in user
                        // and the stored "sex" is 0. Every other member without a downloaded
                        // avatar gets the boy image.
                        if(userId == teamInfo.seat1MemberId){
                            if(SharedPreferencesHelper.getInt(this,"sex")==0){
                                option.icon(BitmapDescriptorFactory.fromView(getCaptainMyView(R.mipmap.fun_girl_bg,teamInfo.seat1MemberNickName)))
                            }else{
                                option.icon(BitmapDescriptorFactory.fromView(getCaptainMyView(R.mipmap.fun_boy_bg,teamInfo.seat1MemberNickName)))
                            }
                        }else{
                            option.icon(BitmapDescriptorFactory.fromView(getCaptainMyView(R.mipmap.fun_boy_bg,teamInfo.seat1MemberNickName)))
                        }
                    }
                }
                1 -> {
                    // The same member ID in two seats means one person, so the later point gets no
                    // marker.
                    if(memberIdList[1]==memberIdList[0]){
                        continue
                    }
                    if(mBitmapHeader[1]!=null){
                        option.icon(BitmapDescriptorFactory.fromView(getMyView(mBitmapHeader[1],teamInfo.seat2MemberNickName)))
                    }else if(mBitmapHeader[1]==null && teamInfo.seat2MemberId>0){
                        if(userId == teamInfo.seat2MemberId){
                            if(SharedPreferencesHelper.getInt(this,"sex")==0){
                                option.icon(BitmapDescriptorFactory.fromView(getMyViewForId(R.mipmap.fun_girl_bg,teamInfo.seat2MemberNickName)))
                            }else{
                                option.icon(BitmapDescriptorFactory.fromView(getMyViewForId(R.mipmap.fun_boy_bg,teamInfo.seat2MemberNickName)))
                            }
                        }else{
                            option.icon(BitmapDescriptorFactory.fromView(getMyViewForId(R.mipmap.fun_boy_bg,teamInfo.seat2MemberNickName)))
                        }
                    }else if (mBitmapHeader[2]!=null && memberIdList[2]!=memberIdList[0]){
                        option.icon(BitmapDescriptorFactory.fromView(getMyView(mBitmapHeader[2],teamInfo.seat3MemberNickName)))
                    }else if(mBitmapHeader[2]==null && teamInfo.seat3MemberId>0){
                        if(userId == teamInfo.seat3MemberId){
                            if(SharedPreferencesHelper.getInt(this,"sex")==0){
                                option.icon(BitmapDescriptorFactory.fromView(getMyViewForId(R.mipmap.fun_girl_bg,teamInfo.seat3MemberNickName)))
                            }else{
                                option.icon(BitmapDescriptorFactory.fromView(getMyViewForId(R.mipmap.fun_boy_bg,teamInfo.seat3MemberNickName)))
                            }
                        }else{
                            option.icon(BitmapDescriptorFactory.fromView(getMyViewForId(R.mipmap.fun_boy_bg,teamInfo.seat3MemberNickName)))
                        }
                    }
                    else if(mBitmapHeader[3]!=null){
                        option.icon(BitmapDescriptorFactory.fromView(getMyView(mBitmapHeader[3],teamInfo.seat4MemberNickName)))
                    }else if(mBitmapHeader[3]==null && teamInfo.seat4MemberId>0){
                        if(userId == teamInfo.seat4MemberId){
                            if(SharedPreferencesHelper.getInt(this,"sex")==0){
                                option.icon(BitmapDescriptorFactory.fromView(getMyViewForId(R.mipmap.fun_girl_bg,teamInfo.seat4MemberNickName)))
                            }else{
                                option.icon(BitmapDescriptorFactory.fromView(getMyViewForId(R.mipmap.fun_boy_bg,teamInfo.seat4MemberNickName)))
                            }
                        }else{
                            option.icon(BitmapDescriptorFactory.fromView(getMyViewForId(R.mipmap.fun_boy_bg,teamInfo.seat4MemberNickName)))
                        }
                    }else{
                        option.icon(BitmapDescriptorFactory.fromResource(R.mipmap.fun_boy_bg))
                    }
                }
                2 -> {
                    // Point 2 is drawn only when the first three member IDs are pairwise distinct.
                    // A match between IDs 0 and 1 also skips it.
                    if(memberIdList[1]==memberIdList[0]){
                        continue
                    }
                    if(memberIdList[2]==memberIdList[0]){
                        continue
                    }
                    if(memberIdList[2]==memberIdList[1]){
                        continue
                    }
                    if(mBitmapHeader[2]!=null){
                        option.icon(BitmapDescriptorFactory.fromView(getMyView(mBitmapHeader[2],teamInfo.seat3MemberNickName)))
                    }else if(mBitmapHeader[2]==null && teamInfo.seat3MemberId>0){
                        if(userId == teamInfo.seat3MemberId){
                            if(SharedPreferencesHelper.getInt(this,"sex")==0){
                                option.icon(BitmapDescriptorFactory.fromView(getMyViewForId(R.mipmap.fun_girl_bg,teamInfo.seat3MemberNickName)))
                            }else{
                                option.icon(BitmapDescriptorFactory.fromView(getMyViewForId(R.mipmap.fun_boy_bg,teamInfo.seat3MemberNickName)))
                            }
                        }else{
                            option.icon(BitmapDescriptorFactory.fromView(getMyViewForId(R.mipmap.fun_boy_bg,teamInfo.seat3MemberNickName)))
                        }
                    }
                    else if(mBitmapHeader[3]!=null){
                        option.icon(BitmapDescriptorFactory.fromView(getMyView(mBitmapHeader[3],teamInfo.seat4MemberNickName)))
                    }else if(mBitmapHeader[3]==null && teamInfo.seat4MemberId>0){
                        if(userId == teamInfo.seat4MemberId){
                            if(SharedPreferencesHelper.getInt(this,"sex")==0){
                                option.icon(BitmapDescriptorFactory.fromView(getMyViewForId(R.mipmap.fun_girl_bg,teamInfo.seat4MemberNickName)))
                            }else{
                                option.icon(BitmapDescriptorFactory.fromView(getMyViewForId(R.mipmap.fun_boy_bg,teamInfo.seat4MemberNickName)))
                            }
                        }else{
                            option.icon(BitmapDescriptorFactory.fromView(getMyViewForId(R.mipmap.fun_boy_bg,teamInfo.seat4MemberNickName)))
                        }
                    }else{
                        option.icon(BitmapDescriptorFactory.fromResource(R.mipmap.fun_boy_bg))
                    }
                }
                3 ->{
                    // Point 3 is drawn only when all four member IDs are pairwise distinct. For
                    // example, IDs 5, 7, 7, 9 skip both point 2 and point 3.
                    if(memberIdList[1]==memberIdList[0]){
                        continue
                    }
                    if(memberIdList[2]==memberIdList[0]){
                        continue
                    }
                    if(memberIdList[3]==memberIdList[0]){
                        continue
                    }
                    if(memberIdList[2]==memberIdList[1]){
                        continue
                    }
                    if(memberIdList[3]==memberIdList[1]){
                        continue
                    }
                    if(memberIdList[3]==memberIdList[2]){
                        continue
                    }
                    if(mBitmapHeader[3]!=null){
                        option.icon(BitmapDescriptorFactory.fromView(getMyView(mBitmapHeader[3],teamInfo.seat4MemberNickName)))
                    }else if(mBitmapHeader[3]==null && teamInfo.seat4MemberId>0){
                        if(userId == teamInfo.seat4MemberId){
                            if(SharedPreferencesHelper.getInt(this,"sex")==0){
                                option.icon(BitmapDescriptorFactory.fromView(getMyViewForId(R.mipmap.fun_girl_bg,teamInfo.seat4MemberNickName)))
                            }else{
                                option.icon(BitmapDescriptorFactory.fromView(getMyViewForId(R.mipmap.fun_boy_bg,teamInfo.seat4MemberNickName)))
                            }
                        }else{
                            option.icon(BitmapDescriptorFactory.fromView(getMyViewForId(R.mipmap.fun_boy_bg,teamInfo.seat4MemberNickName)))
                        }
                    }else{
                        option.icon(BitmapDescriptorFactory.fromResource(R.mipmap.fun_boy_bg))
                    }
                }
            }
            // Skipped points never reach here, so the map holds at most one marker per non-skipped
            // point.
            aMap!!.addMarker(option)
        }
    }
}
