/*
 * Serves as a generic RecyclerView adapter base. Subclasses supply the holder's view binding and
 * bindItem, while this class owns the item list, the row count and an optional click listener.
 * Assigning a new list redraws every row, but editing the list in place sends no notification.
 */
package com.dravonia.shuttle.proxy.adapter

import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import listener.ItemClickListener

abstract class CommonRvAdapter<E, V : ViewBinding> : RecyclerView.Adapter<CommonRvHolder<V>>() {
    open var items: MutableList<E> = arrayListOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    abstract fun bindItem(holder: CommonRvHolder<V>, position: Int, binding: V, bean: E)
    var itemClickListener: ItemClickListener? = null
    override fun onBindViewHolder(holder: CommonRvHolder<V>, position: Int) {
        val binding = holder.binding
        val index = holder.adapterPosition
        // Indexes items by the holder's adapter position, not by the position parameter.
        bindItem(holder, index, binding, items[index])
    }

    fun setOnItemClickListener(itemClickListener: ItemClickListener) {
        this.itemClickListener = itemClickListener
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
