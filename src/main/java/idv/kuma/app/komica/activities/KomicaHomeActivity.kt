package idv.kuma.app.komica.activities

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import com.mikepenz.materialdrawer.Drawer
import idv.kuma.app.komica.KomicaActivity
import idv.kuma.app.komica.auth.AppConfigManager
import idv.kuma.app.komica.views.drawer.DrawerController

/**
 * The launcher and the target of notifications: the home grid of menu type 1, with the drawer of
 * AppConfigManager's menu.
 */
class KomicaHomeActivity : KomicaActivity(), AppConfigManager.MenuListener {

    override val komicaType = 1

    private lateinit var drawerController: DrawerController

    override val drawer: Drawer
        get() = drawerController.drawerResult

    override fun createDrawer(toolbar: Toolbar, savedInstanceState: Bundle?) {
        drawerController = DrawerController(this, toolbar, savedInstanceState,
                ::onFavoriteClick, ::onFavoriteLongClick, ::onDrawerItemSelected, { _, _, _ -> }, ::onPromoteClick)
        AppConfigManager.instance.addMenuListener(this)
    }

    override fun onDestroy() {
        AppConfigManager.instance.removeMenuListener(this)
        super.onDestroy()
    }

    // An empty fallback: when the menu can't be fetched, the drawer shows no groups.
    override fun loadMenu() = AppConfigManager.instance.loadMenu("")

    override fun refreshDrawer() = drawerController.refreshAll()

    // The menu is parsed off the main thread.
    override fun onMenuChanged() {
        runOnUiThread { if (!isDestroyed) drawerController.refreshDrawer() }
    }

    override fun onSettingsChanged() {
    }
}
