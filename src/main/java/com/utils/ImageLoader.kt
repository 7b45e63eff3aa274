/*
 * Shows images from a URL in an ImageView through Glide, either as loaded or clipped to a circle,
 * and lets a Context pause or resume its Glide requests. It also offers standalone Bitmap helpers:
 * PNG encoding to bytes, a 90-degree rotation, and drawing one bitmap onto another and then
 * recycling the drawn one. Every member sits in the companion object, so callers use the class
 * without an instance and no state is shared between calls. The drawing helpers differ only in the
 * vertical offset they give the drawn bitmap.
 */
package com.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.BitmapImageViewTarget
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory
import java.io.ByteArrayOutputStream

class ImageLoader {
    companion object {
        /**
         * 加载普通图片
         */
        fun load(context: Context, url: String, imageView: ImageView) {
            // Glide.with ties the request to the given context's lifecycle.
            Glide.with(context)
                .load(url)
                .into(imageView)

        }

        /**
         * 加载圆形图片
         */
        fun loadOfCircle(context: Context, url: String, imageView: ImageView) {
            // asBitmap makes Glide decode to a Bitmap so the custom target below receives one, and
            // centerCrop fills the view's bounds before the image is rounded.
            Glide.with(context)
                .load(url)
                .asBitmap()
                .centerCrop()
                .into(object : BitmapImageViewTarget(imageView) {
                    override fun setResource(resource: Bitmap?) {
                        // The base call shows the square bitmap first, and the lines below then
                        // replace it with the circular drawable.
                        super.setResource(resource)
                        val circularBitmapDrawable = RoundedBitmapDrawableFactory.create(context.resources, resource)
                        // Circular mode sets the corner radius to half the smaller side, so a
                        // 200x100 bitmap shows as a circle of diameter 100.
                        circularBitmapDrawable.isCircular = true
                        imageView.setImageDrawable(circularBitmapDrawable)
                    }
                })
        }


        /**
         * 暂停所有图片加载请求
         */
        fun Context.pauseImageRequests() {
            // Requests stay paused until resumeImageRequests is called for the same context.
            Glide.with(this).pauseRequests()
        }

        /**
         * 恢复所有暂停的图片加载请求
         */
        fun Context.resumeImageRequests() {
            Glide.with(this).resumeRequests()
        }

        /**
         * Bitmap转字节数组    needRecycle表示是否需要回收掉传过来的bitmap
         */
        fun bmpToByteArray(bmp: Bitmap, needRecycle: Boolean): ByteArray {
            val output = ByteArrayOutputStream()
            // Quality is ignored for PNG because the format is lossless.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, output)
            if (needRecycle) {
                // Recycling here is allowed because the encoded bytes are already in output, but
                // when needRecycle is true the caller must not use bmp afterwards.
                bmp.recycle()
            }
            val result = output.toByteArray() //byte数组
            try {
                output.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return result
        }

        /**
         * 旋转图片
         */
        fun toturn(img: Bitmap): Bitmap {
            val matrix = Matrix()
            matrix.postRotate(90f) /*旋转90度*/
            // createBitmap moves the rotated pixels back into bounds, so a 200x100 input gives a
            // 100x200 result, and filter=true smooths the resampling.
            val bitmap = Bitmap.createBitmap(img, 0, 0, img.width, img.height, matrix, true)
            return bitmap
        }

        /**
         * 将background画到content上，并回收background
         */
        fun test1(content: Bitmap, background: Bitmap): Bitmap {
            var mBitmap = content
            // 不可变时复制一份可变的位图
            if (!mBitmap.isMutable) {
                // A Canvas needs a mutable bitmap. This RGB_565 copy drops alpha and leaves the
                // caller's content unchanged, while a content that is already mutable is drawn on
                // in place.
                mBitmap = mBitmap.copy(Bitmap.Config.RGB_565, true)
            }
            val cv = Canvas(mBitmap)
            //距顶部background高度16%处画入background
            cv.drawBitmap(background, 0F, (background.height * 16 / 100).toFloat(), null)
            // 保存
            cv.save(Canvas.ALL_SAVE_FLAG)
            // 恢复画布状态
            cv.restore()
            //回收不再使用的background
            background.recycle()
            // Returns content itself when it was mutable, otherwise the new copy. Either way
            // background is recycled by now.
            return mBitmap
        }

        fun test2(content: Bitmap, background: Bitmap): Bitmap {
            var mBitmap = content
            // 不可变时复制一份可变的位图
            if (!mBitmap.isMutable) {
                mBitmap = mBitmap.copy(Bitmap.Config.RGB_565, true)
            }
            val cv = Canvas(mBitmap)
            val cmTop = (background.height * 16 / 100)
            // Draws at the top-left corner, so background covers content from row 0.
            cv.drawBitmap(background, 0F, 0F, null)
            // 保存
            cv.save(Canvas.ALL_SAVE_FLAG)
            // 恢复画布状态
            cv.restore()
            //回收不再使用的background
            background.recycle()
            return mBitmap
        }

        fun test3(content: Bitmap, background: Bitmap): Bitmap {
            var mBitmap = content
            // 不可变时复制一份可变的位图
            if (!mBitmap.isMutable) {
                mBitmap = mBitmap.copy(Bitmap.Config.RGB_565, true)
            }
            val cv = Canvas(mBitmap)
            val cmTop = (background.height * 16 / 100)  //background距离顶部的距离
            // Uses the same offset as test1: a 250-pixel background gives 250*16/100 = 40.
            cv.drawBitmap(background, 0F, cmTop.toFloat(), null)
            // 保存
            cv.save(Canvas.ALL_SAVE_FLAG)
            // 恢复画布状态
            cv.restore()
            //回收不再使用的background
            background.recycle()
            return mBitmap
        }

        fun test4(content: Bitmap, background: Bitmap): Bitmap {
            var mBitmap = content
            // 不可变时复制一份可变的位图
            if (!mBitmap.isMutable) {
                mBitmap = mBitmap.copy(Bitmap.Config.RGB_565, true)
            }
            val cv = Canvas(mBitmap)
            // Background pixels beyond content's bounds are clipped, because the canvas keeps
            // content's size.
            cv.drawBitmap(background, 0F, 0F, null)
            // 保存
            cv.save(Canvas.ALL_SAVE_FLAG)
            // 恢复画布状态
            cv.restore()
            //回收不再使用的background
            background.recycle()
            return mBitmap
        }

        fun test5(content: Bitmap, background: Bitmap): Bitmap {
            var mBitmap = content
            // 不可变时复制一份可变的位图
            if (!mBitmap.isMutable) {
                mBitmap = mBitmap.copy(Bitmap.Config.RGB_565, true)
            }
            val cv = Canvas(mBitmap)
            // The result always has content's dimensions, whatever the size of background.
            cv.drawBitmap(background, 0F, 0F, null)
            // 保存
            cv.save(Canvas.ALL_SAVE_FLAG)
            // 恢复画布状态
            cv.restore()
            //回收不再使用的background
            background.recycle()
            return mBitmap
        }
    }
}
