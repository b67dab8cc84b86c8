/*
 * Extension helpers that load images into views, mostly through Glide, plus the file and bitmap
 * conversions they share. Most loaders take a string that may be a resource id written in digits,
 * a URL or a file path. isNumeric picks the branch, and a numeric string is passed to Glide or
 * setBackgroundResource as an Int resource id. Each Glide loader uses MyApp.instance unless a
 * context is given, so the request follows that context's lifecycle. fileToimage decodes a path
 * for loadMainBgImage, and imageToFile compresses a bitmap to JPEG, writes it to external storage
 * and returns the path.
 */
package cn.calnolor.move.tool

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.Environment
import android.view.View
import android.widget.ImageView

import cn.calnolor.move.app.MyApp

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import cn.calnolor.move.R

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * Loads url with Glide's defaults; no placeholder, error image or crop is set here.
 */
fun ImageView.loadDefaultImage(url: String, context: Context = MyApp.instance) {
    Glide.with(context).load(url).into(this)
}

/**
 * 加载图片
 * @param url String
 * @param errorId Int
 * @param context Context
 */
fun ImageView.loadDefaultImage(url: String, errorId: Int, context: Context = MyApp.instance) {
    // errorId is shown both while loading and on failure, and DiskCacheStrategy.ALL keeps both the
    // source and the transformed result on disk.
    val requestOptions: RequestOptions = RequestOptions()
        .centerCrop()
        .placeholder(errorId)
        .error(errorId)
        .diskCacheStrategy(DiskCacheStrategy.ALL)
    Glide.with(context).load(url).apply(requestOptions).into(this)
}

fun ImageView.loadDefaultImage(resId: Int, context: Context = MyApp.instance) {
    Glide.with(context).load(resId).into(this)
}

fun ImageView.loadGIFImage(url: String, context: Context = MyApp.instance) {
    Glide.with(context).asGif().load(url).into(this)
}

/**
 * 加载图片 圆形图片
 * @param url String?
 * @param context Context
 * @param errorId Int
 */
fun ImageView.loadCircleImage2(
    url: String?,
    context: Context = MyApp.instance,
    errorId: Int = R.mipmap.ic_head_default
) {
    // Here errorId only sets the placeholder, and a failed load always shows ic_head_default;
    // circleCrop after centerCrop gives a round image.
    val options: RequestOptions =
        RequestOptions()
            .centerCrop()
            .circleCrop()
            .placeholder(errorId)
            .error(R.mipmap.ic_head_default)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
    // There are three cases: null or empty loads the default head, digits such as "123" are loaded
    // as a resource id, and anything else is loaded as a URL or path.
    if (url.isNullOrEmpty()) {
        Glide.with(context)
            .load(R.mipmap.ic_head_default)
            .apply(options)
            .into(this)
    }else if(url.isNumeric()){
        Glide.with(context)
            .load(url.toInt())
            .apply(options)
            .into(this)
    } else {
        Glide.with(context)
            .load(url)
            .apply(options)
            .into(this)
    }
}

/**
 * 加载图片 圆形图片
 * @param url String?
 * @param context Context
 * @param errorId Int
 */
fun ImageView.loadCircleImage(
    url: String?,
    context: Context = MyApp.instance,
    errorId: Int = R.mipmap.ic_img_placeholder
) {
    // A failed load shows plain white, not errorId.
    val requestOptions: RequestOptions = RequestOptions()
        .centerCrop()
        .circleCrop()
        .placeholder(errorId)
        .error(R.color.white)
        .diskCacheStrategy(DiskCacheStrategy.ALL)
    // With no url the placeholder resource itself is loaded, so the view shows errorId through the
    // same circle crop.
    if (url.isNullOrEmpty()) {
        Glide.with(context)
            .load(errorId)
            .apply(requestOptions)
            .into(this)
    }else {
        Glide.with(context)
            .load(url)
            .apply(requestOptions)
            .into(this)
    }
}

/**
 * 加载主背景
 * @receiver View
 * @param url String 资源id或文件路径
 * @param context Context
 */
fun View.loadMainBgImage(url: String, context: Context = MyApp.instance) {
    // Digits are taken as a drawable resource id; anything else is decoded from disk by
    // fileToimage on the calling thread.
    if(url.isNumeric()){
        this.setBackgroundResource(url.toInt())
    }else{
        val file=File(url)
        val bitmap= file.fileToimage()
        this.background = BitmapDrawable(bitmap)
    }

}
/**
 * Uses the same string rule as loadMainBgImage, but the image goes into the ImageView content
 * through Glide instead of the view background.
 */
fun ImageView.loadMainBgImage2(url:String,  context: Context = MyApp.instance) {
    if(url.isNumeric()){
        Glide.with(context)
            .load(url.toInt())
            .into(this)
    }else{
        Glide.with(context)
            .load(url)
            .into(this)
    }



}

/**
 * 加载图片 圆角图片
 * @receiver ImageView
 * @param path String
 * @param radius Int
 * @param context Context
 * @param errorId Int
 */
fun ImageView.loadRoundCornerImage2(
    path: String,
    radius: Int = 6,
    context: Context = MyApp.instance,
    errorId: Int = R.mipmap.ic_img_placeholder
) {
    val options: RequestOptions = RequestOptions().centerCrop()
        .placeholder(R.color.white)
        .error(R.color.white)
        .diskCacheStrategy(DiskCacheStrategy.ALL)
    // Only the GlideRoundTransform with radius is applied, and path is always loaded as a string,
    // even when it is all digits.
    Glide.with(context)
        .load(path)
        .apply(RequestOptions.bitmapTransform(GlideRoundTransform(radius)))
        .into(this)
}
fun ImageView.loadRoundCornerImage(
    path: String,
    radius: Int = 6,
    context: Context = MyApp.instance,
    errorId: Int = R.mipmap.ic_img_placeholder
) {
    val options: RequestOptions = RequestOptions().centerCrop()
        .placeholder(R.color.white)
        .error(R.color.white)
        .diskCacheStrategy(DiskCacheStrategy.ALL)
    // Unlike loadRoundCornerImage2, digits are loaded as a resource id; both branches apply only
    // the radius transform.
    if(path.isNumeric()){
        Glide.with(context)
            .load(path.toInt())
            .apply(RequestOptions.bitmapTransform(GlideRoundTransform(radius)))
            .into(this)
    }else{
        Glide.with(context)
            .load(path)
            .apply(RequestOptions.bitmapTransform(GlideRoundTransform(radius)))
            .into(this)
    }

}
/**
 * 加载图片 圆形图片
 * @param bitmap Bitmap?
 * @param context Context
 * @param errorId Int
 */
fun ImageView.loadCircleImage(
    bitmap: Bitmap?,
    context: Context = MyApp.instance,
    errorId: Int = R.mipmap.ic_circle_placeholder
) {
    val options: RequestOptions =
        RequestOptions()
            .centerCrop()
            .circleCrop()
            .placeholder(errorId)
            .error(R.color.white)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
    // A null bitmap loads ic_img_placeholder, while the placeholder shown before that is errorId.
    if (bitmap == null) {
        Glide.with(context)
            .load(R.mipmap.ic_img_placeholder)
            .apply(options)
            .into(this)
    }else {
        Glide.with(context)
            .load(bitmap)
            .apply(options)
            .into(this)
    }
}
fun File.fileToimage(): Bitmap? {
    try {
        // decodeFile gives null when the file can't be decoded, and the catch turns thrown
        // exceptions into null as well, so callers get null in both cases.
        return BitmapFactory.decodeFile(path)
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return null
}
/*
* Bitmap 转file 压缩图片200
* */
fun Bitmap.imageToFile(activity:Context): String? {
    // Quality starts at 90 and drops by 10 while the JPEG is over 200 KB. Because of integer
    // division, 205,823 bytes counts as 200 and stops the loop. If the image is still too big at
    // 10, one more pass runs at 0, and then the loop ends whatever the size.
    var options = 90
    val baos = ByteArrayOutputStream()
    compress(Bitmap.CompressFormat.JPEG, options, baos)
    // 质量不能低于0
    while (baos.toByteArray().size / 1024 > 200 && options >= 10) {
        baos.reset()
        options -= 10
        compress(Bitmap.CompressFormat.JPEG, options, baos)
    }
    // The name is the current time in milliseconds, so two calls in the same millisecond write the
    // same file.
    val fileName = System.currentTimeMillis().toString()
    // Below Android 11 the file goes in the shared external storage root; on Android 11 and later
    // it goes in the app's own pictures folder.
    var file = File(Environment.getExternalStorageDirectory(), "/" + fileName + ".jpg")
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        file = File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "/" + fileName + ".jpg")
    }
    try {

        val fos = FileOutputStream(file)
        // use closes the stream even when write or flush throws.
        fos.use {
            fos.write(baos.toByteArray())
            fos.flush()
        }
    } catch (e: FileNotFoundException) {
        e.printStackTrace()
        return null
    } catch (e: IOException) {
        e.printStackTrace()
        return null
    }
    // A failed write returns null above, so a path returned here names the written file.
    return file.absolutePath
}
/**
 * The pattern needs at least one digit, so "" is not numeric and never reaches toInt().
 */
fun String.isNumeric(): Boolean {
    // matches needs the whole string to be digits: "42" passes, while "-42", "4.2" and "42a" do
    // not.
    val pattern = "[0-9]+"
    val compiledPattern: Pattern = Pattern.compile(pattern)
    val matcher: Matcher = compiledPattern.matcher(this)
    return matcher.matches()
}
