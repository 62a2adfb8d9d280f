/*
 * Lists PayMode.Data packages with a price and a check mark, keeping one package selected.
 * Clicking a row clears every selector flag, marks that package, redraws all rows and passes its
 * position to the listener if one is set.
 */
package com.dravonia.shuttle.proxy.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import com.dravonia.shuttle.proxy.R
import com.dravonia.shuttle.proxy.databinding.ItemPackBinding
import com.dravonia.shuttle.proxy.mode.PayMode

class PayAdapter : CommonRvAdapter<PayMode.Data, ItemPackBinding>() {

    override fun bindItem(holder: CommonRvHolder<ItemPackBinding>, position: Int, binding: ItemPackBinding, bean: PayMode.Data) {
        // The selector flag decides both the check icon and the row background.
        if (bean.selector) {
            binding.ivChack.setImageResource(R.mipmap.icon_selecte)
            binding.rlItemPack.background = binding.rlItemPack.context.getDrawable(R.drawable.bg_choose_pack)
        } else {
            binding.ivChack.setImageResource(R.mipmap.icon_unselecte)
            binding.rlItemPack.background =
                binding.rlItemPack.context.getDrawable(R.drawable.bg_un_choose_pack)
        }
        binding.tvTop.text = bean.name
        // Shows the price as money after a "$ " prefix, so a money of 9.99 becomes "$ 9.99".
        binding.tvRight.text = "$ " + bean.money
        holder.itemView.setOnClickListener {
            for (item in items) {
                item.selector = false
            }
            bean.selector = true
            notifyDataSetChanged()
            // The position was captured when this row was bound, so it is the index the row had at
            // that bind.
            itemClickListener?.onItemClick(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonRvHolder<ItemPackBinding> {
        return CommonRvHolder(
            ItemPackBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        )
    }
}
