/*
 * Draws a badge: a filled oval or rounded rectangle covering the bounds, with the label centred on
 * it in white 12dp text. The intrinsic size comes from the measured text plus padding, so a view
 * that uses the intrinsic size fits the label. Instances come only from BadgeDrawableBuilder,
 * which defaults to a red rounded rectangle with square corners and an empty label.
 */
package idv.kuma.app.komica.views

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import idv.kuma.app.komica.util.AppVersion

/**
 * A badge: one line of white text centred on a filled oval or rounded rectangle. Its intrinsic
 * size follows the text, so an ImageView shows it at its natural size.
 */
class SpecialBadgeDrawable private constructor(
    private val shape: Int,
    color: Int,
    private val cornerRadius: Float,
    private val label: String
) : Drawable() {

    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = Color.WHITE
        textSize = AppVersion.dpToPx(12).toFloat()
        textAlign = Paint.Align.CENTER
    }
    private val padding = AppVersion.dpToPx(6)
    private val rect = RectF()

    /**
     * The text width rounded up, plus padding on both sides: a 40.2 px label with 12 px padding
     * gives 41 + 24 = 65.
     */
    override fun getIntrinsicWidth(): Int = Math.ceil(textPaint.measureText(label).toDouble()).toInt() + padding * 2

    /**
     * Adds the padding only once, so each vertical margin is half a horizontal one.
     */
    override fun getIntrinsicHeight(): Int = Math.ceil((textPaint.descent() - textPaint.ascent()).toDouble()).toInt() + padding

    override fun draw(canvas: Canvas) {
        rect.set(bounds)
        // Any shape value other than SHAPE_OVAL draws the rounded rectangle.
        if (shape == SHAPE_OVAL) {
            canvas.drawOval(rect, fillPaint)
        } else {
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, fillPaint)
        }
        // ascent is negative, so subtracting the mean of descent and ascent lowers the baseline
        // until the text's middle sits on the centre: ascent -11 and descent 3 give centreY + 4.
        val baseline = rect.centerY() - (textPaint.descent() + textPaint.ascent()) / 2
        canvas.drawText(label, rect.centerX(), baseline, textPaint)
    }

    override fun setAlpha(alpha: Int) {
        fillPaint.alpha = alpha
        textPaint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        // Only the fill takes the filter; the text stays white.
        fillPaint.colorFilter = colorFilter
        invalidateSelf()
    }

    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    class BadgeDrawableBuilder {
        private var shape = SHAPE_ROUNDED_RECT
        private var color = Color.RED
        private var cornerRadius = 0f
        private var label = ""

        fun setShape(shape: Int) = apply { this.shape = shape }

        /** A colour value, not a resource id. */
        fun setColor(color: Int) = apply { this.color = color }

        /** In pixels; used by SHAPE_ROUNDED_RECT. */
        fun setCornerRadius(radius: Float) = apply { cornerRadius = radius }

        /**
         * null becomes an empty label, which draws no text and leaves a width of padding only.
         */
        fun setText(text: String?) = apply { label = text ?: "" }

        fun build() = SpecialBadgeDrawable(shape, color, cornerRadius, label)
    }

    companion object {
        const val SHAPE_OVAL = 1
        const val SHAPE_ROUNDED_RECT = 2
    }
}
