package idv.kuma.app.komica

import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentManager
import com.afollestad.materialdialogs.MaterialDialog
import com.mikepenz.materialdrawer.Drawer
import idv.kuma.app.komica.activities.base.BaseActivity
import idv.kuma.app.komica.auth.AccountManager
import idv.kuma.app.komica.auth.AppConfigManager
import idv.kuma.app.komica.auth.AuthLauncher
import idv.kuma.app.komica.auth.AuthManager
import idv.kuma.app.komica.auth.CloudSync
import idv.kuma.app.komica.entities.KomicaMenuMember
import idv.kuma.app.komica.fragments.IndexFragment
import idv.kuma.app.komica.fragments.OnPromoteClickListener
import idv.kuma.app.komica.fragments.market.ShopFragment
import idv.kuma.app.komica.util.startSectionDetails
import idv.kuma.app.komica.views.RatingView
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The common base of the two home screens: a toolbar over the IndexFragment, a navigation drawer
 * built by the subclass, and what the drawer's items do (home, shop, feedback, refresh menu,
 * clear cache, login/logout, favourite hearts, menu members).
 */
abstract class KomicaActivity : BaseActivity(), OnPromoteClickListener, AppConfigManager.ConfigListener {

    /** The menu type of this home: 1 for AppConfigManager's menu, 2 for MenuLoader's. */
    protected abstract val komicaType: Int

    /** The drawer that the subclass built in createDrawer. */
    protected abstract val drawer: Drawer

    protected abstract fun createDrawer(toolbar: Toolbar, savedInstanceState: Bundle?)

    /** Loads this home's menu again; the drawer follows when it has loaded. */
    protected abstract fun loadMenu()

    /** Login item, profile header and menu groups again. */
    protected abstract fun refreshDrawer()

    /** The activity's one launcher for signing out: it registers with AuthManager until onDestroy. */
    private val authLauncher = lazy { AuthLauncher(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_komica_home)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        createDrawer(toolbar, savedInstanceState)
        // The header shows the signed-in user from the start.
        refreshDrawer()
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.container_home, IndexFragment()).commit()
        }
        AppConfigManager.instance.addLoginListener(this)
        loadMenu()
        AppConfigManager.instance.fetchRemoteConfig(null)
        // A dynamic link the app was opened with shows its image or board.
        CloudSync.instance.handleDynamicLink(this, intent) {}
    }

    // The drawer's selection comes back through the subclass's drawer builder.
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(drawer.saveInstanceState(outState))
    }

    override fun onDestroy() {
        AppConfigManager.instance.removeLoginListener(this)
        if (authLauncher.isInitialized()) AuthManager.instance.removeLoginListener(authLauncher.value)
        super.onDestroy()
    }

    override fun onBackPressed() {
        if (drawer.isDrawerOpen) {
            drawer.closeDrawer()
        } else {
            super.onBackPressed()
        }
    }

    /** Opens the member's board. */
    override fun onPromoteClick(member: KomicaMenuMember?) {
        member?.let {
            startSectionDetails(it.url ?: "", it.title, it.type, "Home", it.url ?: "")
        }
    }

    /** Shows until when the anime section may be used. */
    fun showAnimeAccessDialog() {
        val until = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault())
                .format(AccountManager.instance.userProfile.animePageExpired)
        MaterialDialog(this).show {
            message(text = getString(R.string.message_anime_ticket_time_limit) + "\n" + until)
            positiveButton(R.string.confirm)
        }
    }

    override fun onLoginChanged() {
        runOnUiThread { if (!isDestroyed) refreshDrawer() }
    }

    override fun onDataChanged() {
        runOnUiThread { if (!isDestroyed) refreshDrawer() }
    }

    /** The heart of a drawer member was tapped: it becomes a favourite. */
    protected fun onFavoriteClick(member: KomicaMenuMember) {
        AccountManager.instance.saveMember(komicaType, member.title, member)
        CloudSync.instance.addFavorite(komicaType, member)
    }

    /** The heart of a drawer member was long-pressed: it is no longer a favourite. */
    protected fun onFavoriteLongClick(member: KomicaMenuMember) {
        AccountManager.instance.removeMember(komicaType, member.title)
        CloudSync.instance.updateFavorites(komicaType, member)
    }

    /** A fixed drawer item (not a menu member) was clicked. */
    protected fun onDrawerItemSelected(identifier: Long) {
        when (identifier) {
            ITEM_HOME -> {
                supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                drawer.closeDrawer()
            }
            ITEM_SHOP -> {
                supportFragmentManager.beginTransaction()
                        .replace(R.id.container_home, ShopFragment().apply { arguments = Bundle().apply { putInt("key_point_campaign", 0) } })
                        .addToBackStack(null)
                        .commit()
                drawer.closeDrawer()
            }
            ITEM_FEEDBACK -> {
                drawer.closeDrawer()
                showFeedback()
            }
            ITEM_REFRESH_MENU -> loadMenu()
            ITEM_CLEAR_CACHE -> AppConfigManager.instance.clearCache(this)
            ITEM_LOGIN -> if (AccountManager.instance.isLoggedIn) {
                authLauncher.value.signOut()
                refreshDrawer()
            } else {
                AppConfigManager.instance.showLoginDialog(this)
            }
        }
    }

    private fun showFeedback() {
        val ratingView = RatingView(this)
        val dialog = AlertDialog.Builder(this).setView(ratingView).show()
        ratingView.setRatingActionListener(object : RatingView.RatingActionListener {
            override fun onLike() {
                dialog.dismiss()
            }

            override fun onDislike() {}

            override fun onCancel() {
                dialog.dismiss()
            }

            override fun onDismiss(state: RatingView.RatingState) {
                dialog.dismiss()
            }
        })
    }

    companion object {
        // The drawers' fixed item identifiers
        const val ITEM_LOGIN = -1L
        const val ITEM_HOME = 1001L
        const val ITEM_SHOP = 1002L
        const val ITEM_FEEDBACK = 1004L
        const val ITEM_REFRESH_MENU = 1005L
        const val ITEM_CLEAR_CACHE = 1006L
    }
}
