/*
 * Draws a fixed-size toggle as a rounded track with a white circular thumb. A click calls toggle,
 * which flips the checked state and invalidates, so onDraw repaints the track colour and thumb
 * side from that state.
 */
package com.dravonia.shuttle.proxy.utils

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

import com.dravonia.shuttle.proxy.R

class CustomSwitch @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
 
    private val paint = Paint()
    private var checked = false
    private val thumbRadius = 25f
    private val switchWidth = 120f
    private val switchHeight = 60f
    /**
     * Equal to half of switchHeight, so both ends of the track are full semicircles.
     */
    private val cornerRadius = 30f
    private val margin = 8f
 
    init {
        paint.isAntiAlias = true
        paint.color = Color.GRAY
 
        setOnClickListener {
            toggle()
        }
    }
 
    fun toggle() {
        checked = !checked
        invalidate()
    }
 
    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: android.graphics.Canvas) {
        super.onDraw(canvas)
 
        // 画背景
        val path = Path()
        path.addRoundRect(0f, 0f, switchWidth, switchHeight, cornerRadius, cornerRadius, Path.Direction.CW)
        paint.color = if (checked) ContextCompat.getColor(context, R.color.purple_theme) else Color.GRAY // 关闭为灰色
        canvas.drawPath(path, paint)
 
        // 画按钮
        val thumbX = if (checked) switchWidth - margin - thumbRadius * 2 else margin
        paint.color = Color.WHITE
        canvas.drawCircle(thumbX + thumbRadius, switchHeight / 2, thumbRadius, paint)
    }
 
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The incoming specs are ignored: the size is always 120 by 60 pixels plus padding, while
        // onDraw draws from 0,0 without any padding offset.
        val widthSpec = switchWidth + paddingLeft + paddingRight
        val heightSpec = switchHeight + paddingTop + paddingBottom
        val width = widthSpec.toInt()
        val height = heightSpec.toInt()
        setMeasuredDimension(width, height)
    }
 
    /**
     * Sets the state directly instead of flipping it; it only redraws and notifies nobody.
     */
    fun setChecked(checked: Boolean) {
        this.checked = checked
        invalidate()
    }
}
