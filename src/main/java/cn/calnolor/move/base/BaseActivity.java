package cn.calnolor.move.base;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import cn.calnolor.move.tool.ActiivtyStack;

/**
 * Base of every screen: sets the layout from getLayoutId(), then runs initViews() and initData(),
 * and keeps the screen in ActiivtyStack from create to destroy so it can be closed with the rest.
 */
public abstract class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pushed before the layout and the init hooks run, so a screen started from initViews or
        // initData lands above this one in the stack.
        ActiivtyStack.getScreenManager().pushActivity(this);
        setContentView(getLayoutId());
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy, so clearAllActivity never finishes a screen already
        // being torn down.
        ActiivtyStack.getScreenManager().popActivity(this);
        super.onDestroy();
    }

    public abstract int getLayoutId();

    public void initViews() {
    }

    public void initData() {
    }

    public BaseActivity getActivity() {
        return this;
    }
}
