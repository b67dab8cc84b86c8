/*
 * Extension functions on TextView that set plain colored text, a right-side drawable, a formatted
 * resource string, a strike-through flag, or append styled pieces of text. Each span helper wraps
 * one string in a SpannableString whose span covers its whole length and appends it to the current
 * text, so calls in sequence build one line piece by piece. The clickable helpers also install
 * LinkMovementMethod, because ClickableSpan gets no touches without it.
 */
package cn.calnolor.move.tool

import android.graphics.Color
import android.graphics.Paint
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView

/**
 * Color.parseColor throws IllegalArgumentException for an unknown color string; the view is
 * returned so calls can be chained.
 */
fun TextView.setColorString(str: String, strColor: String = "#000000"): TextView {
    val color = Color.parseColor(strColor)
    setText(str)
    setTextColor(color)
    return this
}

/**
 * 设置右侧图标，传 0 时清除
 */
fun TextView.setDrawableRight(resId: Int) {
    // Zero clears all four compound drawables, not only the right one.
    if (resId == 0) {
        setCompoundDrawables(null, null, null, null)
        return
    }
    val drawable = context.resources.getDrawable(resId)
    // setCompoundDrawables draws with the drawable's current bounds, so they are set to its
    // minimum size first; without this the icon has no size.
    drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
    setCompoundDrawables(null, null, drawable, null)

}


fun TextView.setFormatString(resId: Int, str: String) {
    // The resource string needs a format specifier such as %s to receive str.
    text = String.format(context.resources.getString(resId), str)
}


/**
 * 设置删除线
 */
fun TextView.setPaintLine() {
    paint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG) //删除线
}

/**
 * TextView 变色的点击、简化
 */

fun TextView.setSpannableString(
    str: String,
    strColor: String = "#000000",
    click: () -> Unit
) {
    // Stops when the current text already contains str, so a repeated call does not append the
    // same link twice.
    if (text.contains(str)) {
        return
    }
    val spannable = SpannableString(str)
    val clickableSpan: ClickableSpan = object : ClickableSpan() {
        // Draws the link in the given color with no underline.
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = Color.parseColor(strColor)
            ds.isUnderlineText = false
        }

        override fun onClick(widget: View) {
            click.invoke()
        }
    }
    spannable.setSpan(clickableSpan, 0, spannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    append(spannable)
    movementMethod = LinkMovementMethod.getInstance() //不设置没有点击事件
}

/**
 * Same as the clickable setSpannableString, but with no contains check, so every call appends
 * another copy.
 */
fun TextView.setSpannableString2(
    str: String,
    strColor: String = "#000000",
    click: () -> Unit
) {
    val spannable = SpannableString(str)
    val clickableSpan: ClickableSpan = object : ClickableSpan() {
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = Color.parseColor(strColor)
            ds.isUnderlineText = false
        }

        override fun onClick(widget: View) {
            click.invoke()
        }
    }
    spannable.setSpan(clickableSpan, 0, spannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    append(spannable)
    movementMethod = LinkMovementMethod.getInstance() //不设置没有点击事件
}

/**
 * 条件不同 设定不同的字号大小
 */
fun TextView.setTextSizeDifferent(size: Int, str: String): TextView {
    // Converts size from sp to pixels with rounding: scaledDensity 2.0 and size 14 give 28 + 0.5 =
    // 28.5, which becomes 28.
    val textSize = (context.resources.displayMetrics.scaledDensity * size + 0.5f).toInt()
    val sizeSpan = SpannableString(str)
    //对指定的文字设置
    sizeSpan.setSpan(
        AbsoluteSizeSpan(textSize),
        0,
        str.length,
        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
    )
    append(sizeSpan)
    return this
}

/**
 * TextView 局部变色的、简化
 */
fun TextView.setSpannableString(str: String, strColor: String = "#000000"): TextView {
    // Same duplicate guard as the clickable version.
    if (text.contains(str)) {
        return this
    }
    val spannable = SpannableString(str)
    // Applies color only and handles no clicks.
    val clickableSpan = ForegroundColorSpan(Color.parseColor(strColor)) //设置颜色
    spannable.setSpan(clickableSpan, 0, spannable.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
    append(spannable)
    movementMethod = LinkMovementMethod.getInstance()
    return this
}
