package idv.kuma.app.komica.activities.base

import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Base of the app's activities: holds their analytics.
 */
open class BaseAppCompatActivity : AppCompatActivity() {

    protected val firebaseAnalytics: FirebaseAnalytics by lazy { FirebaseAnalytics.getInstance(this) }
}
