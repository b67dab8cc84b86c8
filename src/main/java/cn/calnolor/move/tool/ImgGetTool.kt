/*
 * Starts the camera or the gallery picker for an activity and turns what comes back into a file
 * path. Each entry point first checks camera and storage permissions through PermissionsUtils, and
 * asks for them with request code 2 when any is missing. getCamera either starts the capture
 * activity itself and returns the output uri, or returns the capture intent for the caller to
 * start; getImg likewise either starts a picker or returns its intent. Once the result arrives,
 * retrievePath takes the gallery result intent and the capture intent, which carries EXTRA_OUTPUT,
 * and produces the image path.
 */
package cn.calnolor.move.tool

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.widget.Toast

import androidx.core.content.FileProvider

import java.io.File

/**
 * 拍照、相册选图工具
 */
class ImgGetTool {
    /**
     * 判断文件是否存在
     */
    private fun isFileExists(path: String?): Boolean {
        // Null, empty and paths of missing files all give false; an existing directory gives true.
        return if (path.isNullOrEmpty()) {
            false
        } else {
            val file: File = File(path)
            file.exists()
        }
    }

    /**
     * 拍照
     * @param activity Activity
     * @param requestImgCode Int
     * @return Uri?
     */
    fun getCamera(activity: Activity, requestImgCode: Int): Uri? {
        // When any of the three permissions is missing, the method only asks for them and returns
        // null, so the caller has to call again once they are granted.
        if (!PermissionsUtils.checkPermissions(
                activity,
                android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
            PermissionsUtils.requestPermissions(
                activity, 2,
                android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        } else {
            try {
                val dir = Environment.getExternalStorageDirectory()
                // Below Android 11 the folder sits under the shared external storage root; from
                // Android 11 it is a subfolder of the app's pictures directory.
                var photoPath = dir.path + "/cn.calnolor.move"
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    val stringBuilder = StringBuilder()
                    val file = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                    photoPath = stringBuilder.append(file?.absolutePath).append("/")
                        .append("cn.calnolor.move").toString()
                }
                // The folder is created on the first call and reused on later ones.
                if (!File(photoPath).exists()) {
                    File(photoPath).mkdirs()
                }
                val current = System.currentTimeMillis()
                // The file goes inside the folder made above.
                val f = File(photoPath, "$current.jpg")
                // From API 24 the output is a new empty media-store row, in external storage when
                // it is mounted and in internal storage otherwise, and the file f is not used. On
                // API 23 and lower the output is a plain file uri for f.
                val uri: Uri?
                if (Build.VERSION.SDK_INT > 23) {
                    var contentUri: Uri = MediaStore.Images.Media.INTERNAL_CONTENT_URI
                    if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                        contentUri =
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    }
                    // insert can return null; in that case no camera is started and the method
                    // returns null.
                    uri = activity.contentResolver.insert(contentUri, ContentValues())

                } else {
                    uri = if (Build.VERSION.SDK_INT > 23) {
                        FileProvider.getUriForFile(
                            activity,
                            "cn.calnolor.move.fileprovider",
                            f
                        )
                    } else {
                        Uri.fromFile(f)
                    }
                }
                if (uri != null) {
                    // EXTRA_OUTPUT asks the camera app to write the full image to uri, and the uri
                    // is returned so the caller can find the photo afterwards.
                    val intent = Intent("android.media.action.IMAGE_CAPTURE")
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
                    activity.startActivityForResult(
                        intent,
                        requestImgCode
                    )
                    return uri
                }
            } catch (ex: Exception) {
                // Any exception while making the folder or the row, or while starting the
                // activity, is shown as a short toast, and the method then returns null.
                Toast.makeText(activity, ex.message ?: "", Toast.LENGTH_SHORT).show()
            }
        }
        return null
    }

    /**
     * 从相册获取二进制图片
     * @param activity Activity
     * @param ImgCode Int
     */
    fun getImg(activity: Activity, ImgCode: Int) {
        // The picker is built and started after this check, whether or not the permissions are
        // granted yet.
        if (!PermissionsUtils.checkPermissions(
                activity,
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
            PermissionsUtils.requestPermissions(
                activity, 2,
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        }
        val intent = Intent(Intent.ACTION_PICK)
        // Below API 19 a GET_CONTENT request for any image type is used; from API 19 it is a PICK
        // on the external image collection.
        if (Build.VERSION.SDK_INT < 19) {
            intent.action = Intent.ACTION_GET_CONTENT
            intent.type = "image/*"
        } else {
            intent.action = Intent.ACTION_PICK
            intent.setDataAndType(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*"
            )
        }
        // The chosen image comes back in the result intent's data, which retrievePath reads as
        // reGetImg.
        activity.startActivityForResult(intent, ImgCode)
    }

    /**
     * 返回文件实际路径
     * @param context Context?
     * @param reCamera Intent?
     * @param reGetImg Intent?
     * @return String?
     */
    fun retrievePath(context: Context?, reCamera: Intent?, reGetImg: Intent?): String? {
        // 相册或相机返回地址
        var mCurrentPhotoPath: String? = null
        // 获取相册的原始数据
        if (reGetImg != null) {
            // The gallery result wins when ContentUtil.getPath maps its uri to a file that exists;
            // otherwise the camera result is tried.
            val imgUri: Uri? = reGetImg.data
            mCurrentPhotoPath = if (imgUri != null) {
                ContentUtil.getPath(context, imgUri)
            } else {
                null
            }
            // 判断相册返回的地址文件是否存在，存在则直接返回
            if (isFileExists(mCurrentPhotoPath)) {
                return mCurrentPhotoPath
            }
        }
        // 相机返回地址
        if (reCamera != null) {
            // The output uri is read from reCamera's EXTRA_OUTPUT, so passing the intent built by
            // getCamera(activity) gives back the uri the camera wrote to.
            val outputUri: Uri? = reCamera.getParcelableExtra<Uri>(
                MediaStore.EXTRA_OUTPUT
            )
            if (outputUri != null) {
                val scheme: String? = outputUri.scheme
                // A file uri, as made on API 23 and lower, maps straight to its path.
                if (scheme != null && scheme.startsWith("file")) {
                    mCurrentPhotoPath = outputUri.path
                }
                // A content uri gives the path of its "content7.0" extra, or else the path the
                // media store keeps for it (getCamera inserts a media-store row and no such extra).
                if (scheme != null && scheme.startsWith("content")) {
                    val uriExtra: Uri? = reCamera.getParcelableExtra<Uri>(
                        "content7.0"
                    )
                    if (uriExtra != null) {
                        mCurrentPhotoPath = uriExtra.path
                    } else {
                        mCurrentPhotoPath = ContentUtil.getPath(context, outputUri)
                    }
                }
            }
            if (!TextUtils.isEmpty(mCurrentPhotoPath)) {
                val file = File(mCurrentPhotoPath)
                if (file.exists()) {
                    file.isFile
                }
            }
        }
        // With both intents null, or no usable uri in either, the result is null. If the camera
        // branch sets nothing, a gallery path that was not found on disk is returned as it is.
        return mCurrentPhotoPath
    }
    /**
     * 从相册获取二进制图片
     * @param activity Activity
     * @return Intent
     */
    fun getImg(activity: Activity): Intent {
        // Does the same check and builds the same intent as getImg(activity, ImgCode), but the
        // intent is returned for the caller to start.
        if (!PermissionsUtils.checkPermissions(
                activity,
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
            PermissionsUtils.requestPermissions(
                activity, 2,
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        }
        val intent = Intent(Intent.ACTION_PICK)
        if (Build.VERSION.SDK_INT < 19) {
            intent.action = Intent.ACTION_GET_CONTENT
            intent.type = "image/*"
        } else {
            intent.action = Intent.ACTION_PICK
            intent.setDataAndType(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*"
            )
        }
        return intent
    }

    /**
     * 拍照
     * @param activity Activity
     * @return Intent?
     */
    fun getCamera(activity: Activity): Intent? {
        // Uses the same permission rule, folder and output uri as getCamera(activity,
        // requestImgCode), but starts nothing. It returns the capture intent, or null when
        // permissions are missing, the uri is null or an exception was toasted.
        if (!PermissionsUtils.checkPermissions(
                activity,
                android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
            PermissionsUtils.requestPermissions(
                activity, 2,
                android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        } else {
            try {
                val dir = Environment.getExternalStorageDirectory()
                var photoPath = dir.path + "/cn.calnolor.move"
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    val stringBuilder = StringBuilder()
                    val file = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                    photoPath = stringBuilder.append(file?.absolutePath).append("/")
                        .append("cn.calnolor.move").toString()
                }
                if (!File(photoPath).exists()) {
                    File(photoPath).mkdirs()
                }
                val current = System.currentTimeMillis()
                val f = File(photoPath, "$current.jpg")
                val uri: Uri?
                if (Build.VERSION.SDK_INT > 23) {
                    var contentUri: Uri = MediaStore.Images.Media.INTERNAL_CONTENT_URI
                    if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                        contentUri =
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    }
                    uri = activity.contentResolver.insert(contentUri, ContentValues())

                } else {
                    uri = if (Build.VERSION.SDK_INT > 23) {
                        FileProvider.getUriForFile(
                            activity,
                            "cn.calnolor.move.fileprovider",
                            f
                        )
                    } else {
                        Uri.fromFile(f)
                    }
                }
                if (uri != null) {
                    val intent = Intent("android.media.action.IMAGE_CAPTURE")
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
                    // retrievePath reads the output uri back from this intent's EXTRA_OUTPUT, so
                    // the caller should keep it.
                    return intent

                }
            } catch (ex: Exception) {
                Toast.makeText(activity, ex.message ?: "", Toast.LENGTH_SHORT).show()
            }
        }
        return null
    }
}
