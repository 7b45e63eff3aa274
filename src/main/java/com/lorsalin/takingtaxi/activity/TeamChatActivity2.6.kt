package com.lorsalin.takingtaxi.activity

import android.graphics.Bitmap
import android.view.View
import com.amap.api.maps.AMap
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.socket.TeamChatContract
import com.lorsalin.takingtaxi.utils.Logger
import com.lorsalin.takingtaxi.vo.TeamInfo
import com.showame.setting.utils.SharedPreferencesHelper

/**
 * Only the end-point drawing of this screen appears here; it draws one map marker per team end
 * point.
 */
class TeamChatActivity2 : BaseActivity(), TeamChatContract.View, View.OnClickListener {

    /**
     * This must be assigned before showMapEndPoint runs, because every marker is added through
     * aMap!!, which throws if it is still null.
     */
    private var aMap: AMap? = null
    /**
     * Entry k holds the avatar for seat k+1, and null means that seat has no avatar bitmap. It
     * needs at least four entries once points reaches index 2, because the index-2 branch can fall
     * through as far as entry 3.
     */
    private lateinit var mBitmapHeader: List<Bitmap?>
    /**
     * The check for point i compares entry i-1 with the entries before it. Index 4 reads entries 0
     * to 3, so the list needs four entries when points has five.
     */
    private lateinit var memberIdList: List<Int>
    /**
     * Throughout this file, a seat id above zero marks that seat as taken.
     */
    private lateinit var teamInfo: TeamInfo

    /**
     * 地图中标记每一个团队终点
     */
    private fun showMapEndPoint(points: List<LatLng>) {
        // This holds the stored userId as an Int, not a preferences object. It is read once and
        // compared with each seat's member id to decide whether a marker belongs to the current
        // user.
        var sharedPreferences = SharedPreferencesHelper.getInt(this, "userId")

        Logger.e("终点个数 = ${points.size}")
        // The list order carries meaning. points[0] gets the plain goon_bg marker, points[1] is
        // the captain in seat 1, and points 2 to 4 start at seats 2 to 4. Indices above 4 match no
        // branch, so their markers keep MarkerOptions' default icon.
        for (i in points.indices) {
            Logger.e("i的值 = $i")
            var markerOption = MarkerOptions()
            var latLngEnd = points[i]
            markerOption.position(latLngEnd)
            markerOption.draggable(true)//设置Marker可拖动
            // Index 0 has no member attached, so it gets a fixed resource icon with no nickname.
            if (i == 0) {
                markerOption.icon(
                    BitmapDescriptorFactory.fromResource(
                        R.mipmap.goon_bg
                    )
                )
            } else {
                if (i == 1) {
                    Logger.e("队长的终点")
                    // The captain branch never checks seat1MemberId, so seat 1 is taken as
                    // occupied. Without an avatar, it still gets a labelled default icon.
                    if (mBitmapHeader[0] != null) {
                        markerOption.icon(
                            BitmapDescriptorFactory.fromView(
                                getCaptainMyView(
                                    mBitmapHeader[0],
                                    teamInfo.seat1MemberNickName
                                )
                            )
                        )
                    } else {
                        // Sex is only looked at when the seat belongs to the stored userId. Any
                        // other member without an avatar always gets fun_boy_bg.
                        if (sharedPreferences == teamInfo.seat1MemberId) {
                            // A stored sex of 0 selects fun_girl_bg, and any other value,
                            // including a missing one read as non-zero, selects fun_boy_bg.
                            if (SharedPreferencesHelper.getInt(this, "sex") == 0) {
                                markerOption.icon(
                                    BitmapDescriptorFactory.fromView(
                                        getCaptainMyView(
                                            R.mipmap.fun_girl_bg,
                                            teamInfo.seat1MemberNickName
                                        )
                                    )
                                )
                            } else {
                                markerOption.icon(
                                    BitmapDescriptorFactory.fromView(
                                        getCaptainMyView(
                                            R.mipmap.fun_boy_bg,
                                            teamInfo.seat1MemberNickName
                                        )
                                    )
                                )
                            }
                        } else {
                            markerOption.icon(
                                BitmapDescriptorFactory.fromView(
                                    getCaptainMyView(
                                        R.mipmap.fun_boy_bg,
                                        teamInfo.seat1MemberNickName
                                    )
                                )
                            )
                        }
                    }
                } else if (i == 2) {
                    //第一个队员的终点
                    if (memberIdList[1] == memberIdList[0]) {
                        // continue jumps past addMarker at the end of the loop, so this point gets
                        // no marker at all rather than a default one.
                        continue
                    }
                    Logger.e("第二个队员的终点")
                    if (mBitmapHeader[1] != null) {
                        markerOption.icon(
                            BitmapDescriptorFactory.fromView(
                                getMyView(
                                    mBitmapHeader[1],
                                    teamInfo.seat2MemberNickName
                                )
                            )
                        )
                    } else {
                        // Seat 2 gets a default icon only when it is occupied. If it is empty,
                        // control moves on to seat 3, then seat 4.
                        if (mBitmapHeader[1] == null && teamInfo.seat2MemberId > 0) {//第二个队员的id>0代表有人
                            if (sharedPreferences == teamInfo.seat2MemberId) {
                                if (SharedPreferencesHelper.getInt(this, "sex") == 0) {
                                    markerOption.icon(
                                        BitmapDescriptorFactory.fromView(
                                            getMyViewForId(
                                                R.mipmap.fun_girl_bg,
                                                teamInfo.seat2MemberNickName
                                            )
                                        )
                                    )
                                } else {
                                    markerOption.icon(
                                        BitmapDescriptorFactory.fromView(
                                            getMyViewForId(
                                                R.mipmap.fun_boy_bg,
                                                teamInfo.seat2MemberNickName
                                            )
                                        )
                                    )
                                }
                            } else {
                                markerOption.icon(
                                    BitmapDescriptorFactory.fromView(
                                        getMyViewForId(
                                            R.mipmap.fun_boy_bg,
                                            teamInfo.seat2MemberNickName
                                        )
                                    )
                                )
                            }
                        } else {
                            // With seat 2 empty, point 2 is drawn with seat 3's avatar and
                            // nickname. Point 3 also starts at seat 3, so both points can carry
                            // the same member's label.
                            if (mBitmapHeader[2] != null) {
                                markerOption.icon(
                                    BitmapDescriptorFactory.fromView(
                                        getMyView(
                                            mBitmapHeader[2],
                                            teamInfo.seat3MemberNickName
                                        )
                                    )
                                )
                            } else {
                                if (mBitmapHeader[2] == null && teamInfo.seat3MemberId > 0) {
                                    if (sharedPreferences == teamInfo.seat3MemberId) {
                                        if (SharedPreferencesHelper.getInt(
                                                this,
                                                "sex"
                                            ) == 0
                                        ) {
                                            markerOption.icon(
                                                BitmapDescriptorFactory.fromView(
                                                    getMyViewForId(
                                                        R.mipmap.fun_girl_bg,
                                                        teamInfo.seat3MemberNickName
                                                    )
                                                )
                                            )
                                        } else {
                                            markerOption.icon(
                                                BitmapDescriptorFactory.fromView(
                                                    getMyViewForId(
                                                        R.mipmap.fun_boy_bg,
                                                        teamInfo.seat3MemberNickName
                                                    )
                                                )
                                            )
                                        }
                                    } else {
                                        markerOption.icon(
                                            BitmapDescriptorFactory.fromView(
                                                getMyViewForId(
                                                    R.mipmap.fun_boy_bg,
                                                    teamInfo.seat3MemberNickName
                                                )
                                            )
                                        )
                                    }
                                } else {
                                    // Both seat 2 and seat 3 are empty here, so point 2 falls back
                                    // to seat 4's data.
                                    if (mBitmapHeader[3] != null) {
                                        markerOption.icon(
                                            BitmapDescriptorFactory.fromView(
                                                getMyView(
                                                    mBitmapHeader[3],
                                                    teamInfo.seat4MemberNickName
                                                )
                                            )
                                        )
                                    } else {
                                        if (mBitmapHeader[3] == null && teamInfo.seat4MemberId > 0) {
                                            if (sharedPreferences == teamInfo.seat4MemberId) {
                                                if (SharedPreferencesHelper.getInt(
                                                        this,
                                                        "sex"
                                                    ) == 0
                                                ) {
                                                    markerOption.icon(
                                                        BitmapDescriptorFactory.fromView(
                                                            getMyViewForId(
                                                                R.mipmap.fun_girl_bg,
                                                                teamInfo.seat4MemberNickName
                                                            )
                                                        )
                                                    )
                                                } else {
                                                    markerOption.icon(
                                                        BitmapDescriptorFactory.fromView(
                                                            getMyViewForId(
                                                                R.mipmap.fun_boy_bg,
                                                                teamInfo.seat4MemberNickName
                                                            )
                                                        )
                                                    )
                                                }
                                            } else {
                                                markerOption.icon(
                                                    BitmapDescriptorFactory.fromView(
                                                        getMyViewForId(
                                                            R.mipmap.fun_boy_bg,
                                                            teamInfo.seat4MemberNickName
                                                        )
                                                    )
                                                )
                                            }
                                        } else {
                                            // This is reached only when seats 2, 3 and 4 are all
                                            // empty. It uses the resource directly, with no
                                            // nickname view.
                                            markerOption.icon(
                                                BitmapDescriptorFactory.fromResource(
                                                    R.mipmap.fun_boy_bg
                                                )
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else if (i == 3) {
                    //第2个队员的终点
                    if (memberIdList[1] == memberIdList[0]) {
                        // Point 3 is skipped when any two of the first three ids are equal, not
                        // only when entry 2 repeats an earlier one. For example, ids [7, 7, 9]
                        // skip points 2, 3 and 4 together.
                        continue
                    }
                    if (memberIdList[2] == memberIdList[0]) {
                        continue
                    }
                    if (memberIdList[2] == memberIdList[1]) {
                        continue
                    }
                    // Point 3 starts at seat 3 and falls back to seat 4, but never to seat 2.
                    if (mBitmapHeader[2] != null) {
                        markerOption.icon(
                            BitmapDescriptorFactory.fromView(
                                getMyView(
                                    mBitmapHeader[2],
                                    teamInfo.seat3MemberNickName
                                )
                            )
                        )
                    } else {
                        // The null test repeats the enclosing else, so only the seat 3 id decides
                        // between a default icon and falling through to seat 4.
                        if (mBitmapHeader[2] == null && teamInfo.seat3MemberId > 0) {
                            if (sharedPreferences == teamInfo.seat3MemberId) {
                                if (SharedPreferencesHelper.getInt(
                                        this,
                                        "sex"
                                    ) == 0
                                ) {
                                    markerOption.icon(
                                        BitmapDescriptorFactory.fromView(
                                            getMyViewForId(
                                                R.mipmap.fun_girl_bg,
                                                teamInfo.seat3MemberNickName
                                            )
                                        )
                                    )
                                } else {
                                    markerOption.icon(
                                        BitmapDescriptorFactory.fromView(
                                            getMyViewForId(
                                                R.mipmap.fun_boy_bg,
                                                teamInfo.seat3MemberNickName
                                            )
                                        )
                                    )
                                }
                            } else {
                                markerOption.icon(
                                    BitmapDescriptorFactory.fromView(
                                        getMyViewForId(
                                            R.mipmap.fun_boy_bg,
                                            teamInfo.seat3MemberNickName
                                        )
                                    )
                                )
                            }
                        } else {
                            // Seat 3 is empty here, so point 3 takes seat 4's avatar and nickname.
                            if (mBitmapHeader[3] != null) {
                                markerOption.icon(
                                    BitmapDescriptorFactory.fromView(
                                        getMyView(
                                            mBitmapHeader[3],
                                            teamInfo.seat4MemberNickName
                                        )
                                    )
                                )
                            } else {
                                if (mBitmapHeader[3] == null && teamInfo.seat4MemberId > 0) {
                                    if (sharedPreferences == teamInfo.seat4MemberId) {
                                        if (SharedPreferencesHelper.getInt(
                                                this,
                                                "sex"
                                            ) == 0
                                        ) {
                                            markerOption.icon(
                                                BitmapDescriptorFactory.fromView(
                                                    getMyViewForId(
                                                        R.mipmap.fun_girl_bg,
                                                        teamInfo.seat4MemberNickName
                                                    )
                                                )
                                            )
                                        } else {
                                            markerOption.icon(
                                                BitmapDescriptorFactory.fromView(
                                                    getMyViewForId(
                                                        R.mipmap.fun_boy_bg,
                                                        teamInfo.seat4MemberNickName
                                                    )
                                                )
                                            )
                                        }
                                    } else {
                                        markerOption.icon(
                                            BitmapDescriptorFactory.fromView(
                                                getMyViewForId(
                                                    R.mipmap.fun_boy_bg,
                                                    teamInfo.seat4MemberNickName
                                                )
                                            )
                                        )
                                    }
                                } else {
                                    // Seats 3 and 4 are both empty, so a bare fun_boy_bg is used
                                    // with no nickname.
                                    markerOption.icon(
                                        BitmapDescriptorFactory.fromResource(
                                            R.mipmap.fun_boy_bg
                                        )
                                    )
                                }
                            }
                        }
                    }
                } else if (i == 4) {
                    // All six pairs among entries 0 to 3 are compared, so one repeated id anywhere
                    // in the first four removes this point. For example, ids [3, 5, 8, 5] skip
                    // point 4 even though point 3 was drawn.
                    if (memberIdList[1] == memberIdList[0]) {
                        continue
                    }
                    if (memberIdList[2] == memberIdList[0]) {
                        continue
                    }
                    if (memberIdList[3] == memberIdList[0]) {
                        continue
                    }
                    if (memberIdList[2] == memberIdList[1]) {
                        continue
                    }
                    if (memberIdList[3] == memberIdList[1]) {
                        continue
                    }
                    if (memberIdList[3] == memberIdList[2]) {
                        continue
                    }
                    // Point 4 has no fall-through to other seats. It shows seat 4's data or a bare
                    // icon.
                    if (mBitmapHeader[3] != null) {
                        markerOption.icon(
                            BitmapDescriptorFactory.fromView(
                                getMyView(
                                    mBitmapHeader[3],
                                    teamInfo.seat4MemberNickName
                                )
                            )
                        )
                    } else {
                        if (mBitmapHeader[3] == null && teamInfo.seat4MemberId > 0) {
                            if (sharedPreferences == teamInfo.seat4MemberId) {
                                if (SharedPreferencesHelper.getInt(
                                        this,
                                        "sex"
                                    ) == 0
                                ) {
                                    markerOption.icon(
                                        BitmapDescriptorFactory.fromView(
                                            getMyViewForId(
                                                R.mipmap.fun_girl_bg,
                                                teamInfo.seat4MemberNickName
                                            )
                                        )
                                    )
                                } else {
                                    markerOption.icon(
                                        BitmapDescriptorFactory.fromView(
                                            getMyViewForId(
                                                R.mipmap.fun_boy_bg,
                                                teamInfo.seat4MemberNickName
                                            )
                                        )
                                    )
                                }
                            } else {
                                markerOption.icon(
                                    BitmapDescriptorFactory.fromView(
                                        getMyViewForId(
                                            R.mipmap.fun_boy_bg,
                                            teamInfo.seat4MemberNickName
                                        )
                                    )
                                )
                            }
                        } else {
                            // Seat 4 is empty here, so a bare fun_boy_bg is used with no nickname.
                            markerOption.icon(
                                BitmapDescriptorFactory.fromResource(
                                    R.mipmap.fun_boy_bg
                                )
                            )
                        }
                    }
                }
            }
            // Every point that is not skipped by a continue is added here as its own marker, with
            // whichever icon the branches chose or the default when none was set.
            aMap!!.addMarker(markerOption)
        }
    }

}
