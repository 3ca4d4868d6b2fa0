package idv.kuma.app.komica.fragments.callback

import androidx.fragment.app.Fragment
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Base of the app's fragments: their analytics and their part in the back press.
 */
abstract class BaseFragment : Fragment() {

    protected val analytics: FirebaseAnalytics by lazy { FirebaseAnalytics.getInstance(requireContext()) }

    /**
     * Called by the hosting activity on back. Returns true when the activity may go back, false
     * when the fragment has handled the press itself.
     */
    open fun onBackPressed(): Boolean = true
}
