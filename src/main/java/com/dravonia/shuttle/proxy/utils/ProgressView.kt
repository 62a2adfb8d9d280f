/*
 * Draws a row of evenly spaced dots as a progress bar, colouring a leading share of them by
 * progress percent. On the first draw, dot centres and radii are worked out in dp from the view
 * width and kept; each draw converts them to pixels. Setting progress triggers a redraw from any
 * thread. Colours, radii and spacing come from IndicatorView style attributes read in init.
 */
package com.dravonia.shuttle.proxy.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import com.dravonia.shuttle.proxy.R
import com.dravonia.shuttle.proxy.VpnApp

import kotlin.math.min

/**
 * @name ProgressView
 * @description 带间隔的进度条
 */
class ProgressView @JvmOverloads constructor(private val mContext: Context, attrs: AttributeSet?=null, defStyleAttr: Int =0): View(mContext, attrs, defStyleAttr) {

    var TAG = "ProgressView"

    //需要绘制的圆圈的坐标
    lateinit var radiusAll: Array<IntArray>
    // 画笔（大小不同，颜色不同）
    private val paint = Paint()
    // 当前正在操作的线程
    private val mainThread=Thread.currentThread()
    // 刷新时使用的锁
    private val LOCK = Any()
    // 圆圈间的宽度
    var spacWidth = 60
    // 大圆圈的半径
    var largeRadius = 15
    // 小圆圈的半径
    var smallRadius = 10
    // 绘制圆圈的高度
    private var viewHeight = 0
    // 是否需要初始化
    private var needsInit = true
    // 画笔的颜色
    private val grayColor: Int
    private val progressColor: Int

    // 绘制进度
    var progress = 0
        set(value){
            field=value
            synchronized(LOCK) {
                // invalidate is only allowed on the thread that created the view, so calls from
                // other threads go through postInvalidate.
                if (Thread.currentThread() != mainThread) {
                    postInvalidate()
                } else {
                    invalidate()
                }
            }
        }

    /**
     * 画圆圈
     * @param canvas
     */
    private fun drawCircles(canvas: Canvas) {
        // Layout, including viewHeight, is computed only on the first draw and kept afterwards.
        if (needsInit) {
            // 计算圆圈的坐标和半径
            var finCount = width / DpHelper.dpToPx(spacWidth + largeRadius * 2.toFloat())
            radiusAll = Array(finCount) {
                IntArray(2)
            }
            viewHeight = height
            var tempDpis = 0
            for (i in radiusAll.indices) {
                if (i == 0) {
                    tempDpis = largeRadius + largeRadius
                    radiusAll[i][0] = tempDpis
                } else {
                    // Each centre is the previous one plus 2 * largeRadius + spacWidth, so with
                    // the defaults the centres are 30, 120, 210 dp.
                    tempDpis = radiusAll[i - 1][0] + largeRadius + largeRadius
                    radiusAll[i][0] = tempDpis + spacWidth
                }

                // Indices 2, 5, 8 and so on use the large radius; all others use the small one.
                if (i % 3 == 2) {
                    radiusAll[i][1] = largeRadius
                } else {
                    radiusAll[i][1] = smallRadius
                }
            }
            needsInit = false
        }
        // Integer maths truncates: 7 dots at 50 gives 350 / 100 = 3 coloured dots, and only
        // progress 100 colours every dot.
        var needProgress = radiusAll.size * progress / 100
        // 循环画圆
        for (i in radiusAll.indices) {
            if (i < needProgress) {
                paint.color = progressColor
            } else {
                paint.color = grayColor
            }
            canvas.drawCircle(
                DpHelper.dpToPx(radiusAll[i][0].toFloat()).toFloat(),
                (viewHeight / 2).toFloat(),
                DpHelper.dpToPx(radiusAll[i][1].toFloat()).toFloat(), paint
            )
        }
    }

    /**
     * 测量尺寸
     * @param defaultSize 默认的宽度
     * @param measureSpec 该视图的实际宽度等
     * @return
     */
    private fun measureSize(defaultSize: Int, measureSpec: Int): Int {
        // UNSPECIFIED keeps the default, AT_MOST caps the default at the given size, and EXACTLY
        // takes the given size.
        var result = defaultSize
        val specMode = MeasureSpec.getMode(measureSpec)
        val specSize = MeasureSpec.getSize(measureSpec)
        when (specMode) {
            MeasureSpec.AT_MOST -> result =
                min(defaultSize, specSize)
            MeasureSpec.EXACTLY -> result = specSize
        }
        return result
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        //抗锯齿效果
        paint.isAntiAlias = true

        // 绘制圆圈
        drawCircles(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The size set by super is replaced straight away, with defaults of 100 by 20 pixels.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(
            measureSize(100, widthMeasureSpec),
            measureSize(20, heightMeasureSpec)
        )
    }

    /**
     * px和dp转换
     */
    companion object DpHelper {
        /**
         * Adds 0.5 before truncating so the result rounds to nearest: 90dp at density 2.75 is
         * 247.5, which becomes 248. Density comes from the application context.
         */
        fun dpToPx(dp: Float): Int {
            val scale: Float = VpnApp.context.resources.displayMetrics.density
            return (dp * scale + 0.5f).toInt()
        }
    }

    /**
     * Runs after the property initializers above, so the fallbacks are 15, 10 and 60 for radii and
     * spacing, with gray and red for the colours.
     */
    init {
        // 获取TypedArray
        val typedArray = mContext.theme.obtainStyledAttributes(attrs, R.styleable.IndicatorView, defStyleAttr, 0)
        // 未完成部分图形颜色
        grayColor = typedArray.getColor(R.styleable.IndicatorView_indicatorColorUnfinished, Color.GRAY)
        // 已经完成部分图形颜色
        progressColor = typedArray.getColor(R.styleable.IndicatorView_indicatorColorFinished, Color.RED)
        // 圆圈大的半径
        largeRadius =
            typedArray.getInt(R.styleable.IndicatorView_indicatorRadiusLarge, largeRadius)
        // 小圆圈半径
        smallRadius =
            typedArray.getInt(R.styleable.IndicatorView_indicatorRadiusSmall, smallRadius)
        //圆圈间的宽度
        spacWidth = typedArray.getInt(
            R.styleable.IndicatorView_indicatorSpacing,
            spacWidth
        )
        // 收回获得的TypedArray
        typedArray.recycle()
    }
}
