package cn.calnolor.move.tool

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import cn.calnolor.move.app.MyApp

class SPUtils {
    companion object {
        /**
         * @param name 保存的变量名、
         * @param value 保存的变量值
         * 默认存储 {MyApp.instance.packageName} 实例 ，覆盖其他SP 示例 可以传入 key强行覆盖
         */
        fun <T> putData(name: String, value: T, key: String = MyApp.instance.packageName) {
            //实例化SharedPreferences对象（参数1：存储文件名称，参数2：存储文件的读写方式）
            val mSharedPreferences =
                MyApp.instance.getSharedPreferences(key, Context.MODE_PRIVATE)
            val mEditor = mSharedPreferences.edit()
            // Only Boolean, Float, Long, Int and String are stored; any other type is silently
            // skipped. commit() writes synchronously on the calling thread.
            when (value) {
                is Boolean -> mEditor.putBoolean(name, value).commit()
                is Float -> mEditor.putFloat(name, value).commit()
                is Long -> mEditor.putLong(name, value).commit()
                is Int -> mEditor.putInt(name, value).commit()
                is String -> mEditor.putString(name, value).commit()
            }
        }

        /**
         * Removes every entry in the named file, the package-named one by default.
         */
        fun clearData(key: String = MyApp.instance.packageName) {
            //实例化SharedPreferences对象（参数1：存储文件名称，参数2：存储文件的读写方式）
            val mSharedPreferences =
                MyApp.instance.getSharedPreferences(key, Context.MODE_PRIVATE)
            mSharedPreferences.edit().clear().commit()
        }

        /**
         * @param name 获取变量名字
         * @param defaultValue 获取到值 如果获取不到 给出默认值 为初始类型
         * 默认存储 {MyApp.instance.packageName} 实例 ，覆盖其他SP 示例 可以传入 key强行替换
         */
        @Suppress("UNCHECKED_CAST")
        fun <T> getData(name: String, defaultValue: T, key: String = MyApp.instance.packageName): T {
            //实例化SharedPreferences对象（参数1：存储文件名称，参数2：存储文件的读写方式)
            val mSharedPreferences =
                MyApp.instance.getSharedPreferences(key, Context.MODE_PRIVATE)
            // The type of the default value picks the getter, so the stored value must match it; e.g.
            // getData("n", 1) on a stored Long throws ClassCastException.
            return when (defaultValue) {
                is Boolean -> mSharedPreferences.getBoolean(name, defaultValue) as T
                is Float -> mSharedPreferences.getFloat(name, defaultValue) as T
                is Long -> mSharedPreferences.getLong(name, defaultValue) as T
                is Int -> mSharedPreferences.getInt(name, defaultValue) as T
                is String -> mSharedPreferences.getString(name, defaultValue) as T
                else -> null as T
            }
        }

        /**
         * @param constant 输出内容
         * @param tag 输出标签
         */
        fun logE(constant: String, tag: String = "121345") {
            Log.e(tag, constant)
        }

        fun toastLongCenter(constant: String) {
            // Posting to the main looper lets the toast helpers be called from any thread.
            Handler(Looper.getMainLooper()).post(ToastLongCenterRunnable(constant))
        }

        fun toastLong(constant: String) {
            Handler(Looper.getMainLooper()).post(ToastLongRunnable(constant))
        }

        fun toastShort(constant: String) {
            Handler(Looper.getMainLooper()).post(ToastShortRunnable(constant))
        }

        fun toastShortCenter2(constant: String) {
            Handler(Looper.getMainLooper()).post(ToastShortCenterRunnable(constant))
        }
    }
}
