package idv.kuma.app.komica.views.drawer

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import c.h.a.r
import c.h.b.a_2
import c.h.b.b_2
import c.h.b.d_2
import c.h.b.t.i_2
import c.h.b.t.j_2
import c.h.b.t.m
import c.h.b.t.o
import c.h.b.t.p
import c.h.b.t.q.c_2

import com.meltara.library.twitterfavo.FavoCallback
import com.mikepenz.materialdrawer.model.ProfileDrawerItem

import idv.kuma.app.komica.GlideApp
import idv.kuma.app.komica.R
import idv.kuma.app.komica.auth.AccountManager
import idv.kuma.app.komica.auth.AppConfigManager
import idv.kuma.app.komica.entities.KomicaMenuGroup
import idv.kuma.app.komica.entities.KomicaMenuMember
import idv.kuma.app.komica.util.AppLog
import idv.kuma.app.komica.util.AppVersion

/**
 * Builds the navigation drawer and its profile header, and routes item clicks to the given
 * callbacks. Menu members get their menu id as the drawer identifier, while the fixed items use
 * ids outside 0..999 so the two can't clash.
 */
class DrawerController  (
    val activity: AppCompatActivity,
    private val toolbar: Toolbar,
    bundle: Bundle?,
    val onFavoriteClick: (KomicaMenuMember) -> Unit,
    val onFavoriteLongClick: (KomicaMenuMember) -> Unit ,
    private val onItemSelected: (Long) -> Unit,
    private val onSwitchChanged: (c_2<*>, CompoundButton, Boolean) -> Unit,
    private val onMemberSelected: (KomicaMenuMember) -> Unit,
    ctx:FrameLayout = FrameLayout(activity)) {
    private val favoriteIds = mutableListOf<Long>()
    lateinit var headerResult: a_2
    lateinit var loginItem: m
    private var favoriteIdArray = longArrayOf()

    private val drawerItems = ArrayList<c_2<*>>()

    lateinit var drawerResult: c.h.b.c_2

    companion object {
        private val TAG: String = DrawerController::class.java.simpleName
    }

    /**
     * Runs buildDrawerItems before drawerResult exists; that call only needs activity and
     * AppConfigManager.
     */
    init {
        val headerResultBuilder = b_2()
        headerResultBuilder.a(activity)
        headerResultBuilder.b(R.drawable.side_nav_bar)
        val defaultProfile = ProfileDrawerItem().apply {
            f(R.string.nav_header_title)
            d(R.string.nav_header_subtitle)
            e(R.mipmap.ic_launcher_round)
            b(2000L)
        }

        headerResultBuilder.a(defaultProfile)
        headerResult = headerResultBuilder.a()
        
        // Label and colours follow the login state read at construction; updateLoginItem re-reads
        // it later.
        val loginItem = m().apply{
            g(if(AccountManager.getInstance().isLoggedIn()) {
                R.string.logout_third_party
            } else {
                R.string.login_third_party
            })
            b(-1L)
            f(false)
            b(if(AccountManager.getInstance().isLoggedIn()) {
                Color.GRAY
            } else {
                ContextCompat.getColor( activity,R.color.md_blue_300)
            })
            d(R.drawable.ic_transfer_within_a_station)
            e(if(!AccountManager.getInstance().isLoggedIn()) {
                ContextCompat.getColor( activity,R.color.md_blue_300)
            } else {
                Color.GRAY
            })
            j(true)
        }
        this.loginItem = loginItem
        
        val boxDrawerBuilder = d_2()
        boxDrawerBuilder.a(activity)
        boxDrawerBuilder.a(toolbar)
        boxDrawerBuilder.a(headerResult)

        val itemSelectedListener = object : c.h.b.c_2.b_2 {
            override fun a(view: View?, i: Int, iDrawerItem: c_2<*>): Boolean {

                AppLog.logDebug(TAG, "Id: $i")
                // Ids in 0..999 are taken as menu member ids; any other id (home 1001, shop 1002,
                // login -1, version -2, and so on) goes to onItemSelected. A member whose id is
                // outside 0..999 would be sent to onItemSelected too.
                if(0 > iDrawerItem.identifier || 999 < iDrawerItem.identifier) {
                    onItemSelected(iDrawerItem.identifier)
                } else {
                    // An id with no matching member is skipped without calling onMemberSelected.
                    AppConfigManager.getInstance().findMemberById(iDrawerItem.identifier.toInt())?.let {
                        onMemberSelected(it)
                    }
                    drawerResult.a()
                }

                return true
            }
        }

        val items = run {
            val homeItem = m().apply {
                g(R.string.home_page)
                b(1001L)
                d(R.drawable.ic_home)
                f(R.color.white)
                h(R.color.colorPrimary)
                j(true)
                g(true)
                f(true)
            }
            val shopItem = m().apply {
                g(R.string.shop)
                b(1002L)
                d(R.drawable.ic_shopping_basket)
                f(R.color.md_amber_500)
                c(R.color.md_amber_500)
                h(R.color.colorPrimary)
                j(true)
                f(true)
            }
            val degreeMainItem = m().apply {
                g(R.string.refresh_menu)
                b(1005L)
                d(R.drawable.ic_refresh)
                f(R.color.white)
                j(true)
                f(false)
            }
            val clearCacheItem = m().apply {
                g(R.string.clear_cache)
                b(1006L)
                d(R.drawable.ic_clear_cache)
                f(R.color.white)
                j(true)
                f(false)
            }
            val feedbackItem = m().apply {
                g(R.string.feedback)
                b(1004L)
                d(R.drawable.ic_feedback)
                f(R.color.white)
                j(true)
                f(false)
            }
            val thumbItem = p().apply {
                g(R.string.use_thumbnails)
                b(1010L)
                d(R.drawable.ic_photo_library)
                f(R.color.white)
                j(true)
                f(false)
                l( AppConfigManager.getInstance().isLoginRequired())
                // Login state is updated and listeners are notified before onSwitchChanged, so the
                // callback sees the new state.
                a(object : c.h.b.s.b_2{
                    override fun a(drawerItem: c_2<*>, buttonView: CompoundButton, isChecked: Boolean) {
                        AccountManager.getInstance().setLoggedIn(isChecked)
                        AppConfigManager.getInstance().notifyLoginListeners()
                        
                        onSwitchChanged(drawerItem, buttonView, isChecked)
                    }
                })
            }


            // Six fixed items come first, then two entries per menu group, the layout
            // refreshDrawer depends on.
            arrayOf<c_2<*>>(
                    homeItem,
                    shopItem,
                    degreeMainItem,
                    clearCacheItem,
                    feedbackItem,
                    thumbItem,
                    *buildDrawerItems().toTypedArray()
            )
        }

        boxDrawerBuilder.a(*items)
        boxDrawerBuilder.b(itemSelectedListener)

        this.drawerResult = boxDrawerBuilder.a()
        drawerResult.a(i_2())
        drawerResult.a(loginItem)

        val versionItem = o().apply {
            a(activity.getString(R.string.version, AppVersion.getVersionName(activity)))
            b(-2L)
            f(false)
            c(R.color.gray_light)
            d(R.drawable.ic_details)
            f(R.color.gray_light)
            j(false)
        }
        drawerResult.a(versionItem)

        // Saved drawer state is only restored when the activity is being recreated; on first
        // launch bundle is null.
        if(null != bundle) {
            drawerResult.a(bundle)
        }
        drawerResult.a()
    }
    
    /**
     * When logged out, the header falls back to the anonymous avatar and the default subtitle, and
     * no image is loaded.
     */
    private fun updateProfileHeader() {
        
        val userProfile = AccountManager.getInstance().getUserProfile()
        if (!AccountManager.getInstance().isLoggedIn()) {
            AccountManager.getInstance().clearProfile() // remove prev profile
            val profile = headerResult.b() as ProfileDrawerItem
            profile.e(R.drawable.anonymous)
            profile.a(userProfile.name as CharSequence)
            profile.a(activity.getString(R.string.nav_header_subtitle))
            headerResult.a(R.drawable.side_nav_bar)
            headerResult.a(profile)
            return
        }
        // Glide throws when a load is started for a destroyed activity, so both loads are skipped
        // in that case.
        if (!activity.isDestroyed) {
            GlideApp.with(activity)
                    .b()
                    .a(userProfile.image)
                    .a(com.bumptech.glide.load.engine.j_2.a)
                    .a(true)
                    .a(object : com.bumptech.glide.s.l.f_2<Bitmap>() {
                        override fun a(resource: Bitmap, transition: com.bumptech.glide.s.m.b_2<in Bitmap>?) {

                            val profile = headerResult.b() as ProfileDrawerItem
                            profile.a(resource)
                            profile.a(userProfile.name as CharSequence)
                            // The subtitle shows the drawer heading followed by the user's points,
                            // e.g. heading + " " + 120.
                            profile.a(activity.getString(R.string.navigation_drawer_head) + " " + userProfile.points)

                            headerResult.a(profile)
                        }
                    })
            GlideApp .with(activity)
                    .b()
                    .a(if (AccountManager.getInstance().isLoggedIn()) userProfile.coverPic else R.color.md_blue_500)
                    .a(object : com.bumptech.glide.s.l.f_2<Bitmap>() {
                        override fun a(resource: Bitmap, transition: com.bumptech.glide.s.m.b_2<in Bitmap>?) {
                            // Set background bitmap
                            headerResult.a(BitmapDrawable(activity.resources, resource))
                            headerResult.b()?.let {
                                headerResult.a(it)
                            }
                        }
                    })
        }
    }
    
    /**
     * Re-applies label and colour from the current login state so the item matches the account
     * after a login or logout.
     */
    private fun updateLoginItem() {
        AppLog.logWarning(TAG, "isLogin: ${AccountManager.getInstance().isLoggedIn()}")
        
         loginItem.apply{
             b(-1L)
             g(if(AccountManager.getInstance().isLoggedIn()) {
                 R.string.logout_third_party
             } else {
                 R.string.login_third_party
             })
             b(if(AccountManager.getInstance().isLoggedIn()) {
                 Color.GRAY
             } else {
                 ContextCompat.getColor( activity,R.color.md_blue_300)
             })
             d(R.drawable.ic_transfer_within_a_station)
         }
        
        drawerResult.a(loginItem, 1)
        drawerResult.f().c()?.notifyDataSetChanged()
    }

    /**
     * When the config is unavailable no members are added, but buildDrawerItems still adds the
     * group with an empty member list.
     */
    private fun addGroupMembers(list: MutableList<r<*>>, group: KomicaMenuGroup) = group.members.forEach { menuMember ->

        if (!AppConfigManager.getInstance().isAvailable()) {
            // not show
            AppLog.logDebug(TAG, "not show: ${menuMember.title}")
        } else {
            list.add(FavoriteItem().apply {
                b(menuMember.id.toLong())
                a(menuMember.title)
                k(AccountManager.getInstance().isFavorite(1, menuMember.title, menuMember.parent))
                a(object: FavoCallback {
                    override fun onStart() {
                        onFavoriteClick(menuMember)
                    }

                    override fun onStop() {
                        onFavoriteLongClick(menuMember)
                    }
                })
                f(R.color.white)
                a(R.color.material_drawer_dark_selected_text)
                j(true)
            })
            favoriteIds += menuMember.id.toLong()
        }
    }
    
    /**
     * The two entries per group are a divider and then the group itself holding its members.
     */
    fun buildDrawerItems(): List<c_2<*>> {
        
        // Cleared first so repeated calls don't append to the previous build. The same list
        // instance is returned each time, so a later call changes a list that an earlier caller
        // still holds.
        drawerItems.clear()
        
        AppConfigManager.getInstance().menuGroups.forEachIndexed { _, group ->

            drawerItems += i_2()

            val members = mutableListOf<r<*>>()
            addGroupMembers(members, group)

            favoriteIdArray = LongArray(favoriteIds.size)
            for(i in 0 until favoriteIds.size) {
                favoriteIdArray[i] = favoriteIds[i]
            }

            drawerItems += j_2().apply {
                i(R.color.colorPrimary)
                a(group.title)
                b(ContextCompat.getColor( activity,R.color.md_red_300))
                f(false)
                a(members)
            }
        }

        return drawerItems
    }

    fun refreshDrawer() {

        AppLog.logDebug(TAG, "DrawerItems: ${drawerResult.d().size}")

        val subdrawerindex = 7
        // Each menu group adds two entries (divider and group), so with 3 groups 3 * 2 = 6 entries
        // are removed starting at subdrawerindex.
        val addColumn = 2
        drawerResult.apply {
            e().a()
            // The count comes from the current menuGroups size, so it only matches what was added
            // earlier if the group count hasn't changed since then.
            g().a_9(subdrawerindex, AppConfigManager.getInstance().menuGroups.size * addColumn)
        }

        AppLog.logDebug(TAG, "DrawerItems: ${drawerResult.d().size}")

        drawerResult.a(*buildDrawerItems().toTypedArray())

        AppLog.logDebug(TAG, "DrawerItems: ${drawerResult.d().size}")

        drawerResult.g().c()?.notifyDataSetChanged()
    }

    /**
     * The login item and header are updated before the member list is rebuilt.
     */
    fun refreshAll() {
        updateLoginItem()
        updateProfileHeader()
        refreshDrawer()
    }
}
