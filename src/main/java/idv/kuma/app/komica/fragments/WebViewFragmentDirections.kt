/*
 * Creates the navigation directions for leaving the web view screen. One goes to the section
 * preview with URL and source strings and an integer type. The other goes to the shop with a
 * point-campaign number. Each private data class gives its nav-graph action id and a new Bundle of
 * its values. Callers build them only through the companion functions.
 */
package idv.kuma.app.komica.fragments

import android.os.Bundle
import androidx.navigation.NavDirections
import idv.kuma.app.komica.R

class WebViewFragmentDirections private constructor() {
  private data class ActionWebViewFragmentToSectionPreviewFragment(
    private val keyWebUrl: String,
    private val keyWebFrom: String,
    private val keyWebType: Int
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_webViewFragment_to_sectionPreviewFragment

    @Suppress("CAST_NEVER_SUCCEEDS")
    override fun getArguments(): Bundle {
      // The key names match those the section preview tab action uses, so either route fills the
      // same destination arguments.
      val result = Bundle()
      result.putString("key_web_url", this.keyWebUrl)
      result.putString("key_web_from", this.keyWebFrom)
      result.putInt("key_web_type", this.keyWebType)
      return result
    }
  }

  private data class ActionWebViewFragmentToShopFragment(
    private val keyPointCampaign: Int
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_webViewFragment_to_shopFragment

    @Suppress("CAST_NEVER_SUCCEEDS")
    override fun getArguments(): Bundle {
      // Only the campaign Int is packed, under the same key the section preview screen's shop
      // action uses.
      val result = Bundle()
      result.putInt("key_point_campaign", this.keyPointCampaign)
      return result
    }
  }

  companion object {
    fun actionWebViewFragmentToSectionPreviewFragment(
      keyWebUrl: String,
      keyWebFrom: String,
      keyWebType: Int
    ): NavDirections = ActionWebViewFragmentToSectionPreviewFragment(keyWebUrl, keyWebFrom,
        keyWebType)

    /**
     * Returns the private data class as NavDirections, so callers hand it straight to the
     * navigator.
     */
    fun actionWebViewFragmentToShopFragment(keyPointCampaign: Int): NavDirections =
        ActionWebViewFragmentToShopFragment(keyPointCampaign)
  }
}
