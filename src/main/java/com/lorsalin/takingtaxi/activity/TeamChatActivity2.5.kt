package com.lorsalin.takingtaxi.activity

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.socket.TeamChatContract
import com.lorsalin.takingtaxi.utils.Logger
import com.lorsalin.takingtaxi.vo.TeamInfo
import com.showame.setting.utils.SharedPreferencesHelper

/**
 * Activity that draws team members as markers on an AMap map. The shown part only places the
 * markers and never reads them back.
 */
class TeamChatActivity2 : BaseActivity(), TeamChatContract.View, View.OnClickListener {

    private var aMap: AMap? = null

    private lateinit var teamInfo: TeamInfo
    /**
     * Indexed in parallel with the points given to showMapStartPoint. In the first loop, indices
     * 0..3 line up with teamInfo seat1..seat4.
     */
    private lateinit var memberIdList: MutableList<Int>
    private lateinit var memberNameList: MutableList<String>
    /**
     * Entries may be null, and a null entry falls back to a bundled mipmap icon. This must be set
     * before showMapStartPoint runs and must hold index 3 whenever a seat fallback reaches it.
     */
    lateinit var mBitmapHeader: MutableList<Bitmap?>


    /**
     * 车子定位点
     */
    private fun showMapStartPoint(points: List<LatLng>,memberId:Int) {
        // Preconditions: aMap is non-null, teamInfo and the three lists are initialised, and each
        // list is at least as long as points. The second loop reads memberIdList[m] for every
        // point, and index 3 reads memberIdList[0..3]. An empty points list only clears the map
        // and leaves the camera where it was.
        val mContext: Context = this
        // Compared against the seat ids so that the stored "sex" preference is applied only to the
        // local user's own marker.
        val localUserID = SharedPreferencesHelper.getInt(mContext, "userId")
        // Removes every overlay, so each call redraws from scratch instead of stacking markers on
        // old ones. Anything else drawn on this map is removed as well.
        aMap!!.clear()//清除覆盖物
        for (i in points.indices) {
            val point = points[i]
            val startMarkerOptions = MarkerOptions()
            // Bottom-centre anchor, so the foot of the icon sits on the coordinate rather than the
            // icon's middle.
            startMarkerOptions.anchor(0.5f, 1.0f)//设置锚点
            startMarkerOptions.position(point)//坐标
            startMarkerOptions.draggable(true)//是否可拖动
            if (i == 0) {
                // Only the first point moves the camera, at zoom 19. Later points are not framed
                // and can lie outside the visible area.
                aMap!!.animateCamera(CameraUpdateFactory.newLatLngZoom(point, 19f))
                // Seat 1 is the only seat drawn with getCaptainMyView. Every other seat uses
                // getMyView or getMyViewForId.
                if (mBitmapHeader[0] != null) {
                    startMarkerOptions.icon(BitmapDescriptorFactory.fromView(getCaptainMyView(mBitmapHeader[0],teamInfo.seat1MemberNickName)))
                }else{
                    // Without a bitmap, seat 1 gets fun_girl_bg only when it is the local user and
                    // "sex" is 0. Otherwise it gets fun_boy_bg.
                    if(localUserID == teamInfo.seat1MemberId){
                        val localSex = SharedPreferencesHelper.getInt(mContext, "sex")
                        if (localSex == 0) {
                            startMarkerOptions.icon(BitmapDescriptorFactory.fromView(getCaptainMyView(R.mipmap.fun_girl_bg, teamInfo.seat1MemberNickName)))
                        }else{
                            startMarkerOptions.icon(BitmapDescriptorFactory.fromView(getCaptainMyView(R.mipmap.fun_boy_bg, teamInfo.seat1MemberNickName)))
                        }
                    }else{
                        // Other users without a bitmap always get fun_boy_bg, because only the
                        // local user's preference is read.
                        startMarkerOptions.icon(BitmapDescriptorFactory.fromView(getCaptainMyView(R.mipmap.fun_boy_bg, teamInfo.seat1MemberNickName)))
                    }
                }
            } else if (i ==1){
                // Point 1 is skipped when its id repeats index 0. For example, ids [5, 5, 7, 8]
                // draw nothing at points[1].
                if (memberIdList[1] == memberIdList[0]) {
                    continue
                }else if(memberIdList[1] == memberId){
                    continue
                }else {
                    // A seat-2 bitmap wins outright, and the seat-2 id is not checked on this
                    // path.
                    if (mBitmapHeader[1] != null) {
                        startMarkerOptions.icon(
                            BitmapDescriptorFactory.fromView(
                                getMyView(mBitmapHeader[1],teamInfo.seat2MemberNickName)))
                    } else {
                        if (mBitmapHeader[1] == null) {
                            // When seat2MemberId is not positive, points[1] borrows its icon and
                            // nickname from seat 3, then from seat 4. So the marker at points[1]
                            // can be labelled with another seat's name.
                            if(teamInfo.seat2MemberId > 0){
                                if (localUserID == teamInfo.seat2MemberId) {
                                    val localSex = SharedPreferencesHelper.getInt(mContext, "sex")
                                    if (localSex == 0) {
                                        startMarkerOptions.icon(
                                            BitmapDescriptorFactory.fromView(
                                                getMyViewForId(R.mipmap.fun_girl_bg,teamInfo.seat2MemberNickName)
                                            )
                                        )
                                    } else {
                                        startMarkerOptions.icon(
                                            BitmapDescriptorFactory.fromView(
                                                getMyViewForId(R.mipmap.fun_boy_bg,teamInfo.seat2MemberNickName)
                                            )
                                        )
                                    }
                                } else {
                                    startMarkerOptions.icon(
                                        BitmapDescriptorFactory.fromView(
                                            getMyViewForId(R.mipmap.fun_boy_bg,teamInfo.seat2MemberNickName)
                                        )
                                    )
                                }
                            }else{
                                // First fallback for point 1: a seat-3 bitmap with the seat-3
                                // nickname.
                                if (mBitmapHeader[2] != null) {
                                    startMarkerOptions.icon(
                                        BitmapDescriptorFactory.fromView(
                                            getMyView(mBitmapHeader[2],teamInfo.seat3MemberNickName)))
                                } else {
                                    if (mBitmapHeader[2] == null) {
                                        // Same rule one seat further on. A non-positive
                                        // seat3MemberId moves the choice to seat 4.
                                        if(teamInfo.seat3MemberId > 0){
                                            if (localUserID == teamInfo.seat3MemberId) {
                                                val localSex = SharedPreferencesHelper.getInt(mContext, "sex")
                                                if (localSex == 0) {
                                                    startMarkerOptions.icon(
                                                        BitmapDescriptorFactory.fromView(
                                                            getMyViewForId(R.mipmap.fun_girl_bg,teamInfo.seat3MemberNickName)
                                                        )
                                                    )
                                                } else {
                                                    startMarkerOptions.icon(
                                                        BitmapDescriptorFactory.fromView(
                                                            getMyViewForId(R.mipmap.fun_boy_bg,teamInfo.seat3MemberNickName)
                                                        )
                                                    )
                                                }
                                            } else {
                                                startMarkerOptions.icon(
                                                    BitmapDescriptorFactory.fromView(
                                                        getMyViewForId(R.mipmap.fun_boy_bg,teamInfo.seat3MemberNickName)
                                                    )
                                                )
                                            }
                                        }else{
                                            // Last fallback for point 1: seat 4's bitmap or
                                            // mipmap. If seat 4 is also not positive, an
                                            // unlabelled icon is used.
                                            if (mBitmapHeader[3] != null) {
                                                startMarkerOptions.icon(
                                                    BitmapDescriptorFactory.fromView(
                                                        getMyView(mBitmapHeader[3],teamInfo.seat4MemberNickName)))
                                            } else {
                                                if (mBitmapHeader[3] == null) {
                                                    if(teamInfo.seat4MemberId > 0){
                                                        if (localUserID == teamInfo.seat4MemberId) {
                                                            val localSex = SharedPreferencesHelper.getInt(mContext, "sex")
                                                            if (localSex == 0) {
                                                                startMarkerOptions.icon(
                                                                    BitmapDescriptorFactory.fromView(
                                                                        getMyViewForId(R.mipmap.fun_girl_bg,teamInfo.seat4MemberNickName)
                                                                    )
                                                                )
                                                            } else {
                                                                startMarkerOptions.icon(
                                                                    BitmapDescriptorFactory.fromView(
                                                                        getMyViewForId(R.mipmap.fun_boy_bg,teamInfo.seat4MemberNickName)
                                                                    )
                                                                )
                                                            }
                                                        } else {
                                                            startMarkerOptions.icon(
                                                                BitmapDescriptorFactory.fromView(
                                                                    getMyViewForId(R.mipmap.fun_boy_bg,teamInfo.seat4MemberNickName)
                                                                )
                                                            )
                                                        }
                                                    }else{
                                                        // Plain fun_boy_bg from resources with no nickname
                                                        // attached. This is used when none of the later
                                                        // seats supplies anything.
                                                        startMarkerOptions.icon(
                                                            BitmapDescriptorFactory.fromResource(
                                                                R.mipmap.fun_boy_bg)
                                                        )
                                                    }
                                                } else {
                                                    startMarkerOptions.icon(
                                                        BitmapDescriptorFactory.fromResource(
                                                            R.mipmap.fun_boy_bg)
                                                    )
                                                }
                                            }
                                        }
                                    } else {
                                        if (mBitmapHeader[3] != null) {
                                            startMarkerOptions.icon(
                                                BitmapDescriptorFactory.fromView(
                                                    getMyView(mBitmapHeader[3],teamInfo.seat4MemberNickName)))
                                        } else {
                                            if (mBitmapHeader[3] == null) {
                                                if(teamInfo.seat4MemberId > 0){
                                                    if (localUserID == teamInfo.seat4MemberId) {
                                                        val localSex = SharedPreferencesHelper.getInt(mContext, "sex")
                                                        if (localSex == 0) {
                                                            startMarkerOptions.icon(
                                                                BitmapDescriptorFactory.fromView(
                                                                    getMyViewForId(R.mipmap.fun_girl_bg,teamInfo.seat4MemberNickName)
                                                                )
                                                            )
                                                        } else {
                                                            startMarkerOptions.icon(
                                                                BitmapDescriptorFactory.fromView(
                                                                    getMyViewForId(R.mipmap.fun_boy_bg,teamInfo.seat4MemberNickName)
                                                                )
                                                            )
                                                        }
                                                    } else {
                                                        startMarkerOptions.icon(
                                                            BitmapDescriptorFactory.fromView(
                                                                getMyViewForId(R.mipmap.fun_boy_bg,teamInfo.seat4MemberNickName)
                                                            )
                                                        )
                                                    }
                                                }else{
                                                    startMarkerOptions.icon(
                                                        BitmapDescriptorFactory.fromResource(
                                                            R.mipmap.fun_boy_bg)
                                                    )
                                                }
                                            } else {
                                                startMarkerOptions.icon(
                                                    BitmapDescriptorFactory.fromResource(
                                                        R.mipmap.fun_boy_bg)
                                                )
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            if (mBitmapHeader[2] != null) {
                                startMarkerOptions.icon(
                                    BitmapDescriptorFactory.fromView(
                                        getMyView(mBitmapHeader[2],teamInfo.seat3MemberNickName)))
                            } else {
                                if (mBitmapHeader[2] == null) {
                                    if(teamInfo.seat3MemberId > 0){
                                        if (localUserID == teamInfo.seat3MemberId) {
                                            val localSex = SharedPreferencesHelper.getInt(mContext, "sex")
                                            if (localSex == 0) {
                                                startMarkerOptions.icon(
                                                    BitmapDescriptorFactory.fromView(
                                                        getMyViewForId(R.mipmap.fun_girl_bg,teamInfo.seat3MemberNickName)
                                                    )
                                                )
                                            } else {
                                                startMarkerOptions.icon(
                                                    BitmapDescriptorFactory.fromView(
                                                        getMyViewForId(R.mipmap.fun_boy_bg,teamInfo.seat3MemberNickName)
                                                    )
                                                )
                                            }
                                        } else {
                                            startMarkerOptions.icon(
                                                BitmapDescriptorFactory.fromView(
                                                    getMyViewForId(R.mipmap.fun_boy_bg,teamInfo.seat3MemberNickName)
                                                )
                                            )
                                        }
                                    }else{
                                        if (mBitmapHeader[3] != null) {
                                            startMarkerOptions.icon(
                                                BitmapDescriptorFactory.fromView(
                                                    getMyView(mBitmapHeader[3],teamInfo.seat4MemberNickName)))
                                        } else {
                                            if (mBitmapHeader[3] == null) {
                                                if(teamInfo.seat4MemberId > 0){
                                                    if (localUserID == teamInfo.seat4MemberId) {
                                                        val localSex = SharedPreferencesHelper.getInt(mContext, "sex")
                                                        if (localSex == 0) {
                                                            startMarkerOptions.icon(
                                                                BitmapDescriptorFactory.fromView(
                                                                    getMyViewForId(R.mipmap.fun_girl_bg,teamInfo.seat4MemberNickName)
                                                                )
                                                            )
                                                        } else {
                                                            startMarkerOptions.icon(
                                                                BitmapDescriptorFactory.fromView(
                                                                    getMyViewForId(R.mipmap.fun_boy_bg,teamInfo.seat4MemberNickName)
                                                                )
                                                            )
                                                        }
                                                    } else {
                                                        startMarkerOptions.icon(
                                                            BitmapDescriptorFactory.fromView(
                                                                getMyViewForId(R.mipmap.fun_boy_bg,teamInfo.seat4MemberNickName)
                                                            )
                                                        )
                                                    }
                                                }else{
                                                    startMarkerOptions.icon(
                                                        BitmapDescriptorFactory.fromResource(
                                                            R.mipmap.fun_boy_bg)
                                                    )
                                                }
                                            } else {
                                                startMarkerOptions.icon(
                                                    BitmapDescriptorFactory.fromResource(
                                                        R.mipmap.fun_boy_bg)
                                                )
                                            }
                                        }
                                    }
                                } else {
                                    if (mBitmapHeader[3] != null) {
                                        startMarkerOptions.icon(
                                            BitmapDescriptorFactory.fromView(
                                                getMyView(mBitmapHeader[3],teamInfo.seat4MemberNickName)))
                                    } else {
                                        if (mBitmapHeader[3] == null) {
                                            if(teamInfo.seat4MemberId > 0){
                                                if (localUserID == teamInfo.seat4MemberId) {
                                                    val localSex = SharedPreferencesHelper.getInt(mContext, "sex")
                                                    if (localSex == 0) {
                                                        startMarkerOptions.icon(
                                                            BitmapDescriptorFactory.fromView(
                                                                getMyViewForId(R.mipmap.fun_girl_bg,teamInfo.seat4MemberNickName)
                                                            )
                                                        )
                                                    } else {
                                                        startMarkerOptions.icon(
                                                            BitmapDescriptorFactory.fromView(
                                                                getMyViewForId(R.mipmap.fun_boy_bg,teamInfo.seat4MemberNickName)
                                                            )
                                                        )
                                                    }
                                                } else {
                                                    startMarkerOptions.icon(
                                                        BitmapDescriptorFactory.fromView(
                                                            getMyViewForId(R.mipmap.fun_boy_bg,teamInfo.seat4MemberNickName)
                                                        )
                                                    )
                                                }
                                            }else{
                                                startMarkerOptions.icon(
                                                    BitmapDescriptorFactory.fromResource(
                                                        R.mipmap.fun_boy_bg)
                                                )
                                            }
                                        } else {
                                            startMarkerOptions.icon(
                                                BitmapDescriptorFactory.fromResource(
                                                    R.mipmap.fun_boy_bg)
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }else if (i==2){
                // Any repeat among ids 0..2 skips point 2, including a repeat that already hid
                // point 1. With ids [5, 5, 7, 8], points 1, 2 and 3 are all left out of this loop.
                if ((memberIdList[1] == memberIdList[0]) ||   (memberIdList[2] == memberIdList[0]) || (memberIdList[2] == memberIdList[1])){
                    continue
                }else if(memberIdList[2] == memberId){
                    continue
                }else {
                    // Point 2 takes seat 3's bitmap if present. Otherwise it takes seat 3's mipmap
                    // when seat3MemberId is positive, else it falls through to seat 4.
                    if (mBitmapHeader[2] != null) {
                        startMarkerOptions.icon(
                            BitmapDescriptorFactory.fromView(
                                getMyView(mBitmapHeader[2],teamInfo.seat3MemberNickName)))
                    } else {
                        if (mBitmapHeader[2] == null) {
                            // When seat3MemberId is not positive, points[2] carries seat 4's icon
                            // and nickname.
                            if(teamInfo.seat3MemberId > 0){
                                if (localUserID == teamInfo.seat3MemberId) {
                                    val localSex = SharedPreferencesHelper.getInt(mContext, "sex")
                                    if (localSex == 0) {
                                        startMarkerOptions.icon(
                                            BitmapDescriptorFactory.fromView(
                                                getMyViewForId(R.mipmap.fun_girl_bg,teamInfo.seat3MemberNickName)
                                            )
                                        )
                                    } else {
                                        startMarkerOptions.icon(
                                            BitmapDescriptorFactory.fromView(
                                                getMyViewForId(R.mipmap.fun_boy_bg,teamInfo.seat3MemberNickName)
                                            )
                                        )
                                    }
                                } else {
                                    startMarkerOptions.icon(
                                        BitmapDescriptorFactory.fromView(
                                            getMyViewForId(R.mipmap.fun_boy_bg,teamInfo.seat3MemberNickName)
                                        )
                                    )
                                }
                            }else{
                                // Seat-4 fallback for point 2: a bitmap first, then a mipmap
                                // chosen by the same local-user and sex rule.
                                if (mBitmapHeader[3] != null) {
                                    startMarkerOptions.icon(
                                        BitmapDescriptorFactory.fromView(
                                            getMyView(mBitmapHeader[3],teamInfo.seat4MemberNickName)))
                                } else {
                                    if (mBitmapHeader[3] == null) {
                                        if(teamInfo.seat4MemberId > 0){
                                            if (localUserID == teamInfo.seat4MemberId) {
                                                val localSex = SharedPreferencesHelper.getInt(mContext, "sex")
                                                if (localSex == 0) {
                                                    startMarkerOptions.icon(
                                                        BitmapDescriptorFactory.fromView(
                                                            getMyViewForId(R.mipmap.fun_girl_bg,teamInfo.seat4MemberNickName)
                                                        )
                                                    )
                                                } else {
                                                    startMarkerOptions.icon(
                                                        BitmapDescriptorFactory.fromView(
                                                            getMyViewForId(R.mipmap.fun_boy_bg,teamInfo.seat4MemberNickName)
                                                        )
                                                    )
                                                }
                                            } else {
                                                startMarkerOptions.icon(
                                                    BitmapDescriptorFactory.fromView(
                                                        getMyViewForId(R.mipmap.fun_boy_bg,teamInfo.seat4MemberNickName)
                                                    )
                                                )
                                            }
                                        }else{
                                            // Neither seat 3 nor seat 4 has a positive id, so the
                                            // icon is unlabelled.
                                            startMarkerOptions.icon(
                                                BitmapDescriptorFactory.fromResource(
                                                    R.mipmap.fun_boy_bg)
                                            )
                                        }
                                    } else {
                                        startMarkerOptions.icon(
                                            BitmapDescriptorFactory.fromResource(
                                                R.mipmap.fun_boy_bg)
                                        )
                                    }
                                }
                            }
                        } else {
                            if (mBitmapHeader[3] != null) {
                                startMarkerOptions.icon(
                                    BitmapDescriptorFactory.fromView(
                                        getMyView(mBitmapHeader[3],teamInfo.seat4MemberNickName)))
                            } else {
                                if (mBitmapHeader[3] == null) {
                                    if(teamInfo.seat4MemberId > 0){
                                        if (localUserID == teamInfo.seat4MemberId) {
                                            val localSex = SharedPreferencesHelper.getInt(mContext, "sex")
                                            if (localSex == 0) {
                                                startMarkerOptions.icon(
                                                    BitmapDescriptorFactory.fromView(
                                                        getMyViewForId(R.mipmap.fun_girl_bg,teamInfo.seat4MemberNickName)
                                                    )
                                                )
                                            } else {
                                                startMarkerOptions.icon(
                                                    BitmapDescriptorFactory.fromView(
                                                        getMyViewForId(R.mipmap.fun_boy_bg,teamInfo.seat4MemberNickName)
                                                    )
                                                )
                                            }
                                        } else {
                                            startMarkerOptions.icon(
                                                BitmapDescriptorFactory.fromView(
                                                    getMyViewForId(R.mipmap.fun_boy_bg,teamInfo.seat4MemberNickName)
                                                )
                                            )
                                        }
                                    }else{
                                        startMarkerOptions.icon(
                                            BitmapDescriptorFactory.fromResource(
                                                R.mipmap.fun_boy_bg)
                                        )
                                    }
                                } else {
                                    startMarkerOptions.icon(
                                        BitmapDescriptorFactory.fromResource(
                                            R.mipmap.fun_boy_bg)
                                    )
                                }
                            }
                        }
                    }
                }
            } else if (i==3){
                // All six pairs among ids 0..3 are checked. A single repeat anywhere in the first
                // four ids removes point 3 from this loop.
                if ((memberIdList[1] == memberIdList[0]) ||   (memberIdList[2] == memberIdList[0]) || (memberIdList[3] == memberIdList[0]) ||
                    (memberIdList[2] == memberIdList[1]) ||
                    (memberIdList[3] == memberIdList[1]) ||
                    (memberIdList[3] == memberIdList[2])){
                    continue
                }else if(memberIdList[3] == memberId){
                    continue
                }else {
                    // Point 3 has no further seat to fall back to. A non-positive seat4MemberId
                    // gives the unlabelled fun_boy_bg.
                    if (mBitmapHeader[3] != null) {
                        startMarkerOptions.icon(
                            BitmapDescriptorFactory.fromView(
                                getMyView(mBitmapHeader[3],teamInfo.seat4MemberNickName)))
                    } else {
                        if (mBitmapHeader[3] == null) {
                            if(teamInfo.seat4MemberId > 0){
                                if (localUserID == teamInfo.seat4MemberId) {
                                    // The girl icon applies only when seat 4 is the local user and
                                    // "sex" is 0.
                                    val localSex = SharedPreferencesHelper.getInt(mContext, "sex")
                                    if (localSex == 0) {
                                        startMarkerOptions.icon(
                                            BitmapDescriptorFactory.fromView(
                                                getMyViewForId(R.mipmap.fun_girl_bg,teamInfo.seat4MemberNickName)
                                            )
                                        )
                                    } else {
                                        startMarkerOptions.icon(
                                            BitmapDescriptorFactory.fromView(
                                                getMyViewForId(R.mipmap.fun_boy_bg,teamInfo.seat4MemberNickName)
                                            )
                                        )
                                    }
                                } else {
                                    startMarkerOptions.icon(
                                        BitmapDescriptorFactory.fromView(
                                            getMyViewForId(R.mipmap.fun_boy_bg,teamInfo.seat4MemberNickName)
                                        )
                                    )
                                }
                            }else{
                                // Seat 4 has no positive id, so the icon is shown with no
                                // nickname.
                                startMarkerOptions.icon(
                                    BitmapDescriptorFactory.fromResource(
                                        R.mipmap.fun_boy_bg)
                                )
                            }
                        } else {
                            startMarkerOptions.icon(
                                BitmapDescriptorFactory.fromResource(
                                    R.mipmap.fun_boy_bg)
                            )
                        }
                    }
                }
            }
            // Points past index 3 reach here with no icon set and get the map's default marker.
            // Points hit by continue above never reach this line.
            aMap!!.addMarker(startMarkerOptions)
        }

        // Second pass: adds markers only for points whose id equals memberId. If memberId matches
        // no entry, this loop adds nothing.
        for (m in points.indices) {
            val point = points[m]
            val startMarkerOptions = MarkerOptions()
            startMarkerOptions.anchor(0.5f, 1.0f)//设置锚点
            startMarkerOptions.position(point)//坐标
            startMarkerOptions.draggable(true)//是否可拖动

            // Index 0 was not skipped in the first loop, so when memberId equals memberIdList[0]
            // the first point gets two markers at the same position. With duplicate ids such as
            // [5, 5, ...] and memberId 5, both index 0 and index 1 are drawn here.
            if(memberId == memberIdList[m]) {
                Logger.e("iiiii = " + m)
                // Here memberIdList[m] already equals memberId, so for m 2 or 3 one of these
                // checks always matches. Only indices 0 and 1 get a marker from this loop.
                if(m == 2 || m == 3){
                    if ((memberIdList[2]==memberId)) {
                        continue
                    }else if((memberIdList[3]==memberId)) {
                        continue
                    }
                }
                Logger.e("iiiii2 = " + m)

                // The label comes from memberNameList[m] rather than from the teamInfo seat
                // nicknames used in the first loop, so the two can differ if the lists and
                // teamInfo disagree.
                if (mBitmapHeader[m] != null) {
                    startMarkerOptions.icon(
                        BitmapDescriptorFactory.fromView(
                            getMyViewForMember(mBitmapHeader[m],memberNameList[m])))
                } else {
                    // Same fallback as above: only the local user's own marker uses the stored
                    // "sex" preference, where 0 picks fun_girl_bg.
                    if (localUserID == memberIdList[m]) {
                        val localSex = SharedPreferencesHelper.getInt(mContext, "sex")
                        if (localSex == 0) {
                            startMarkerOptions.icon(
                                BitmapDescriptorFactory.fromView(
                                    getMyViewForId(R.mipmap.fun_girl_bg,memberNameList[m])
                                )
                            )
                        } else {
                            startMarkerOptions.icon(
                                BitmapDescriptorFactory.fromView(
                                    getMyViewForId(R.mipmap.fun_boy_bg,memberNameList[m])
                                )
                            )
                        }
                    } else {
                        // Other users with no bitmap always get fun_boy_bg.
                        startMarkerOptions.icon(
                            BitmapDescriptorFactory.fromView(
                                getMyViewForId(R.mipmap.fun_boy_bg,memberNameList[m])
                            )
                        )
                    }
                }
                // Added inside the id check, so points that do not match memberId get nothing from
                // this loop.
                aMap!!.addMarker(startMarkerOptions)
            }
        }
    }

}
