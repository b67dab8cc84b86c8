/*
 * Generic RecyclerView adapter where every row uses the same layoutId. Binding a row hands the row
 * view, its position and its item to initAction. setItems replaces the whole list and asks for a
 * full refresh.
 */
package app.ui.base

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView 的适配器
 */
class ItemAdapter<T>(
        val context: Context,
        private val layoutId: Int,
        private var items: List<T>,
        private val initAction: (view: View, index: Int, item: T) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    fun setItems(itemsData: List<T>) {
        items = itemsData
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    /**
     * The unchecked cast holds because onCreateViewHolder only ever creates ItemHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        (holder as ItemHolder<T>  ).bind(items[position], position)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The parent supplies layout params, but attachToRoot is false because RecyclerView
        // attaches the row itself.
        val view = LayoutInflater.from(context).inflate(layoutId, parent, false)
        return ItemHolder(view, initAction)
    }

    class ItemHolder<T>(itemView: View, private val init: (view: View, index: Int, item: T) -> Unit) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: T, index : Int) {
            init.invoke(itemView, index, item)
        }
    }
}
