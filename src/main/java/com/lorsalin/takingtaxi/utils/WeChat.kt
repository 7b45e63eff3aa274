/*
 * Sends image shares, webpage shares and payment requests to WeChat through the Tencent open SDK.
 * One IWXAPI, built when the object is constructed, carries every request. Both share methods
 * scale the caller's bitmap to a square thumbnail, encode it as JPEG with bmpToByteArray, and
 * stamp the request with a time-based transaction before sending it to the caller-chosen scene.
 * pay copies the order fields it is given into a PayReq and sends that.
 */
package com.lorsalin.takingtaxi.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.io.ByteArrayOutputStream

class WeChat(val context: Context) {

    val WX_APP_ID = "YOUR_WX_APP_ID"
    val THUMB_SIZE = 120 /// 分享微信的缩略图大小
    private var api: IWXAPI = WXAPIFactory.createWXAPI(context, WX_APP_ID, false)

    fun shareImg(mTargetScene: Int,bitmap: Bitmap){
        val imageObj = WXImageObject(bitmap)
        val msg = WXMediaMessage()
        msg.mediaObject = imageObj

        // Scales to exactly 120x120 whatever the aspect ratio. When a new bitmap is produced, the
        // caller's bitmap is recycled, so the caller must not draw it afterwards.
        var thumbBmp: Bitmap = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true)
        if (thumbBmp !== bitmap) bitmap.recycle()
        msg.thumbData = this.bmpToByteArray(thumbBmp,true)  // 设置缩略图

        val req = SendMessageToWX.Req()
        // The value is "test" followed by the current epoch milliseconds, so two requests made in
        // the same millisecond get the same transaction.
        req.transaction = StringbuildTransaction("test") // transaction字段用于唯一标识一个请求
        req.message = msg
        req.scene = mTargetScene
        // 调用api接口，发送数据到微信
        api?.sendReq(req)
    }

    fun shareWeb(mTargetScene: Int,description:String,title:String, url:String,bitmap: Bitmap){
        val webpage = WXWebpageObject()
        webpage.webpageUrl = url
        val msg = WXMediaMessage(webpage)
        msg.title = title
        msg.description = description
        // Same thumbnail path as shareImg, including recycling the caller's bitmap.
        var thumbBmp: Bitmap = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true)
        if (thumbBmp !== bitmap) bitmap.recycle()
        msg.thumbData = this.bmpToByteArray(thumbBmp,true)



        val req = SendMessageToWX.Req()
        req.transaction = StringbuildTransaction("test") // transaction字段用于唯一标识一个请求
        req.message = msg
        req.scene = mTargetScene
        // 调用api接口，发送数据到微信
        api?.sendReq(req)
    }

    // 构造一个唯一的请求标识
    private fun StringbuildTransaction(type: String): String {
        return type + System.currentTimeMillis()
    }

    /**
     * 该方法用来将位图裁剪成正方形并转换为JPEG二进制数组
     * @param bmp 位图
     * @param needRecycle 是否需要回收
     * @return 返回二进制数组
     */
    private fun bmpToByteArray(bmp: Bitmap, needRecycle: Boolean): ByteArray {
        var i = 0
        var j = 0
        // The side is the shorter dimension: a 300x200 bitmap gives 200x200, and a 120x120
        // thumbnail stays 120x120.
        if (bmp.getHeight() > bmp.getWidth()) {
            i = bmp.getWidth()
            j = bmp.getWidth()
        } else {
            i = bmp.getHeight()
            j = bmp.getHeight()
        }

        // RGB_565 has no alpha channel, so transparent areas lose their transparency before the
        // JPEG encoding.
        var localBitmap = Bitmap.createBitmap(i, j, Bitmap.Config.RGB_565)
        var localCanvas = Canvas(localBitmap)

        while (true) {
            // Copies the top-left i-by-j region at 1:1 scale, so the crop is taken from that
            // corner and not centred.
            localCanvas.drawBitmap(bmp, Rect(0, 0, i, j), Rect(0, 0, i, j), null)
            if (needRecycle)
                bmp.recycle()
            var localByteArrayOutputStream = ByteArrayOutputStream()
            localBitmap.compress(Bitmap.CompressFormat.JPEG, 100, localByteArrayOutputStream)
            localBitmap.recycle()
            var arrayOfByte = localByteArrayOutputStream.toByteArray()
            // Returns only once the stream closes. If close throws, the loop runs again with the
            // side taken from bmp's height.
            try {
                localByteArrayOutputStream.close()
                return arrayOfByte
            } catch (e: Exception) {
                i = bmp.getHeight()
                j = bmp.getHeight()
            }
        }
    }

    //微信支付
    fun pay(appId:String,partnerId:String,prepayId:String,packageValue:String,nonceStr:String,timeStamp:String,sign:String){
        val payRequest = PayReq()
        payRequest.appId = appId
        payRequest.partnerId = partnerId
        payRequest.prepayId = prepayId
        payRequest.packageValue = packageValue
        payRequest.nonceStr = nonceStr
        payRequest.timeStamp = timeStamp
        payRequest.sign = sign
        // Every field is passed through unchanged, so the signature and order data must already
        // match this app id.
        api?.sendReq(payRequest)
    }

}
