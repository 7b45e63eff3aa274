/*
 * Frees Glide's in-memory image cache for the given context when run.
 */
package com.lorsalin.takingtaxi.activity

import android.content.Context

import com.bumptech.glide.Glide

/**
 * 清理图片内存缓存
 */
class ClearMemoryRunnable(private val context:Context):Runnable{

    override fun run() {
        Glide.get(context).clearMemory()
    }

}
