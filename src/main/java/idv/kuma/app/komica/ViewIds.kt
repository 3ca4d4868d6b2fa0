/*
 * Gives the view ids that the image, home, section and shop screens look up a second set of names,
 * each equal to the R.id value it copies. Code that reads a constant here gets exactly what
 * reading R.id directly would give, so a renamed or removed layout id must change here too.
 */
package idv.kuma.app.komica

/**
 * Ids of the views that the image, home, section and shop screens look up (declared in their layouts).
 */
object ViewIds {
    /**
     * Each entry is a const val, so its R.id initializer must be a compile-time constant and the
     * value is inlined wherever it is used.
     */
    const val cropImagePage = R.id.cropImagePage
    const val fabImage = R.id.fabImage
    const val floatingToolbarImage = R.id.floatingToolbarImage
    const val imageDonateListItem = R.id.imageDonateListItem
    const val imageDonateListItemSpecialBadge = R.id.imageDonateListItemSpecialBadge
    const val imagePhotoViewPager = R.id.imagePhotoViewPager
    const val imageSectionPreviewPoster = R.id.imageSectionPreviewPoster
    const val image_index_adapter_promote_preview = R.id.image_index_adapter_promote_preview
    const val loadmore_fail_text = R.id.loadmore_fail_text
    const val loadmore_progress = R.id.loadmore_progress
    const val progressImagePage = R.id.progressImagePage
    const val recyclerDonateIab = R.id.recyclerDonateIab
    const val recyclerPoints = R.id.recyclerPoints
    const val tabShop = R.id.tabShop
    const val textDonateCashListItem = R.id.textDonateCashListItem
    const val textDonateCashSpecialListItem = R.id.textDonateCashSpecialListItem
    const val textDonateListItem = R.id.textDonateListItem
    const val textSectionPreviewTime = R.id.textSectionPreviewTime
    const val textView_section_preview_content = R.id.textView_section_preview_content
    const val textView_section_preview_error_msg = R.id.textView_section_preview_error_msg
    const val textView_section_preview_id = R.id.textView_section_preview_id
    const val textView_section_preview_title = R.id.textView_section_preview_title
    const val textView_section_preview_userId = R.id.textView_section_preview_userId
    const val textView_section_preview_warn = R.id.textView_section_preview_warn
    const val text_index_adapter_promote = R.id.text_index_adapter_promote
    const val viewPagerImage = R.id.viewPagerImage
    const val viewPagerShop = R.id.viewPagerShop
    const val webImagePage = R.id.webImagePage
}
