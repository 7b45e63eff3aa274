/*
 * Wraps android.util.Log behind a level threshold and appends lines to files under the cache log
 * path. With the enum order OFF < ERROR < WARN < DEBUG < INFO, each method logs only when level is
 * at or above its threshold, so the default INFO lets everything through. writeLog and
 * writeGameLog share one FileWriter and prefix full lines with the time and the caller's class,
 * method and line, taken from the stack.
 */
package com.lorsalin.takingtaxi.utils

import android.util.Log
import java.io.File
import java.io.FileWriter
import java.io.IOException

object Logger {
    private val SYS_TAG = "deyun"
    // 调用者所在的栈帧下标
    private val LOG_LEVEL = 3
    enum class LogLevel{ OFF,ERROR,WARN,DEBUG,INFO }
    private var level = LogLevel.INFO
    private var writer: FileWriter? = null
    private var writerFile: File? = null
    /**
     * Resolved once on first use and then reused for every later write.
     */
    private val path: String by lazy { CacheDirectoryManager.getInstance().getNormalLogPath() }
    internal var time = ""
    var gameId: String = ""
    //获取等级名称
    fun getStringValues():Array<String> = Array(LogLevel.values().size,{LogLevel.values()[it].toString()})
    //修改等级
    fun setLogLevel(newLevel: LogLevel) { level = newLevel; w("Log", "change log level: $newLevel") }
    /**
     * Example: after setLogLevel(WARN), w and the two- and three-argument e still print, while v,
     * i, d and the one-argument e, which checks DEBUG, stay silent.
     */
    fun v(strTag:String,strInfo:String){ if(level >= LogLevel.INFO) Log.v(strTag,strInfo)}
    fun i(strTag:String,strInfo:String){ if(level >= LogLevel.INFO) v(strTag,strInfo)}
    fun d(strTag:String,strInfo:String){ if(level >= LogLevel.DEBUG) Log.d(strTag,strInfo)}
    fun d(strInfo:String){ if(level >= LogLevel.DEBUG) Log.d(SYS_TAG,strInfo)}
    fun e(strInfo:String) {if (level >= LogLevel.DEBUG) Log.e(SYS_TAG,strInfo)}
    fun w(strTag:String,strInfo:String){ if(level >= LogLevel.WARN) Log.w(strTag,strInfo)}
    fun e(strTag:String,strInfo:String){ if(level >= LogLevel.ERROR) Log.e(strTag,strInfo)}
    fun e(strTag:String,strInfo:String,tr:Throwable){ if(level >= LogLevel.ERROR) Log.e(strTag,strInfo,tr)}

    fun writeLog(log: String, newLine: Boolean = true) {
        if (!FileUtils.isFileExist(CacheDirectoryManager.getInstance().getNormalLogPath())) {
            e("Logger","writeLogToFile not ready")
            return
        }
        var file = File(path)
        if (!file.exists()) {
            e("Logger","directory isCreate:${file.mkdir()}")
        }
        time = TimeUtils.getCurrentTimeInString()
        file = File(path + File.separator + Constants.APP_LOG)
        e("Logger","temeFile" + file)
        try {
            // The open writer is reused while writes go to the same file; a write to another file,
            // from either method or with another gameId, closes it and opens that file.
            if (writer == null || writerFile != file) {
                writer?.close()
                writer = FileWriter(file, true)
                writerFile = file
            }
            if (newLine) {
                // The prefix reads like time + "Foo.bar()" + "42行" followed by a tab. With newLine
                // false, log is appended raw with no prefix or newline, continuing the previous
                // line.
                writer!!.write(time + getClassName() + getMethodName() + getLineNumber() + "\t")
            }
            writer!!.write(log)
            if (newLine) {
                writer?.write("\n")
            }
            writer!!.flush()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    fun writeGameLog(gameId: String, log: String,newline: Boolean = true) {
        d("PRETTYLOGGER",log)
        if (!FileUtils.isFileExist(CacheDirectoryManager.getInstance().getNormalLogPath())) {
            e("Logger","writeLogToFile not ready")
            return
        }
        var file = File(path)
        if (!file.exists()) {
            e("Logger","directory isCreate:${file.mkdir()}")
        }
        time = TimeUtils.getCurrentTimeInString()
        // gameId is used directly as the file name, in the same directory as log.txt.
        file = File(path + File.separator + gameId)
        e("Logger","temeFile" + file)
        try {
            if (writer == null || writerFile != file) {
                writer?.close()
                writer = FileWriter(file, true)
                writerFile = file
            }
            if (newline) {
                writer!!.write(time + getClassName() + getMethodName() + getLineNumber() + "\t")
            }
            writer!!.write(log)
            if (newline) {
                writer?.write("\n")
            }
            writer!!.flush()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
    fun getLineNumber(): String {
        // Index 3 is counted from this getter's own frame at 0, so the result depends on how many
        // frames sit between the caller and this call. Calling it from another depth reports a
        // different frame.
        val element = Throwable().stackTrace[LOG_LEVEL]
        return element.lineNumber.toString() +"行"
    }
    fun getFileName(): String {
        val element = Throwable().stackTrace[LOG_LEVEL]
        return element.fileName
    }
    fun getClassName(): String {
        val element = Throwable().stackTrace[LOG_LEVEL]
        return element.className + "."
    }
    fun getMethodName(): String {
        val element = Throwable().stackTrace[LOG_LEVEL]
        return element.methodName + "()"
    }
}
