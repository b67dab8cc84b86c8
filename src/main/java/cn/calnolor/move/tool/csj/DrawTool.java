/*
 * Resets the stored callback status to 0, keyed by the app's package name, and then opens
 * DrawVideoActivity from the given activity.
 */
package cn.calnolor.move.tool.csj;

import android.app.Activity;
import android.content.Intent;

import cn.calnolor.move.app.MyApp;
import cn.calnolor.move.tool.SPUtils;
import cn.calnolor.move.view.DrawVideoActivity;

public class DrawTool {

    public static void startDraw(Activity ac){
        SPUtils.Companion.putData("callback_status",0,MyApp.Companion.getInstance().getPackageName());
        Intent i =new Intent(ac, DrawVideoActivity.class);
        ac.startActivity(i);
    }


}
