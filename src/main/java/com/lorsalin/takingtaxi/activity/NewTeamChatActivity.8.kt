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
import com.lorsalin.takingtaxi.utils.Logger
import com.lorsalin.takingtaxi.vo.TeamInfo
import com.showame.setting.utils.SharedPreferencesHelper

class NewTeamChatActivity : BaseActivity(), TeamChatContract.View, View.OnClickListener {

    /**
     * Dereferenced with !! in showMapStartPoint, so it must be assigned before that method runs.
     */
    private var aMap: AMap? = null

    /**
     * One entry per seat, index 0 to 3. Null means no avatar bitmap, and the marker falls back to
     * a bundled drawable.
     */
    private lateinit var mBitmapHeader: MutableList<Bitmap?>
    /**
     * Must be initialised before showMapStartPoint, which reads seat ids and nicknames from it.
     */
    internal lateinit var teamInfo: TeamInfo
    /**
     * Parallel to memberNameList and to the points passed to showMapStartPoint: index i is the
     * member at point i.
     */
    internal var memberIdList: MutableList<Int> = ArrayList()
    internal var memberNameList: MutableList<String> = ArrayList()

    /**
     * 展示高德地图
     */
    private fun showMapStartPoint(latLngs: List<LatLng>, userId:Int) {
        //找到图标显示位置
        //添加Marker，显示定位位置

        val myUserId = SharedPreferencesHelper.getInt(this, "userId")
        // Every call redraws from scratch; without clearing, markers from earlier calls would stay
        // on the map next to the new ones.
        aMap!!.clear()

        // Position i in latLngs is taken as seat i+1 and as memberIdList[i]. memberIdList must
        // have at least as many entries as latLngs. mBitmapHeader needs at least four entries,
        // because the fallbacks for index 1 read up to index 3. Points past index 3 match no
        // branch and get the map's default marker icon.
        for (i in latLngs.indices) {
            val marker: LatLng
            val markerOption: MarkerOptions
            marker = latLngs[i]
            markerOption = MarkerOptions()
            // Anchor at the horizontal centre and bottom edge, so the tip of the pin image sits on
            // the coordinate rather than the image centre.
            markerOption.anchor(0.5f, 1.0f)
            markerOption.position(marker)
            markerOption.draggable(true)


            // Index 0 is the captain, shown with the captain view and the seat-1 nickname. On
            // every call the camera moves to this point at zoom level 19.
            if (i == 0) {
                aMap!!.animateCamera(CameraUpdateFactory.newLatLngZoom(marker, 19f))

                if (mBitmapHeader!![0] != null) {
                    markerOption.icon(BitmapDescriptorFactory.fromView(getCaptainMyView(mBitmapHeader!![0], teamInfo.seat1MemberNickName)))
                } else {
                    // Only the stored user's sex is available locally, under "sex", and 0 picks
                    // the girl drawable. Every other member without a loaded picture gets the boy
                    // drawable.
                    if (myUserId == teamInfo.seat1MemberId) {
                        if (SharedPreferencesHelper.getInt(this, "sex") == 0) {
                            markerOption.icon(BitmapDescriptorFactory.fromView(getCaptainMyView(R.mipmap.fun_girl_bg, teamInfo.seat1MemberNickName)))
                        } else {
                            markerOption.icon(BitmapDescriptorFactory.fromView(getCaptainMyView(R.mipmap.fun_boy_bg, teamInfo.seat1MemberNickName)))
                        }
                    } else {
                        markerOption.icon(BitmapDescriptorFactory.fromView(getCaptainMyView(R.mipmap.fun_boy_bg,teamInfo.seat1MemberNickName)))
                    }
                }


            } else if (i == 1) {
                // A repeated id or userId at index 1 skips the marker via continue, so one member
                // never gets two first-pass markers. The marker for userId comes from the second
                // pass instead.
                if (memberIdList!![1] != memberIdList!![0] && memberIdList!![1] != userId) {

                    if (mBitmapHeader!![1] != null) {
                        markerOption.icon(BitmapDescriptorFactory.fromView(getMyView(mBitmapHeader!![1], teamInfo.seat2MemberNickName)))
                    } else {
                        if (mBitmapHeader!![1] == null) {
                            // A seat id above zero marks the seat as taken. When seat 2 is empty,
                            // the marker at this position borrows the picture and nickname of seat
                            // 3, then seat 4. With all three empty it shows the plain boy drawable
                            // with no name.
                            if (teamInfo.seat2MemberId > 0) {
                                if (myUserId == teamInfo.seat2MemberId) {
                                    if (SharedPreferencesHelper.getInt(this, "sex") == 0) {
                                        markerOption.icon(BitmapDescriptorFactory.fromView(getMyViewForId(R.mipmap.fun_girl_bg, teamInfo.seat2MemberNickName)))
                                    } else {
                                        markerOption.icon(BitmapDescriptorFactory.fromView(getMyViewForId(R.mipmap.fun_boy_bg, teamInfo.seat2MemberNickName)))
                                    }
                                } else {
                                    markerOption.icon(BitmapDescriptorFactory.fromView(getMyViewForId(R.mipmap.fun_boy_bg, teamInfo.seat2MemberNickName)))
                                }
                            } else {
                                if (mBitmapHeader!![2] != null) {
                                    markerOption.icon(BitmapDescriptorFactory.fromView(getMyView(mBitmapHeader!![2], teamInfo.seat3MemberNickName)))
                                } else {
                                    if (mBitmapHeader!![2] == null) {
                                        if (teamInfo.seat3MemberId > 0) {
                                            if (myUserId == teamInfo.seat3MemberId) {
                                                if (SharedPreferencesHelper.getInt(this, "sex") == 0) {
                                                    markerOption.icon(BitmapDescriptorFactory.fromView(getMyViewForId(R.mipmap.fun_girl_bg, teamInfo.seat3MemberNickName)))
                                                } else {
                                                    markerOption.icon(BitmapDescriptorFactory.fromView(getMyViewForId(R.mipmap.fun_boy_bg, teamInfo.seat3MemberNickName)))
                                                }
                                            } else {
                                                markerOption.icon(BitmapDescriptorFactory.fromView(getMyViewForId(R.mipmap.fun_boy_bg, teamInfo.seat3MemberNickName)))
                                            }
                                        } else {
                                            if (mBitmapHeader!![3] != null) {
                                                markerOption.icon(BitmapDescriptorFactory.fromView(getMyView(mBitmapHeader!![3], teamInfo.seat4MemberNickName)))
                                            } else {
                                                if (mBitmapHeader!![3] == null) {
                                                    if (teamInfo.seat4MemberId > 0) {
                                                        if (myUserId == teamInfo.seat4MemberId) {
                                                            if (SharedPreferencesHelper.getInt(this, "sex") == 0) {
                                                                markerOption.icon(BitmapDescriptorFactory.fromView(getMyViewForId(R.mipmap.fun_girl_bg, teamInfo.seat4MemberNickName)))
                                                            } else {
                                                                markerOption.icon(BitmapDescriptorFactory.fromView(getMyViewForId(R.mipmap.fun_boy_bg, teamInfo.seat4MemberNickName)))
                                                            }
                                                        } else {
                                                            markerOption.icon(BitmapDescriptorFactory.fromView(getMyViewForId(R.mipmap.fun_boy_bg, teamInfo.seat4MemberNickName)))
                                                        }
                                                    } else {
                                                        // No remaining seat is taken, so the marker carries
                                                        // no name label.
                                                        markerOption.icon(BitmapDescriptorFactory.fromResource(R.mipmap.fun_boy_bg))
                                                    }
                                                } else {
                                                    markerOption.icon(BitmapDescriptorFactory.fromResource(R.mipmap.fun_boy_bg))
                                                }

                                            }

                                        }
                                    } else {
                                        if (mBitmapHeader!![3] != null) {
                                            markerOption.icon(BitmapDescriptorFactory.fromView(getMyView(mBitmapHeader!![3], teamInfo.seat4MemberNickName)))
                                        } else {

                                            if (mBitmapHeader!![3] == null) {
                                                if (teamInfo.seat4MemberId > 0) {
                                                    if (myUserId == teamInfo.seat4MemberId) {
                                                        if (SharedPreferencesHelper.getInt(this, "sex") == 0) {
                                                            markerOption.icon(BitmapDescriptorFactory.fromView(getMyViewForId(R.mipmap.fun_girl_bg, teamInfo.seat4MemberNickName)))
                                                        } else {
                                                            markerOption.icon(BitmapDescriptorFactory.fromView(getMyViewForId(R.mipmap.fun_boy_bg, teamInfo.seat4MemberNickName)))
                                                        }
                                                    } else {
                                                        markerOption.icon(BitmapDescriptorFactory.fromView(getMyViewForId(R.mipmap.fun_boy_bg, teamInfo.seat4MemberNickName)))
                                                    }
                                                } else {
                                                    markerOption.icon(BitmapDescriptorFactory.fromResource(R.mipmap.fun_boy_bg))
                                                }
                                            } else {
                                                markerOption.icon(BitmapDescriptorFactory.fromResource(R.mipmap.fun_boy_bg))
                                            }

                                        }

                                    }

                                }

                            }
                        } else {
                            if (mBitmapHeader!![3] != null) {
                                markerOption.icon(BitmapDescriptorFactory.fromView(getMyView(mBitmapHeader!![3], teamInfo.seat4MemberNickName)))
                            } else {
                                if (mBitmapHeader!![3] == null) {
                                    if (teamInfo.seat4MemberId > 0) {
                                        if (myUserId == teamInfo.seat4MemberId) {
                                            if (SharedPreferencesHelper.getInt(this, "sex") == 0) {
                                                markerOption.icon(BitmapDescriptorFactory.fromView(getMyViewForId(R.mipmap.fun_girl_bg, teamInfo.seat4MemberNickName)))
                                            } else {
                                                markerOption.icon(BitmapDescriptorFactory.fromView(getMyViewForId(R.mipmap.fun_boy_bg, teamInfo.seat4MemberNickName)))
                                            }
                                        } else {
                                            markerOption.icon(BitmapDescriptorFactory.fromView(getMyViewForId(R.mipmap.fun_boy_bg, teamInfo.seat4MemberNickName)))
                                        }
                                    } else {
                                        markerOption.icon(BitmapDescriptorFactory.fromResource(R.mipmap.fun_boy_bg))
                                    }
                                } else {
                                    markerOption.icon(BitmapDescriptorFactory.fromResource(R.mipmap.fun_boy_bg))
                                }
                            }

                        }
                    }


                } else {
                    continue
                }

            } else if (i == 2) {
                // Index 2 also needs the first three ids pairwise distinct, so a repeat between
                // indices 0 and 1 hides index 2 even when its own id is unique.
                if (memberIdList!![1] != memberIdList!![0] && memberIdList!![2] != memberIdList!![0] && memberIdList!![2] != memberIdList!![1] && memberIdList!![2] != userId) {

                    if (mBitmapHeader!![2] != null) {
                        markerOption.icon(BitmapDescriptorFactory.fromView(getMyView(mBitmapHeader!![2], teamInfo.seat3MemberNickName)))
                    } else {
                        if (mBitmapHeader!![2] == null) {
                            if (teamInfo.seat3MemberId > 0) {
                                if (myUserId == teamInfo.seat3MemberId) {
                                    if (SharedPreferencesHelper.getInt(this, "sex") == 0) {
                                        markerOption.icon(BitmapDescriptorFactory.fromView(getMyViewForId(R.mipmap.fun_girl_bg, teamInfo.seat3MemberNickName)))
                                    } else {
                                        markerOption.icon(BitmapDescriptorFactory.fromView(getMyViewForId(R.mipmap.fun_boy_bg, teamInfo.seat3MemberNickName)))
                                    }
                                } else {
                                    markerOption.icon(BitmapDescriptorFactory.fromView(getMyViewForId(R.mipmap.fun_boy_bg, teamInfo.seat3MemberNickName)))
                                }
                            } else {
                                if (mBitmapHeader!![3] != null) {
                                    markerOption.icon(BitmapDescriptorFactory.fromView(getMyView(mBitmapHeader!![3], teamInfo.seat4MemberNickName)))
                                } else {
                                    if (mBitmapHeader!![3] == null) {
                                        if (teamInfo.seat4MemberId > 0) {
                                            if (myUserId == teamInfo.seat4MemberId) {
                                                if (SharedPreferencesHelper.getInt(this, "sex") == 0) {
                                                    markerOption.icon(BitmapDescriptorFactory.fromView(getMyViewForId(R.mipmap.fun_girl_bg, teamInfo.seat4MemberNickName)))
                                                } else {
                                                    markerOption.icon(BitmapDescriptorFactory.fromView(getMyViewForId(R.mipmap.fun_boy_bg, teamInfo.seat4MemberNickName)))
                                                }
                                            } else {
                                                markerOption.icon(BitmapDescriptorFactory.fromView(getMyViewForId(R.mipmap.fun_boy_bg, teamInfo.seat4MemberNickName)))
                                            }
                                        } else {
                                            markerOption.icon(BitmapDescriptorFactory.fromResource(R.mipmap.fun_boy_bg))
                                        }
                                    } else {
                                        markerOption.icon(BitmapDescriptorFactory.fromResource(R.mipmap.fun_boy_bg))
                                    }

                                }

                            }
                        } else {
                            if (mBitmapHeader!![3] != null) {
                                markerOption.icon(BitmapDescriptorFactory.fromView(getMyView(mBitmapHeader!![3], teamInfo.seat4MemberNickName)))
                            } else {
                                if (mBitmapHeader!![3] == null) {
                                    if (teamInfo.seat4MemberId > 0) {
                                        if (myUserId == teamInfo.seat4MemberId) {
                                            if (SharedPreferencesHelper.getInt(this, "sex") == 0) {
                                                markerOption.icon(BitmapDescriptorFactory.fromView(getMyViewForId(R.mipmap.fun_girl_bg, teamInfo.seat4MemberNickName)))
                                            } else {
                                                markerOption.icon(BitmapDescriptorFactory.fromView(getMyViewForId(R.mipmap.fun_boy_bg, teamInfo.seat4MemberNickName)))
                                            }
                                        } else {
                                            markerOption.icon(BitmapDescriptorFactory.fromView(getMyViewForId(R.mipmap.fun_boy_bg, teamInfo.seat4MemberNickName)))
                                        }
                                    } else {
                                        markerOption.icon(BitmapDescriptorFactory.fromResource(R.mipmap.fun_boy_bg))
                                    }
                                } else {
                                    markerOption.icon(BitmapDescriptorFactory.fromResource(R.mipmap.fun_boy_bg))
                                }
                            }

                        }

                    }
                } else {
                    continue
                }

            } else if (i == 3) {

                // Index 3 is drawn only when all four ids are pairwise distinct and index 3 is not
                // userId. Example: ids [7, 9, 9, 12] with userId 9. Index 1 equals userId, index 2
                // repeats index 1, and index 3 fails because index 2 equals index 1, so the first
                // pass draws only index 0.
                if (memberIdList!![1] != memberIdList!![0] && memberIdList!![2] != memberIdList!![0] &&
                        memberIdList!![3] != memberIdList!![0] && memberIdList!![2] != memberIdList!![1] &&
                        memberIdList!![3] != memberIdList!![1] && memberIdList!![3] != memberIdList!![2] && memberIdList!![3] != userId) {
                    if (mBitmapHeader!![3] != null) {
                        markerOption.icon(BitmapDescriptorFactory.fromView(getMyView(mBitmapHeader!![3], teamInfo.seat4MemberNickName)))
                    } else {
                        if (mBitmapHeader!![3] == null) {
                            if (teamInfo.seat4MemberId > 0) {
                                if (myUserId == teamInfo.seat4MemberId) {
                                    if (SharedPreferencesHelper.getInt(this, "sex") == 0) {
                                        markerOption.icon(BitmapDescriptorFactory.fromView(getMyViewForId(R.mipmap.fun_girl_bg, teamInfo.seat4MemberNickName)))
                                    } else {
                                        markerOption.icon(BitmapDescriptorFactory.fromView(getMyViewForId(R.mipmap.fun_boy_bg, teamInfo.seat4MemberNickName)))
                                    }
                                } else {
                                    markerOption.icon(BitmapDescriptorFactory.fromView(getMyViewForId(R.mipmap.fun_boy_bg, teamInfo.seat4MemberNickName)))
                                }
                            } else {
                                markerOption.icon(BitmapDescriptorFactory.fromResource(R.mipmap.fun_boy_bg))
                            }
                        } else {
                            markerOption.icon(BitmapDescriptorFactory.fromResource(R.mipmap.fun_boy_bg))
                        }

                    }


                } else {
                    continue
                }
            }

            // Reached only by positions that did not hit continue.
            aMap!!.addMarker(markerOption)

        }

        // Second pass: draw the marker of the given member on top of the others
        for (i in latLngs.indices) {
            val marker: LatLng
            val markerOption: MarkerOptions
            marker = latLngs[i]
            markerOption = MarkerOptions()
            markerOption.anchor(0.5f, 1.0f)
            markerOption.position(marker)
            markerOption.draggable(true)

            // Only entries whose id equals userId are drawn here, after every first-pass marker
            // has been added. They use getMyViewForMember and the name from memberNameList. If
            // userId holds index 0, the captain gets a second marker at the same point.
            if (userId == memberIdList!![i]) {
                Logger.e("iiiii = " + i)
                // memberIdList[i] already equals userId at this point, so for index 2 or 3 this
                // check always holds and the loop moves on. The second pass only ever adds a
                // marker for index 0 or 1.
                if (i == 2 || i == 3) {
                    if (memberIdList!![2] == userId || memberIdList!![3] == userId) {
                        continue
                    }
                }
                Logger.e("iiiii2 = " + i)
                // Here the bitmap at index i pairs with memberNameList[i], whereas the first pass
                // pairs it with the seat nickname from teamInfo.
                if (mBitmapHeader!![i] != null) {
                    markerOption.icon(BitmapDescriptorFactory.fromView(getMyViewForMember(mBitmapHeader!![i], memberNameList!![i])))
                } else {
                    if (myUserId == memberIdList!![i]) {
                        if (SharedPreferencesHelper.getInt(this, "sex") == 0) {
                            markerOption.icon(BitmapDescriptorFactory.fromView(getMyViewForId(R.mipmap.fun_girl_bg, memberNameList!![i])))
                        } else {
                            markerOption.icon(BitmapDescriptorFactory.fromView(getMyViewForId(R.mipmap.fun_boy_bg, memberNameList!![i])))
                        }
                    } else {
                        markerOption.icon(BitmapDescriptorFactory.fromView(getMyViewForId(R.mipmap.fun_boy_bg, memberNameList!![i])))
                    }
                }


                aMap!!.addMarker(markerOption)
            }
        }
    }

}
