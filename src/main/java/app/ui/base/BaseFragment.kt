/*
 * Base fragment that inflates the subclass layout, records the hosting activity and runs initViews
 * while the view is created. initData then runs once per created view, on the first onStart.
 * onDestroyView clears the flag, so a recreated view is filled again.
 */
package app.ui.base

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import cn.calnolor.move.base.BaseActivity
import kotlin.properties.Delegates

/**
 * fragment 基类
 */
abstract class BaseFragment : Fragment() {

    private var  activityDelegate = Delegates.notNull<BaseActivity>()
    var baseActivity: BaseActivity by activityDelegate


    /**
     * Keeps initData from running again on later onStart calls, such as returning from another
     * activity, while the same view still exists.
     */
    private var started = false


    /**
     * 读取系统状态栏高度
     */
    fun readStatusBarHeight() {
        val resourceId = baseActivity.resources.getIdentifier("status_bar_height", "dimen", "android")
        baseActivity.resources.getDimensionPixelSize(resourceId)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val contentView = inflater.inflate(getLayoutId(), null)
        // The host activity must be a BaseActivity, or this cast throws.
        baseActivity = context as BaseActivity
        // This runs before the view is returned, so requireView() is not yet usable inside
        // initViews. Subclasses should find views through contentView instead.
        initViews()
        return contentView
    }

    override fun onStart() {
        super.onStart()
        if (started) return
        readStatusBarHeight()
        initData()
        started = true
    }

    abstract fun getLayoutId(): Int//绑定布局


    open fun initViews() {}//初始化 基础 UI


    abstract fun initData()//初始化填充数据


    open fun onKey(keyCode: Int, event: KeyEvent?) = false // fragment  监听返回键事件

    override fun onDestroyView() {
        super.onDestroyView()
        // A view made again later (e.g. back from the back stack) is filled by initData again.
        started = false
    }



}
