/*
 * Holds a view binding and uses its root view as the row's itemView.
 */
package com.dravonia.shuttle.proxy.adapter

import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

open class CommonRvHolder<V : ViewBinding>(val binding: V) :
    RecyclerView.ViewHolder(binding.root)
