/*
 * Creates the navigation directions for leaving the section preview tab screen. One opens a single
 * section preview with URL and source strings and an integer type. The other opens the web view
 * with URL, source and title strings. Each action pairs its nav-graph action id with a new Bundle
 * built from its constructor values. The companion factories are the only way to create them,
 * since both the data classes and the outer constructor are private.
 */
package idv.kuma.app.komica.fragments

import android.os.Bundle
import androidx.navigation.NavDirections
import idv.kuma.app.komica.R

class SectionPreviewTabFragmentDirections private constructor() {
  private data class ActionSectionPreviewTabFragmentToSectionPreviewFragment(
    private val keyWebUrl: String,
    private val keyWebFrom: String,
    private val keyWebType: Int
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_sectionPreviewTabFragment_to_sectionPreviewFragment

    @Suppress("CAST_NEVER_SUCCEEDS")
    override fun getArguments(): Bundle {
      // The URL and source share their keys with the web view action. What differs is that the
      // type is stored as an Int under its own key.
      val result = Bundle()
      result.putString("key_web_url", this.keyWebUrl)
      result.putString("key_web_from", this.keyWebFrom)
      result.putInt("key_web_type", this.keyWebType)
      return result
    }
  }

  private data class ActionSectionPreviewTabFragmentToWebViewFragment(
    private val keyWebUrl: String,
    private val keyWebFrom: String,
    private val keyWebTitle: String
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_sectionPreviewTabFragment_to_webViewFragment

    @Suppress("CAST_NEVER_SUCCEEDS")
    override fun getArguments(): Bundle {
      // The title is stored as a String, while the section preview action above stores its type as
      // an Int.
      val result = Bundle()
      result.putString("key_web_url", this.keyWebUrl)
      result.putString("key_web_from", this.keyWebFrom)
      result.putString("key_web_title", this.keyWebTitle)
      return result
    }
  }

  companion object {
    /**
     * The arguments are passed through in order to the private data class, which is returned as
     * plain NavDirections.
     */
    fun actionSectionPreviewTabFragmentToSectionPreviewFragment(
      keyWebUrl: String,
      keyWebFrom: String,
      keyWebType: Int
    ): NavDirections = ActionSectionPreviewTabFragmentToSectionPreviewFragment(keyWebUrl,
        keyWebFrom, keyWebType)

    fun actionSectionPreviewTabFragmentToWebViewFragment(
      keyWebUrl: String,
      keyWebFrom: String,
      keyWebTitle: String
    ): NavDirections = ActionSectionPreviewTabFragmentToWebViewFragment(keyWebUrl, keyWebFrom,
        keyWebTitle)
  }
}
