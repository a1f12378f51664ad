/*
 * Wraps the private "app_pref" preferences file in one process-wide instance. init must run before
 * getInstance or instance is read, or the lateinit field throws; BaseApplication.onCreate calls
 * it.
 */
package com.common.module.storage

import android.content.Context
import android.content.SharedPreferences

class AppPref private constructor(context: Context) {
    val sharedPreferences: SharedPreferences = context.getSharedPreferences("app_pref", Context.MODE_PRIVATE)

    fun setValue(key: String, value: Boolean) {
        // apply makes the value readable at once and writes it to disk in the background.
        sharedPreferences.edit().putBoolean(key, value).apply()
    }

    companion object {
        private lateinit var appPref: AppPref

        fun init(context: Context) {
            appPref = AppPref(context.applicationContext)
        }

        @JvmStatic
        fun getInstance(): AppPref = appPref

        val instance: AppPref
            @JvmName("instance") get() = appPref
    }
}
