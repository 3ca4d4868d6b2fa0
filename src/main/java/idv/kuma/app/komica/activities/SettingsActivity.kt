/*
 * Settings screen that only inflates activity_settings, so its whole interface comes from that
 * layout.
 */
package idv.kuma.app.komica.activities

import android.os.Bundle
import idv.kuma.app.komica.R
import idv.kuma.app.komica.activities.base.BaseActivity

/**
 * Settings activity.
 */
class SettingsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
    }
}
