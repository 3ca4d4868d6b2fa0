/*
 * Creates the navigation directions for leaving the section preview screen. One goes to the web
 * view screen with URL, source and title strings. The other goes to the shop screen with a
 * point-campaign number. Each action is a private data class that returns its nav-graph action id
 * and packs its values into a new Bundle. Callers get them only through the companion factories,
 * and the outer class cannot be constructed.
 */
package idv.kuma.app.komica.fragments

import android.os.Bundle
import androidx.navigation.NavDirections
import idv.kuma.app.komica.R

class SectionPreviewFragmentDirections private constructor() {
  private data class ActionSectionPreviewFragmentToWebViewFragment(
    private val keyWebUrl: String,
    private val keyWebFrom: String,
    private val keyWebTitle: String
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_sectionPreviewFragment_to_webViewFragment

    @Suppress("CAST_NEVER_SUCCEEDS")
    override fun getArguments(): Bundle {
      // The Bundle keys must match the argument names the destination reads. Because these are
      // data classes, two directions with the same values compare equal.
      val result = Bundle()
      result.putString("key_web_url", this.keyWebUrl)
      result.putString("key_web_from", this.keyWebFrom)
      result.putString("key_web_title", this.keyWebTitle)
      return result
    }
  }

  private data class ActionSectionPreviewFragmentToShopFragment(
    private val keyPointCampaign: Int
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_sectionPreviewFragment_to_shopFragment

    @Suppress("CAST_NEVER_SUCCEEDS")
    override fun getArguments(): Bundle {
      val result = Bundle()
      // The campaign value is stored as an Int under its own key. This is the only argument this
      // action passes.
      result.putInt("key_point_campaign", this.keyPointCampaign)
      return result
    }
  }

  companion object {
    fun actionSectionPreviewFragmentToWebViewFragment(
      keyWebUrl: String,
      keyWebFrom: String,
      keyWebTitle: String
    ): NavDirections = ActionSectionPreviewFragmentToWebViewFragment(keyWebUrl, keyWebFrom,
        keyWebTitle)

    /**
     * Returns the NavDirections interface type, so the private data class does not leave this
     * class.
     */
    fun actionSectionPreviewFragmentToShopFragment(keyPointCampaign: Int): NavDirections =
        ActionSectionPreviewFragmentToShopFragment(keyPointCampaign)
  }
}
