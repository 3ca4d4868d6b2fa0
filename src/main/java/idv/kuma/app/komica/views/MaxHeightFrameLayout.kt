/*
 * Frame layout that caps its measured height relative to the display width.
 */
package idv.kuma.app.komica.views

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class MaxHeightFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Cap the height at 9/16 of the screen width
        val measureSpec = MeasureSpec.makeMeasureSpec(
            resources.displayMetrics.widthPixels * 9 / 16,
            MeasureSpec.AT_MOST
        )
        // The width spec passes through unchanged and the parent's height spec is replaced. For
        // example, a 1080 px wide screen gives AT_MOST 607 px after integer division.
        super.onMeasure(widthMeasureSpec, measureSpec)
    }
}
