/*
 * Gives every RecyclerView item the same fixed margins, converted from dp to pixels through
 * AppVersion.dpToPx.
 */
package idv.kuma.app.komica.ui

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import idv.kuma.app.komica.util.AppVersion

class SpacingItemDecoration : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        // The indexed assignment calls Rect.set(left, top, right, bottom), which gives 8dp left
        // and right and 16dp top and bottom.
        outRect[AppVersion.dpToPx(8), AppVersion.dpToPx(16), AppVersion.dpToPx(8)] = AppVersion.dpToPx(16)
    }
}
