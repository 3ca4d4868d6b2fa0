package idv.kuma.app.komica.analytics

import idv.kuma.app.komica.R

/**
 * Placeholder colours and the background pictures of the home screen's cards.
 */
object ColorConfigs {

    val colors = intArrayOf(R.color.md_blue_300, R.color.md_amber_500, R.color.md_red_300, R.color.green_deep)

    val colorBlend = intArrayOf(R.color.md_blue_500, R.color.md_orange_500, R.color.md_grey_900, R.color.dark_gray)

    val previewImages = intArrayOf(R.drawable.preview_1, R.drawable.preview_2, R.drawable.preview_3, R.drawable.preview_4)
}
