/*
 * Checks and requests runtime permissions, and sends the user to the app's system settings when a
 * request would no longer be shown. requestPermissions records each permission it asks for through
 * SPUtils.putData, and a stored entry marks that permission as asked before. That record, together
 * with shouldShowRequestPermissionRationale, decides between asking again and showing the settings
 * dialog. checkPermissions only reports whether all given permissions are granted and stores
 * nothing.
 */
package cn.calnolor.move.tool

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.text.TextUtils
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import org.jetbrains.anko.alert

object PermissionsUtils {


    /**
     * Touching outside does not cancel this prompt; the positive button opens app settings and the
     * negative one only closes it.
     */
    private fun showDialog(activity: Activity) {
        val dialog: AlertDialog = activity.alert("请至应用管理中心查看相应权限并允许", "尊敬的用户") {
            positiveButton("前去") {
                showSetting(activity)
            }
            negativeButton("我再想想") {
            }
        }.show()
        dialog.setCanceledOnTouchOutside(false)
    }

    /**
     * 检查所有权限是否授权
     */
    fun checkPermissions(activity: Activity, vararg stringList: String): Boolean {
        // Empty input leaves the list empty, so zero permissions count as all granted.
        val deniedPermission = java.util.ArrayList<String>()
        for (permission in stringList) {
            if (ContextCompat.checkSelfPermission(
                    activity,
                    permission
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                deniedPermission.add(permission)
            }
        }
        return deniedPermission.isEmpty()
    }


    /**
     * 请求权限
     */
    fun requestPermissions(
        activity: Activity,
        requestCode: Int,
        vararg otherArray: String
    ): Boolean {
        // others keeps only the permissions still denied, in call order; duplicates in the
        // arguments stay duplicated.
        val others = java.util.ArrayList<String>()
        for (permission in otherArray) {
            val denied = ContextCompat.checkSelfPermission(
                activity,
                permission
            ) != PackageManager.PERMISSION_GRANTED
            if (denied) {
                others.add(permission)
            }
        }
        if (others.isEmpty()) {
            // true means nothing needs asking; every other path returns false whether a request or
            // the dialog was started, and a request's result comes later through the activity's
            // permission callback.
            return true
        }


        // The loop stops at the first denied permission that was asked before; the checks inside
        // then cover every entry in others, not just s.
        for (s in others) {
            if (!TextUtils.isEmpty(SPUtils.getData(s, "", "1231"))) {
                var denied = false
                for (permission in others) {
                    // A permission never asked for has no rationale either; only one refused
                    // before and no longer asked by the system sends the user to the settings.
                    denied = !TextUtils.isEmpty(SPUtils.getData(permission, "", "1231")) &&
                        !ActivityCompat.shouldShowRequestPermissionRationale(
                        activity,
                        permission
                    )
                    if (denied) {
                        break
                    }
                }
                // Example: CAMERA asked earlier and now without rationale makes denied true, so
                // the settings dialog is shown and nothing is requested, even if other permissions
                // in the list are new.
                if (denied) {
                    showDialog(activity)
                }

                if (!denied) {
                    ActivityCompat.requestPermissions(
                        activity,
                        others.toTypedArray(),
                        requestCode
                    )
                    for (permission in others) {
                        SPUtils.putData(permission, permission, "1231")
                    }
                }

                return false
            }
        }
        // Reached only when no denied permission has a stored record: all are requested at once,
        // and each is then recorded as asked.
        ActivityCompat.requestPermissions(activity, others.toTypedArray(), requestCode);
        for (s in others) {
            SPUtils.putData(s, s, "1231")
        }

        return false
    }

    fun showSetting(activity: Activity) {
        val intent = Intent()
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Both branches open the details screen for this package, and the intent carries
        // FLAG_ACTIVITY_NEW_TASK in either case.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
            intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
            intent.data = Uri.fromParts("package", activity.packageName, null)
        } else if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.FROYO) {
            intent.action = Intent.ACTION_VIEW
            intent.setClassName(
                "com.android.settings",
                "com.android.settings.InstalledAppDetails"
            )
            intent.putExtra("com.android.settings.ApplicationPkgName", activity.packageName)
        }
        activity.startActivity(intent)
    }
}
