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
         * @param b 保存的变量值
         * 默认存储 {MyApp.instance.packageName} 实例 ，覆盖其他SP 示例 可以传入 key强行覆盖
         */
        fun <T> putData(name: String, b: T, key: String = MyApp.instance.packageName) {
            //实例化SharedPreferences对象（参数1：存储文件名称，参数2：存储文件的读写方式）
            val mSharedPreferences =
                MyApp.instance.getSharedPreferences(key, Context.MODE_PRIVATE)
            val mEditor = mSharedPreferences.edit()
            // Only Boolean, Float, Long, Int and String are stored; any other type is silently
            // skipped. commit() writes synchronously on the calling thread.
            when (b) {
                is Boolean -> mEditor.putBoolean(name, b).commit()
                is Float -> mEditor.putFloat(name, b).commit()
                is Long -> mEditor.putLong(name, b).commit()
                is Int -> mEditor.putInt(name, b).commit()
                is String -> mEditor.putString(name, b).commit()
            }
        }

        /**
         * Removes every entry in the named file, the package-named one by default.
         */
        fun clearData(k: String = MyApp.instance.packageName) {
            //实例化SharedPreferences对象（参数1：存储文件名称，参数2：存储文件的读写方式）
            val mSharedPreferences =
                MyApp.instance.getSharedPreferences(k, Context.MODE_PRIVATE)
            mSharedPreferences.edit().clear().commit()
        }

        /**
         * @param name 获取变量名字
         * @param b 获取到值 如果获取不到 给出默认值 为初始类型
         * 默认存储 {MyApp.instance.packageName} 实例 ，覆盖其他SP 示例 可以传入 s强行替换
         */
        @Suppress("UNCHECKED_CAST")
        fun <T> getData(name: String, b: T, s: String = MyApp.instance.packageName): T {
            //实例化SharedPreferences对象（参数1：存储文件名称，参数2：存储文件的读写方式)
            val mSharedPreferences =
                MyApp.instance.getSharedPreferences(s, Context.MODE_PRIVATE)
            // The type of the default b picks the getter, so the stored value must match it; e.g.
            // getData("n", 1) on a stored Long throws ClassCastException.
            return when (b) {
                is Boolean -> mSharedPreferences.getBoolean(name, (b as Boolean)) as T
                is Float -> mSharedPreferences.getFloat(name, (b as Float)) as T
                is Long -> mSharedPreferences.getLong(name, (b as Long)) as T
                is Int -> mSharedPreferences.getInt(name, (b as Int)) as T
                is String -> mSharedPreferences.getString(name, (b as String)) as T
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
