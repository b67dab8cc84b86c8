/*
 * A Glide transformation that center-crops an image to the target size and rounds its corners with
 * a radius given in dp.
 */
package cn.calnolor.move.tool

import android.content.res.Resources
import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

/**
 * Crops the image to fill the view and rounds its corners by dp.
 */
class GlideRoundTransform(dp: Int) : BitmapTransformation() {

    /**
     * Converted with the system density: 8 dp on a density-3 screen gives a 24-pixel radius.
     */
    private val radius = (Resources.getSystem().displayMetrics.density * dp).toInt()

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val cropped = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight)
        return TransformationUtils.roundedCorners(pool, cropped, radius)
    }

    /**
     * The cache key is built from the id and the radius, so images rounded with different radii
     * are cached apart; equals and hashCode use the same two values.
     */
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update("$ID$radius".toByteArray(CHARSET))
    }

    override fun equals(other: Any?) = other is GlideRoundTransform && other.radius == radius

    override fun hashCode() = ID.hashCode() + radius

    companion object {
        private const val ID = "cn.calnolor.move.tool.GlideRoundTransform"
    }
}
