/*
 * Displays one image whose URL arrives in the launching intent under the key url, with the title
 * hidden and the system bars reset to defaults. Loading happens in findViewsById, and both back
 * controls close the screen.
 */
package com.lorsalin.takingtaxi.activity

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.gyf.barlibrary.ImmersionBar
import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.utils.Logger

/**
 * 图片显示
 */
class ShowImageActivity : BaseActivity(){


    private lateinit var titleText : TextView
    private lateinit var ivImage : ImageView

    override fun getRootLayoutId(): Int {
        return R.layout.activity_show_image
    }

    override fun findViewsById() {
        titleText = findViewById(R.id.title_text)
        titleText.visibility = View.GONE
        ivImage = findViewById(R.id.iv_image)

        // The intent must carry extras; if it has none, bun is null and getString throws.
        val bun = intent.extras
        val imgUrl = bun.getString("url")
        Logger.e("imgUrl == $imgUrl")

        // Memory and disk caching are both off, so each opening fetches the image anew; the
        // placeholder shows until it arrives.
        Glide.with(this)
                .load(imgUrl)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .placeholder(R.mipmap.new_defaut_head_bg)
                .into(ivImage)

    }


    override fun initWidget() {
        super.initWidget()
        ImmersionBar.with(this).reset().init()
    }

    override fun setOnClickListener() {
        val backLayout = findViewById<View>(R.id.back_layout)
        backLayout.setOnClickListener {
            finish()
        }
        val backImg = findViewById<View>(R.id.iv_back)
        backImg.setOnClickListener {
            finish()
        }
    }
}
