/*
 * Lists XianLu lines, each with a selection mark, a free badge and a signal icon chosen from its
 * netType. Tapping a row makes it the only selected line and reports its position to the click
 * listener. pingAll copies every line's ping into netType on a worker pool, waits for the pool,
 * then redraws the list on the main thread.
 */
package com.dravonia.shuttle.proxy.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import com.dravonia.shuttle.proxy.R
import com.dravonia.shuttle.proxy.VpnApp
import com.dravonia.shuttle.proxy.databinding.ItemLineBinding
import com.dravonia.shuttle.proxy.mode.XianLu
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class LineAdapter : CommonRvAdapter<XianLu, ItemLineBinding>() {
    override fun bindItem(
        holder: CommonRvHolder<ItemLineBinding>,
        position: Int,
        binding: ItemLineBinding,
        bean: XianLu,
    ) {
        binding.tvName.text = bean.title

        // Clears every selector flag first so exactly one line stays selected, then redraws all
        // rows.
        holder.itemView.setOnClickListener {
            for (xianLu in items) {
                xianLu.selector = false
            }
            items[position].selector = true
            notifyDataSetChanged()
            itemClickListener!!.onItemClick(position)
        }
        if (bean.selector) {
            binding.ivSelect.setImageResource(R.mipmap.icon_select)
            binding.tvName.setTextColor(VpnApp.context.resources.getColor(R.color.primary_green))
        } else {
            binding.ivSelect.setImageResource(R.mipmap.icon_unselect)
            binding.tvName.setTextColor(VpnApp.context.resources.getColor(R.color.text_color_1))
        }

        // An is_free value of 1 shows the badge, while INVISIBLE keeps its space so the row layout
        // does not shift.
        if (bean.is_free == 1) {
            binding.ivFree.visibility = View.VISIBLE
        } else {
            binding.ivFree.visibility = View.INVISIBLE
        }

        // keep the signal icon animating until a ping result is known
        val rotateAnimation =
            AnimationUtils.loadAnimation(VpnApp.context, R.anim.signal_animate)
        rotateAnimation.interpolator = LinearInterpolator()
        binding.ivRight.startAnimation(rotateAnimation)

        // A netType of -1 keeps the animated none icon. Otherwise 150 or below shows icon_gead,
        // above 150 and below 250 shows icon_ok, and 250 or more shows icon_sorce, each stopping
        // the animation. For example, 180 falls in the middle band and gets icon_ok.
        val netType = bean.netType
        if (netType == -1f) {
            binding.ivRight.setImageResource(R.mipmap.icon_none)
        } else if (netType <= 150f && netType != -1f) {
            binding.ivRight.setImageResource(R.mipmap.icon_gead)
            binding.ivRight.clearAnimation()
            rotateAnimation.cancel()
        } else if (netType > 150 && netType < 250) {
            binding.ivRight.setImageResource(R.mipmap.icon_ok)
            rotateAnimation.cancel()
            binding.ivRight.clearAnimation()
        } else if (netType >= 250) {
            binding.ivRight.setImageResource(R.mipmap.icon_sorce)
            rotateAnimation.cancel()
            binding.ivRight.clearAnimation()
        }
    }

    fun pingAll() {
        // Creates a new pool on each call and submits one task per line.
        val service = Executors.newCachedThreadPool()
        for (i in items.indices) {
            if (!service.isShutdown) {
                service.submit(PingTask(items[i]))
            } else {
                service.shutdown()
            }
        }
        // Once every line is measured, the list shows their signal icons
        service.shutdown()
        // Blocks the calling thread for up to ten seconds, so pingAll belongs off the main thread.
        // The redraw is posted back to the main looper because adapter notifications must run
        // there.
        service.awaitTermination(10, TimeUnit.SECONDS)
        VpnApp.applicationHandler.post { notifyDataSetChanged() }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonRvHolder<ItemLineBinding> {
        return CommonRvHolder(
            ItemLineBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        )
    }


    inner class PingTask(private val line: XianLu) : Callable<XianLu> {
        override fun call(): XianLu {
            return measurePing(line)
        }

        /**
         * Sets netType to the line's ping as a float, which bindItem then maps to an icon.
         */
        fun measurePing(line: XianLu): XianLu {
            line.netType = line.ping.toFloat()
            return line
        }
    }
}
