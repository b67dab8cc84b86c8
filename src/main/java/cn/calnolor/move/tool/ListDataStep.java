/*
 * Stores each Bean as its own JSON entry in a separate preferences file, keyed by the bean's msg
 * value. Beans with different msg values exist side by side, while saving a second bean with the
 * same msg overwrites the first. getBean looks one up by that key and falls back to a newly built
 * Bean when nothing is stored.
 */
package cn.calnolor.move.tool;

import android.content.Context;
import android.content.SharedPreferences;

import cn.calnolor.move.app.MyApp;
import cn.calnolor.move.bean.Bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class ListDataStep {
    public static void clearBean(){
        SharedPreferences preferences = MyApp.Companion.getInstance().getSharedPreferences("SP_PEOPLE_LIST2", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // This clears every saved bean in the file at once, not a single entry.
        editor.clear().commit();
    }

    public static Bean getBean(String msg){
        Bean temp = new Bean();
        SharedPreferences preferences = MyApp.Companion.getInstance().getSharedPreferences("SP_PEOPLE_LIST2", Context.MODE_PRIVATE);
        String json = preferences.getString(msg,"");
        Bean bean;
        if(json != ""){
            // A plain TypeToken<Bean> is enough here because Bean is not generic.
            bean = new Gson().fromJson(json, new TypeToken<Bean>() {}.getType());
            return bean;
        }
        return temp;
    }

    public static void setBean(Bean bean){
        SharedPreferences preferences = MyApp.Companion.getInstance().getSharedPreferences("SP_PEOPLE_LIST2", Context.MODE_PRIVATE);
        String json = new Gson().toJson(bean);
        SharedPreferences.Editor editor = preferences.edit();
        // The bean's own msg value becomes the lookup key that getBean expects.
        editor.putString(bean.getMsg(),json);
        editor.commit();
    }

}
