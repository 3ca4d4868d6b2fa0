package idv.kuma.app.komica.activities.base

import androidx.appcompat.widget.Toolbar
import idv.kuma.app.komica.R

/**
 * An activity whose layout holds a Toolbar with the id toolbar, used as its action bar.
 */
open class BaseToolbarActivity : BaseActivity() {

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        findViewById<Toolbar>(R.id.toolbar)?.let { setSupportActionBar(it) }
    }
}
