/*
 * Builds and maintains the app's navigation drawer with the MaterialDrawer library. The drawer has
 * an account header, six fixed entries, and one divider plus expandable group per menu group from
 * AppConfigManager. Its sticky footer holds a divider, a login entry and a version line. Clicks
 * are routed by item identifier to the callbacks passed to the constructor. refreshAll later
 * brings the login entry, the header profile and the group entries back in line with
 * AccountManager and AppConfigManager.
 */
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

import com.mikepenz.fastadapter.ISubItem
import com.mikepenz.materialdrawer.AccountHeader
import com.mikepenz.materialdrawer.AccountHeaderBuilder
import com.mikepenz.materialdrawer.DrawerBuilder
import com.mikepenz.materialdrawer.model.DividerDrawerItem
import com.mikepenz.materialdrawer.model.ExpandableDrawerItem
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem
import com.mikepenz.materialdrawer.model.SwitchDrawerItem
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem

import com.meltara.library.twitterfavo.FavoCallback
import com.mikepenz.materialdrawer.Drawer
import com.mikepenz.materialdrawer.interfaces.OnCheckedChangeListener
import com.mikepenz.materialdrawer.model.ProfileDrawerItem
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

import idv.kuma.app.komica.GlideApp
import idv.kuma.app.komica.R
import idv.kuma.app.komica.auth.AccountManager
import idv.kuma.app.komica.auth.AppConfigManager
import idv.kuma.app.komica.entities.KomicaMenuGroup
import idv.kuma.app.komica.entities.KomicaMenuMember
import idv.kuma.app.komica.util.AppLog
import idv.kuma.app.komica.util.AppVersion

/**
 * Wires the drawer to the screen through callbacks. onItemSelected gets the identifier of any
 * clicked item outside 0..999, and onMemberSelected gets the menu member whose id was clicked.
 * onFavoriteClick and onFavoriteLongClick come from a member's favorite control, and
 * onSwitchChanged fires after the thumbnail setting has been stored.
 */
class DrawerController  (
    val activity: AppCompatActivity,
    private val toolbar: Toolbar,
    bundle: Bundle?,
    val onFavoriteClick: (KomicaMenuMember) -> Unit,
    val onFavoriteLongClick: (KomicaMenuMember) -> Unit ,
    private val onItemSelected: (Long) -> Unit,
    private val onSwitchChanged: (IDrawerItem<*>, CompoundButton, Boolean) -> Unit,
    private val onMemberSelected: (KomicaMenuMember) -> Unit,
    ctx:FrameLayout = FrameLayout(activity)) {
    /**
     * Id of every member added to the drawer, appended in addGroupMembers; only a member that
     * passed the availability check gets an id here.
     */
    private val memberIds = mutableListOf<Long>()
    lateinit var headerResult: AccountHeader
    lateinit var loginItem: PrimaryDrawerItem
    /**
     * Array copy of memberIds, rebuilt in buildDrawerItems after each group is processed.
     */
    private var memberIdArray = longArrayOf()

    /**
     * The group entries (a divider and an ExpandableDrawerItem per group) from the most recent
     * buildDrawerItems call; refreshDrawer uses its size to know how many adapter entries to
     * remove.
     */
    private val drawerItems = ArrayList<IDrawerItem<*>>()

    lateinit var drawerResult: Drawer

    companion object {
        val TAG: String = DrawerController::class.java.simpleName
    }

    /**
     * Runs after the properties above are initialized, which buildDrawerItems needs because it
     * writes to drawerItems and memberIds during this block.
     */
    init {
        val headerResultBuilder = AccountHeaderBuilder()
        headerResultBuilder.withActivity(activity)
        headerResultBuilder.withHeaderBackground(R.drawable.side_nav_bar)
        val defaultProfile = ProfileDrawerItem().apply {
            withName(R.string.nav_header_title)
            withEmail(R.string.nav_header_subtitle)
            withIcon(R.mipmap.ic_launcher_round)
            withIdentifier(2000L)
        }

        headerResultBuilder.addProfiles(defaultProfile)
        headerResult = headerResultBuilder.build()
        
        // The login label and colors follow the login state at construction time: gray when logged
        // in, blue otherwise; updateLoginItem reapplies the label and text color later.
        loginItem = PrimaryDrawerItem().apply{
            withName(if(AccountManager.instance.isLoggedIn) {
                R.string.logout_third_party
            } else {
                R.string.login_third_party
            })
            withIdentifier(-1L)
            withSelectable(false)
            withTextColor(if(AccountManager.instance.isLoggedIn) {
                Color.GRAY
            } else {
                ContextCompat.getColor( activity,R.color.md_blue_300)
            })
            withIcon(R.drawable.ic_transfer_within_a_station)
            withIconColor(if(!AccountManager.instance.isLoggedIn) {
                ContextCompat.getColor( activity,R.color.md_blue_300)
            } else {
                Color.GRAY
            })
            withIconTintingEnabled(true)
        }
        
        val drawerBuilder = DrawerBuilder()
        drawerBuilder.withActivity(activity)
        drawerBuilder.withToolbar(toolbar)
        drawerBuilder.withAccountHeader(headerResult)

        // Reads drawerResult only when a click happens, by which point the assignment further down
        // in this block has run.
        val itemSelectedListener = object : Drawer.OnDrawerItemClickListener {
            override fun onItemClick(view: View?, position: Int, drawerItem: IDrawerItem<*>): Boolean {

                AppLog.logDebug(TAG, "Id: $position")
                // Identifiers 0..999 are treated as menu member ids, everything else as app
                // actions; for example the shop item (1002) and the login item (-1) go to
                // onItemSelected, while an item with id 42 is looked up as a member.
                if(0 > drawerItem.identifier || 999 < drawerItem.identifier) {
                    onItemSelected(drawerItem.identifier)
                } else {
                    AppConfigManager.instance.findMemberById(drawerItem.identifier.toInt())?.let {
                        onMemberSelected(it)
                    }
                    // Closes the drawer even when findMemberById returns null and no callback
                    // fires.
                    drawerResult.closeDrawer()
                }

                // Returning true consumes the click, so the library does not close the drawer by
                // itself; only the member branch closes it explicitly.
                return true
            }
        }

        val items = run {
            val homeItem = PrimaryDrawerItem().apply {
                withName(R.string.home_page)
                withIdentifier(1001L)
                withIcon(R.drawable.ic_home)
                withTextColorRes(R.color.white)
                withSelectedColorRes(R.color.colorPrimary)
                withIconTintingEnabled(true)
                withSelected(true)
                withSelectable(true)
            }
            val shopItem = PrimaryDrawerItem().apply {
                withName(R.string.shop)
                withIdentifier(1002L)
                withIcon(R.drawable.ic_shopping_basket)
                withTextColorRes(R.color.md_amber_500)
                withIconColorRes(R.color.md_amber_500)
                withSelectedColorRes(R.color.colorPrimary)
                withIconTintingEnabled(true)
                withSelectable(true)
            }
            val refreshMenuItem = PrimaryDrawerItem().apply {
                withName(R.string.refresh_menu)
                withIdentifier(1005L)
                withIcon(R.drawable.ic_refresh)
                withTextColorRes(R.color.white)
                withIconTintingEnabled(true)
                withSelectable(false)
            }
            val clearCacheItem = PrimaryDrawerItem().apply {
                withName(R.string.clear_cache)
                withIdentifier(1006L)
                withIcon(R.drawable.ic_clear_cache)
                withTextColorRes(R.color.white)
                withIconTintingEnabled(true)
                withSelectable(false)
            }
            val feedbackItem = PrimaryDrawerItem().apply {
                withName(R.string.feedback)
                withIdentifier(1004L)
                withIcon(R.drawable.ic_feedback)
                withTextColorRes(R.color.white)
                withIconTintingEnabled(true)
                withSelectable(false)
            }
            val thumbItem = SwitchDrawerItem().apply {
                withName(R.string.use_thumbnails)
                withIdentifier(1010L)
                withIcon(R.drawable.ic_photo_library)
                withTextColorRes(R.color.white)
                withIconTintingEnabled(true)
                withSelectable(false)
                withChecked( AccountManager.instance.useThumbnails)
                // The setting is stored and listeners are notified before onSwitchChanged, so the
                // callback sees the new state.
                withOnCheckedChangeListener(object : OnCheckedChangeListener{
                    override fun onCheckedChanged(drawerItem: IDrawerItem<*>, buttonView: CompoundButton, isChecked: Boolean) {
                        AccountManager.instance.useThumbnails = isChecked
                        AppConfigManager.instance.notifyLoginListeners()
                        
                        onSwitchChanged(drawerItem, buttonView, isChecked)
                    }
                })
            }


            // The six fixed items come first and the group entries after them; refreshDrawer
            // removes and re-adds only the part after the fixed items, so this order must stay in
            // step with its start index.
            arrayOf<IDrawerItem<*>>(
                    homeItem,
                    shopItem,
                    refreshMenuItem,
                    clearCacheItem,
                    feedbackItem,
                    thumbItem,
                    *buildDrawerItems().toTypedArray()
            )
        }

        drawerBuilder.addDrawerItems(*items)
        drawerBuilder.withOnDrawerItemClickListener(itemSelectedListener)

        // Lets the library restore its state, such as selection, from a previous instance when a
        // bundle is given.
        drawerBuilder.withSavedInstance(bundle)
        this.drawerResult = drawerBuilder.build()
        // Footer positions follow this add order: divider at 0, login item at 1 and version item
        // at 2. updateLoginItem replaces position 1.
        drawerResult.addStickyFooterItem(DividerDrawerItem())
        drawerResult.addStickyFooterItem(loginItem)

        val versionItem = SecondaryDrawerItem().apply {
            withName(activity.getString(R.string.version, AppVersion.getVersionName(activity)))
            withIdentifier(-2L)
            withSelectable(false)
            withIconColorRes(R.color.gray_light)
            withIcon(R.drawable.ic_details)
            withTextColorRes(R.color.gray_light)
            withIconTintingEnabled(false)
        }
        drawerResult.addStickyFooterItem(versionItem)

        // Writes the freshly built drawer's state back into the same bundle.
        if(null != bundle) {
            drawerResult.saveInstanceState(bundle)
        }
        drawerResult.closeDrawer()
    }
    
    /**
     * Puts the active header profile in step with the login state. When logged out it resets the
     * icon, texts and background at once. When logged in it loads the avatar and cover
     * asynchronously, and each Glide callback updates the header when its image arrives, in no
     * fixed order.
     */
    private fun updateProfileHeader() {
        
        val userProfile = AccountManager.instance.userProfile
        if (!AccountManager.instance.isLoggedIn) {
            AccountManager.instance.clearProfile() // remove prev profile
            val profile = headerResult.activeProfile as ProfileDrawerItem
            profile.withIcon(R.drawable.anonymous)
            profile.withName(activity.getString(R.string.nav_header_title))
            profile.withEmail(activity.getString(R.string.nav_header_subtitle))
            headerResult.setBackgroundRes(R.drawable.side_nav_bar)
            headerResult.updateProfile(profile)
            return
        }
        // Glide rejects requests for an activity that is already destroyed, so both loads are
        // skipped in that case.
        if (!activity.isDestroyed) {
            GlideApp.with(activity)
                    .asBitmap()
                    .load(userProfile.image)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(true)
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {

                            val profile = headerResult.activeProfile as ProfileDrawerItem
                            profile.withIcon(resource)
                            profile.withName(userProfile.name as CharSequence)
                            // The email line shows the navigation_drawer_head label, a space and
                            // the user's points.
                            profile.withEmail(activity.getString(R.string.navigation_drawer_head) + " " + userProfile.points)

                            headerResult.updateProfile(profile)
                        }
                    })
            GlideApp .with(activity)
                    .asBitmap()
                    .load(if (AccountManager.instance.isLoggedIn) userProfile.coverPic else R.color.md_blue_500)
                    .into(object : SimpleTarget<Bitmap>() {
                        // Wraps the cover bitmap as the header background, then re-applies the
                        // active profile to the header.
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            // Set background bitmap
                            headerResult.setBackground(BitmapDrawable(activity.resources, resource))
                            headerResult.activeProfile?.let {
                                headerResult.updateProfile(it)
                            }
                        }
                    })
        }
    }
    
    /**
     * Refreshes the existing login footer item in place for the current login state, then pushes
     * it to footer position 1 and redraws the footer list.
     */
    private fun updateLoginItem() {
        AppLog.logWarning(TAG, "isLogin: ${AccountManager.instance.isLoggedIn}")
        
         loginItem.apply{
             withIdentifier(-1L)
             withName(if(AccountManager.instance.isLoggedIn) {
                 R.string.logout_third_party
             } else {
                 R.string.login_third_party
             })
             withTextColor(if(AccountManager.instance.isLoggedIn) {
                 Color.GRAY
             } else {
                 ContextCompat.getColor( activity,R.color.md_blue_300)
             })
             withIcon(R.drawable.ic_transfer_within_a_station)
         }
        
        drawerResult.updateStickyFooterItemAtPosition(loginItem, 1)
        drawerResult.footerAdapter.fastAdapter?.notifyDataSetChanged()
    }

    /**
     * Turns each member of one group into a FavoriteDrawerItem whose identifier is the member id,
     * so clicks land in the 0..999 branch of the click listener. While AppConfigManager reports
     * not available, nothing is added and the group's expandable item ends up with no sub items.
     */
    private fun addGroupMembers(list: MutableList<ISubItem<*>>, group: KomicaMenuGroup) = group.members.forEach { menuMember ->

        if (!AppConfigManager.instance.isAvailable()) {
            // not show
            AppLog.logDebug(TAG, "not show: ${menuMember.title}")
        } else {
            list.add(FavoriteDrawerItem().apply {
                withIdentifier(menuMember.id.toLong())
                withName(menuMember.title ?: "")
                withFavorite(AccountManager.instance.isFavorite(1, menuMember.title, menuMember.parent))
                // A start on the favorite control maps to onFavoriteClick and a stop maps to
                // onFavoriteLongClick, each given the member this item was built for.
                withFavoCallback(object: FavoCallback {
                    override fun onStart() {
                        onFavoriteClick(menuMember)
                    }

                    override fun onStop() {
                        onFavoriteLongClick(menuMember)
                    }
                })
                withTextColorRes(R.color.white)
                withSelectedTextColorRes(R.color.material_drawer_dark_selected_text)
                withIconTintingEnabled(true)
            })
            // Recorded only for members that were actually added as drawer items.
            memberIds += menuMember.id.toLong()
        }
    }
    
    /**
     * Rebuilds the group entries from scratch and returns the drawerItems list itself, two entries
     * per group, e.g. three groups give six entries.
     */
    fun buildDrawerItems(): List<IDrawerItem<*>> {
        
        drawerItems.clear()
        
        AppConfigManager.instance.menuGroups.forEachIndexed { _, group ->

            drawerItems += DividerDrawerItem()

            val members = mutableListOf<ISubItem<*>>()
            addGroupMembers(members, group)

            // Rebuilt on every pass of the loop, so after the loop it holds all ids in memberIds.
            memberIdArray = LongArray(memberIds.size)
            for(i in 0 until memberIds.size) {
                memberIdArray[i] = memberIds[i]
            }

            // Created after addGroupMembers has filled members, so the group opens to the items
            // built just above.
            drawerItems += ExpandableDrawerItem().apply {
                withArrowColorRes(R.color.colorPrimary)
                withName(group.title)
                withTextColor(ContextCompat.getColor( activity,R.color.md_red_300))
                withSelectable(false)
                withSubItems(members)
            }
        }

        return drawerItems
    }

    /**
     * Swaps the old group entries for freshly built ones while keeping the fixed entries. The
     * removal must happen before buildDrawerItems runs, because that call clears drawerItems and
     * the removal count comes from its old size.
     */
    fun refreshDrawer() {

        AppLog.logDebug(TAG, "DrawerItems: ${drawerResult.drawerItems.size}")

        val subdrawerindex = 7
        drawerResult.apply {
            // Collapsing first takes expanded sub items out of the adapter, so the positions from
            // 7 onward hold only the top-level group entries counted in drawerItems.
            expandableExtension.collapse()
            // The count is that of the last build (drawerItems), so groups the new menu no longer
            // has go too.
            itemAdapter.removeRange(subdrawerindex, drawerItems.size)
        }

        AppLog.logDebug(TAG, "DrawerItems: ${drawerResult.drawerItems.size}")

        // Appends the new group entries after the remaining fixed entries.
        drawerResult.addItems(*buildDrawerItems().toTypedArray())

        AppLog.logDebug(TAG, "DrawerItems: ${drawerResult.drawerItems.size}")

        drawerResult.itemAdapter.fastAdapter?.notifyDataSetChanged()
    }

    /**
     * Brings the footer login item, the header profile and the group list up to date, in that
     * order.
     */
    fun refreshAll() {
        updateLoginItem()
        updateProfileHeader()
        refreshDrawer()
    }
}
