package idv.kuma.app.komica.activities

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import com.mikepenz.materialdrawer.Drawer
import idv.kuma.app.komica.KomicaActivity
import idv.kuma.app.komica.R
import idv.kuma.app.komica.auth.MenuLoader
import idv.kuma.app.komica.fragments.IndexFragment
import idv.kuma.app.komica.views.drawer.NavigationDrawerManager

/**
 * The second home: the home grid of menu type 2, with the drawer of MenuLoader's menu.
 */
class Komica2HomeActivity : KomicaActivity(), MenuLoader.LoadedListener {

    override val komicaType = 2

    private lateinit var drawerManager: NavigationDrawerManager

    override val drawer: Drawer
        get() = drawerManager.drawerResult

    override fun createDrawer(toolbar: Toolbar, savedInstanceState: Bundle?) {
        drawerManager = NavigationDrawerManager(this, toolbar, savedInstanceState,
                ::onFavoriteClick, ::onFavoriteLongClick, ::onDrawerItemSelected, { _, _, _ -> }, ::onPromoteClick)
        // MenuLoader keeps its listeners for good, so a destroyed activity ignores the call.
        MenuLoader.instance.addLoadedListener(this)
    }

    override fun loadMenu() = MenuLoader.instance.fetchMenu()

    override fun refreshDrawer() = drawerManager.refreshAll()

    override fun onLoaded() {
        if (isDestroyed) return
        drawerManager.refreshDrawer()
        (supportFragmentManager.findFragmentById(R.id.container_home) as? IndexFragment)?.refreshPromote()
    }
}
