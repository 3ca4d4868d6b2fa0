package idv.kuma.app.komica.ui

import android.content.Context
import androidx.recyclerview.widget.DividerItemDecoration

/**
 * The theme's list divider between the rows of a list; orientation 1 is a vertical list, 0 a
 * horizontal one.
 */
class ListDividerDecoration(context: Context?, orientation: Int) : DividerItemDecoration(context!!, orientation)
