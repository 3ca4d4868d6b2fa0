/*
 * Builds the navigation actions that leave the shop screen for a web view or a section preview.
 * Each action is a private data class implementing NavDirections. It pairs a navigation-graph
 * action id with a Bundle of its arguments, stored under fixed string keys. Callers get these
 * actions only through the companion factory methods, since the outer class has a private
 * constructor.
 */
package idv.kuma.app.komica.fragments.market

import android.os.Bundle
import androidx.navigation.NavDirections
import idv.kuma.app.komica.R

class ShopFragmentDirections private constructor() {
    /**
     * Null strings are accepted and put into the Bundle as null values under their keys.
     */
    private data class ActionShopFragmentToWebViewFragment(private val keyWebUrl: String?, private val keyWebFrom: String?, private val keyWebTitle: String?) : NavDirections {
        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putString("key_web_url", this.keyWebUrl)
            result.putString("key_web_from", this.keyWebFrom)
            result.putString("key_web_title", this.keyWebTitle)
            return result
        }

        override fun getActionId(): Int = R.id.action_shopFragment_to_webViewFragment
    }

    /**
     * Shares the key_web_url and key_web_from keys with the web-view action but stores the type as
     * an int under key_web_type.
     */
    private data class ActionShopFragmentToSectionPreviewFragment(private val keyWebUrl: String?, private val keyWebFrom: String?, private val keyWebType: Int) : NavDirections {
        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putString("key_web_url", this.keyWebUrl)
            result.putString("key_web_from", this.keyWebFrom)
            result.putInt("key_web_type", this.keyWebType)
            return result
        }

        override fun getActionId(): Int = R.id.action_shopFragment_to_sectionPreviewFragment
    }

    companion object {
        fun actionToWebViewFragment(url: String?, from: String?, title: String?): NavDirections {
            return ActionShopFragmentToWebViewFragment(url, from, title)
        }

        /**
         * The type travels as an Int, so the destination must read key_web_type with getInt.
         */
        fun actionToSectionPreviewFragment(url: String?, from: String?, type: Int): NavDirections {
            return ActionShopFragmentToSectionPreviewFragment(url, from, type)
        }
    }
}
