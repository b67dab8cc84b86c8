/*
 * Small package helpers: a check for whether an app is installed, and a store-page launcher that
 * falls back to a toast.
 */
package cn.calnolor.move.tool

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

class OtherTool {

    fun isAppInstalled(context: Context, packageName: String): Boolean {
        return try {
            // Looks the package up by name; an unknown package throws, which counts as not
            // installed.
            context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /** Opens the app's page in the phone's app store. */
    fun launchAppDetail(context: Context, packageName: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
        // Needed when context is not an activity, because starting an activity from outside a task
        // requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // No installed app handles market uris, so a short toast is shown instead.
            SPUtils.toastShort("未找到应用市场")
        }
    }
}
