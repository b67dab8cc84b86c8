/*
 * Click listener that passes a click to onLazyClick only when the view is non-null and its
 * clickEnable() check passes.
 */
package cn.calnolor.move.tool

import android.view.View

/**
 * 防抖点击
 **/
interface OnlazyClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        if (v != null) {
            if (v.clickEnable()) {
                //执行点击事件
                onLazyClick(v)

            }
        }
    }

    fun onLazyClick(view: View)
}
