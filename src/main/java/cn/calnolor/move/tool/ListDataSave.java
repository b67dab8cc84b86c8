/*
 * Keeps one list of Bean objects as a single Gson JSON string under one key in a private
 * preferences file. Both setBean overloads replace the whole stored list, the single-bean form
 * with a one-element list. getBean returns a new empty list when nothing is stored, and clearBean
 * wipes the file. Every write uses commit, so it completes before the method returns.
 */
package cn.calnolor.move.tool;

import android.content.Context;
import android.content.SharedPreferences;

import cn.calnolor.move.app.MyApp;
import cn.calnolor.move.bean.Bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class ListDataSave {
    public void clearBean(){
        SharedPreferences preferences = MyApp.Companion.getInstance().getSharedPreferences("SP_PEOPLE_LIST", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // clear removes every key in this preferences file, not just the list key.
        editor.clear().commit();
    }

    public List<Bean> getBean(){
        List<Bean> listTemp = new ArrayList<>();
        SharedPreferences preferences = MyApp.Companion.getInstance().getSharedPreferences("SP_PEOPLE_LIST", Context.MODE_PRIVATE);
        // The empty-string default marks the case where no list has been saved yet.
        String listTempStr = preferences.getString("KEY_PEOPLE_LIST_DATA","");
        List<Bean> list;
        if(listTempStr != ""){
            // The anonymous TypeToken subclass keeps the generic List<Bean> type, so Gson builds
            // Bean elements rather than generic maps.
            list = new Gson().fromJson(listTempStr, new TypeToken<List<Bean>>() {}.getType());
            return list;
        }
        return listTemp;
    }

    public void setBean(List<Bean> list){
        SharedPreferences preferences = MyApp.Companion.getInstance().getSharedPreferences("SP_PEOPLE_LIST", Context.MODE_PRIVATE);
        String listTemp = new Gson().toJson(list);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("KEY_PEOPLE_LIST_DATA",listTemp);
        editor.commit();
    }
    public void setBean(Bean bean){
        SharedPreferences preferences = MyApp.Companion.getInstance().getSharedPreferences("SP_PEOPLE_LIST", Context.MODE_PRIVATE);
        // Saving a single bean replaces any stored list instead of appending to it; saving A then
        // B leaves only [B].
        List<Bean> list = new ArrayList<>();
        list.add(bean);
        String listTemp = new Gson().toJson(list);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("KEY_PEOPLE_LIST_DATA",listTemp);
        editor.commit();
    }
}
