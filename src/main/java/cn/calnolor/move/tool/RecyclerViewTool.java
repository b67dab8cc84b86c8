/*
 * Attaches an ItemAdapter to a RecyclerView using a vertical list, a horizontal list or a grid
 * layout. Each method turns off nested scrolling, so the RecyclerView does not pass its scrolling
 * on to an enclosing scrolling parent.
 */
package cn.calnolor.move.tool;

import android.app.Activity;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.base.ItemAdapter;

public class RecyclerViewTool {

    public static void setAdapterRv1(ItemAdapter adapter, Activity context, RecyclerView rv){
        // With only a context, LinearLayoutManager lays items out vertically.
        rv.setLayoutManager(new LinearLayoutManager(context));
        rv.setAdapter(adapter);
        rv.setNestedScrollingEnabled(false);
    }
    public static void setAdapterRv2(ItemAdapter adapter, Activity context, RecyclerView rv){
        // Passing false for reverseLayout makes the first item start at the left edge.
        rv.setLayoutManager(new LinearLayoutManager(context,RecyclerView.HORIZONTAL,false));
        rv.setAdapter(adapter);
        rv.setNestedScrollingEnabled(false);
    }
    public static void setAdapterRv3(ItemAdapter adapter, Activity context, RecyclerView rv,int spanCount){
        // spanCount sets the number of columns in this vertical grid, and GridLayoutManager
        // rejects values below 1.
        rv.setLayoutManager(new GridLayoutManager(context,spanCount));
        rv.setAdapter(adapter);
        rv.setNestedScrollingEnabled(false);
    }
}
