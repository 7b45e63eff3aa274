package com.lorsalin.takingtaxi.activity

import android.graphics.Bitmap
import android.graphics.Canvas
import android.text.TextPaint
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

class NewTeamChatActivity: BaseActivity(), TeamChatContract.View, View.OnClickListener {
    private var aMap: AMap? = null

    internal lateinit var teamInfo: TeamInfo


    private lateinit var mBitmapHeader: List<Bitmap?>

    /**
     * 显示队长终点
     */
    private fun showMapEndPoint(data: List<LatLng>) {
        val userId = SharedPreferencesHelper.getInt(this, "userId")
        Logger.e("终点个数 = ${data.size}")
        // The index picks the icon: 0 is the start, 1 the captain's end point, 2 to 4 coloured
        // pins. Any later points keep the map's default marker icon.
        for (i in data.indices) {
            Logger.e("i的值 = $i")
            val point = data[i]

            val optionNew = MarkerOptions()
            optionNew.position(point)
            optionNew.draggable(true) // 设置Marker可拖动
            //设置Marker的图标
            if (i == 0) {
                optionNew.icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_go_point))
                    .title("起点")
            } else if (i == 1) {
                Logger.e("队长的终点")
                // mBitmapHeader must hold at least one entry here. When its first bitmap is
                // present, the plain red pin is used instead of a nickname view.
                if (mBitmapHeader[0] != null) {
                    optionNew.icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_red_point2))
                } else if (userId == teamInfo.seat1MemberId) {
                    val sex = SharedPreferencesHelper.getInt(this, "sex")
                    // 0 selects the girl background and any other value the boy background.
                    if (sex == 0) {
                        optionNew.icon(
                            BitmapDescriptorFactory.fromView(
                                getCaptainMyView(
                                    R.mipmap.fun_girl_bg,
                                    teamInfo.seat1MemberNickName
                                )
                            )
                        )
                    } else {
                        optionNew.icon(
                            BitmapDescriptorFactory.fromView(
                                getCaptainMyView(
                                    R.mipmap.fun_boy_bg,
                                    teamInfo.seat1MemberNickName
                                )
                            )
                        )
                    }
                } else {
                    optionNew.icon(
                        BitmapDescriptorFactory.fromView(
                            getCaptainMyView(
                                R.mipmap.fun_boy_bg,
                                teamInfo.seat1MemberNickName
                            )
                        )
                    )
                }
            } else if (i == 2) {
                optionNew.icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_yellow_point2))
            } else if (i == 3) {
                optionNew.icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_blue_point2))
            } else if (i == 4) {
                optionNew.icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_green_point2))
            }
            // aMap must be set before this runs, or the !! throws.
            aMap!!.addMarker(optionNew)
        }
    }

    //将文字转换成bitmap
    fun getMyBitmap(pm_val: String): Bitmap {
        val bm =
            BitmapDescriptorFactory.fromResource(R.mipmap.map_go_point).bitmap
        val bmp = Bitmap.createBitmap(bm, 0, 0, bm.width, bm.height)
        val canvasTmp = Canvas(bmp)
        val p = TextPaint()
        p.isAntiAlias = true
        // TextPaint sizes are in pixels, so the text does not scale with screen density.
        p.textSize = 22f
        p.color = resources.getColor(R.color.text_333)
        canvasTmp.drawText(pm_val, 0f, 0f, p)
        //绘制文字，x,y 坐标

        return bmp
    }

    /**
     * 显示起点
     */
    private fun showMapStartPoint(data: List<LatLng>) {
        val userId = SharedPreferencesHelper.getInt(this, "userId")
        // This removes every marker, including end points. showMapEndPoint must run after this
        // call, or its markers are lost.
        aMap!!.clear()
        for (i in data.indices) {
            val point = data[i]

            val optionNew = MarkerOptions()
            // This puts the bottom centre of the icon on the point, so a pin's tip marks the
            // location.
            optionNew.anchor(0.5f, 1f)
            optionNew.position(point)

            optionNew.draggable(true) // 设置Marker可拖动
            //设置Marker的图标
            if (i == 0) {
                // Only the first point moves the camera, at zoom 19.
                aMap!!.animateCamera(
                    CameraUpdateFactory.newLatLngZoom(
                        point,
                        19f
                    )
                )
                if (mBitmapHeader[0] != null) {
                    optionNew.icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_red_point2))
                }
            } else if (i == 1) {
                optionNew.icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_yellow_point2))
            } else if (i == 2) {
                optionNew.icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_blue_point2))
            } else if (i == 3) {
                optionNew.icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_green_point2))
            }
            aMap!!.addMarker(optionNew)
        }
    }
}
