/*
 * Shows an update offer built from the UpdateInfo passed as the "updateInfo" intent extra.
 * findViewsById binds the two texts and two buttons. initWidget reads the extra into updateInfo
 * and fills the texts. The click handlers use that same updateInfo, either to open its download
 * link or to close the screen.
 */
package com.lorsalin.takingtaxi.activity

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.lorsalin.takingtaxi.R
import com.lorsalin.takingtaxi.vo.UpdateInfo

/**
 * Offers a newer version (the "updateInfo" extra): its number and notes, a link to download it,
 * and "later" unless the update is forced.
 */
class VersionUpdateActivity : BaseActivity() {
    private lateinit var mTvVersion: TextView
    private lateinit var mTvInfo: TextView
    private lateinit var mBtnUpdate: Button
    private lateinit var mBtnCancel: Button
    private lateinit var updateInfo: UpdateInfo

    override fun getRootLayoutId() = R.layout.activity_version_update

    override fun findViewsById() {
        mTvVersion = findViewById(R.id.tv_version)
        mTvInfo = findViewById(R.id.tv_info)
        mBtnUpdate = findViewById(R.id.btn_update)
        mBtnCancel = findViewById(R.id.btn_cancel)
    }

    override fun initWidget() {
        super.initWidget()
        // This is a non-null cast, so if the extra is missing the screen fails here with an
        // exception.
        updateInfo = intent.getSerializableExtra("updateInfo") as UpdateInfo
        mTvVersion.text = "发现新版本 V" + updateInfo.latestVersion
        mTvInfo.text = updateInfo.info
        // Only isForce 1 hides the "later" button; any other value, e.g. 0, leaves it shown.
        if (updateInfo.isForce == 1) {
            mBtnCancel.visibility = View.GONE
        }
    }

    override fun setOnClickListener() {
        mBtnUpdate.setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(updateInfo.downloadURL)))
        }
        mBtnCancel.setOnClickListener { finish() }
    }
}
