// Stand-in for the outside settings module's SharedPreferencesHelper (not available here): reads and writes the app's default SharedPreferences file.
package com.showame.setting.utils

import android.content.Context
import android.content.SharedPreferences

class SharedPreferencesHelper {
    companion object {
        private fun prefs(context: Context?): SharedPreferences =
                context!!.getSharedPreferences("setting", Context.MODE_PRIVATE)

        fun getInt(context: Context?, key: String, def: Int = 0): Int = prefs(context).getInt(key, def)

        fun getString(context: Context?, key: String, def: String = ""): String = prefs(context).getString(key, def) ?: def

        fun putInt(context: Context?, key: String, value: Int) = prefs(context).edit().putInt(key, value).apply()

        fun putString(context: Context?, key: String, value: String?) = prefs(context).edit().putString(key, value).apply()

        fun clear(context: Context?) = prefs(context).edit().clear().apply()
    }
}
