/*
 * Builds and maintains a MaterialDrawer side drawer: an account header, six fixed action items,
 * one expandable section per menu group read from MenuLoader, and a sticky footer holding a
 * divider, the login item and a version line. All building happens in the constructor, so the
 * lateinit fields are set once init returns. Clicks are routed by identifier: board members carry
 * their own ids in 0..999 and go to memberSelectListener, and any other identifier goes to
 * identifierListener. refreshAll re-reads AccountManager and MenuLoader to update the login item,
 * the header profile and the group sections in place.
 */
package idv.kuma.app.komica.views.drawer

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.mikepenz.fastadapter.ISubItem
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem
import com.mikepenz.materialdrawer.model.SwitchDrawerItem
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.meltara.library.twitterfavo.FavoCallback
import androidx.core.content.ContextCompat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.mikepenz.materialdrawer.AccountHeader
import com.mikepenz.materialdrawer.AccountHeaderBuilder
import com.mikepenz.materialdrawer.Drawer
import com.mikepenz.materialdrawer.DrawerBuilder
import com.mikepenz.materialdrawer.interfaces.OnCheckedChangeListener
import com.mikepenz.materialdrawer.model.DividerDrawerItem
import com.mikepenz.materialdrawer.model.ExpandableDrawerItem
import com.mikepenz.materialdrawer.model.ProfileDrawerItem
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem
import idv.kuma.app.komica.GlideApp
import idv.kuma.app.komica.R
import idv.kuma.app.komica.entities.KomicaMenuGroup
import idv.kuma.app.komica.entities.KomicaMenuMember
import idv.kuma.app.komica.auth.AccountManager
import idv.kuma.app.komica.auth.MenuLoader
import idv.kuma.app.komica.util.AppLog
import idv.kuma.app.komica.util.AppVersion

/**
 * Results leave this class only through the constructor callbacks: member rows report their
 * favourite-button callbacks through itemClickListener and itemLongClickListener, the thumbnail
 * switch reports through switchListener, and drawer clicks report through memberSelectListener or
 * identifierListener.
 */
class NavigationDrawerManager(
    val activity: AppCompatActivity,
    private val toolbar: Toolbar,
    bundle: Bundle?,
    val itemClickListener: (KomicaMenuMember) -> Unit,
    val itemLongClickListener: (KomicaMenuMember) -> Unit,
    private val identifierListener: (Long) -> Unit,
    private val switchListener: (IDrawerItem<*>, CompoundButton, Boolean) -> Unit,
    private val memberSelectListener: (KomicaMenuMember) -> Unit
) {

    companion object {
        /**
         * Index of loginItem among the sticky footer items: the divider is added first at index 0
         * and loginItem second, so this value must change if the footer additions are reordered.
         */
        private const val CONTROL_LOGIN_POS = 1
    }

    lateinit var headerResult: AccountHeader
    lateinit var loginItem: PrimaryDrawerItem
    lateinit var drawerResult: Drawer
    /**
     * Appended to by addMemberItems with each member id it turns into a drawer row, and copied
     * into memberIdArray by buildDrawerItems.
     */
    private var memberIds: MutableList<Long> = ArrayList()
    private var memberIdArray: LongArray = longArrayOf()
    /**
     * Holds what the latest buildDrawerItems call produced, a divider plus an expandable entry per
     * group; refreshDrawer uses its size as the number of old entries to drop.
     */
    private val drawerItems = ArrayList<IDrawerItem<*>>()

    init {
        val headerResultBuilder = AccountHeaderBuilder()
            .withActivity(activity)
            .withHeaderBackground(R.drawable.side_nav_bar)
            .addProfiles(ProfileDrawerItem().apply {
                withName(R.string.nav_header_title)
                withEmail(R.string.nav_header_subtitle)
                withIcon(R.mipmap.ic_launcher_round)
                withIdentifier(2000L)
            })
        // The header must be built before the DrawerBuilder below, because the builder takes the
        // finished header through withAccountHeader.
        headerResult = headerResultBuilder.build()


        loginItem = PrimaryDrawerItem().apply {
            // Text and colours follow the login state at construction time; updateLoginItem
            // reapplies the same choice later when that state changes.
            withName(if (AccountManager.instance.isLoggedIn) R.string.logout_third_party else R.string.login_third_party)
            // A negative identifier is outside the 0..999 member range, so the click listener
            // hands it to identifierListener.
            withIdentifier(-1L)
            withSelectable(false)
            withTextColor(if (AccountManager.instance.isLoggedIn) Color.GRAY else ContextCompat.getColor(activity, R.color.md_blue_300))
            withIcon(R.drawable.ic_transfer_within_a_station)
            withIconColor(if (!AccountManager.instance.isLoggedIn) ContextCompat.getColor(activity,
                R.color.md_blue_300
            ) else Color.GRAY)
            withIconTintingEnabled(true)
        }

        val drawerResultBuilder = DrawerBuilder()
            .withActivity(activity)
            .withToolbar(toolbar)
            .withAccountHeader(headerResult)

        // The six fixed items are added in this order ahead of the group entries. refreshDrawer
        // removes group entries by adapter position, so adding or removing a fixed item shifts
        // where those entries start.
        val mainItems = mutableListOf<IDrawerItem<*>>()
        var navigationMenu: IDrawerItem<*> = PrimaryDrawerItem().apply {
            withName(R.string.home_page)
            withIdentifier(1001L)
            withIcon(R.drawable.ic_home)
            withTextColorRes(R.color.white)
            withSelectedColorRes(R.color.colorPrimary)
            withIconTintingEnabled(true)
            withSelected(true)
            withSelectable(true)
        }
        mainItems.add(navigationMenu)

        navigationMenu = PrimaryDrawerItem().apply {
            withName(R.string.donate_page)
            withIdentifier(1002L)
            withIcon(R.drawable.ic_sponsor)
            withTextColorRes(R.color.md_amber_500)
            withIconColorRes(R.color.md_amber_500)
            withSelectedColorRes(R.color.colorPrimary)
            withIconTintingEnabled(true)
            withSelectable(true)
        }
        mainItems.add(navigationMenu)

        navigationMenu = PrimaryDrawerItem().apply {
            withName(R.string.refresh_menu)
            withIdentifier(1005L)
            withIcon(R.drawable.ic_refresh)
            withTextColorRes(R.color.white)
            withIconTintingEnabled(true)
            withSelectable(false)
        }
        mainItems.add(navigationMenu)

        navigationMenu = PrimaryDrawerItem().apply {
            withName(R.string.clear_cache)
            withIdentifier(1006L)
            withIcon(R.drawable.ic_clear_cache)
            withTextColorRes(R.color.white)
            withIconTintingEnabled(true)
            withSelectable(false)
        }
        mainItems.add(navigationMenu)

        navigationMenu = PrimaryDrawerItem().apply {
            withName(R.string.feedback)
            withIdentifier(1004L)
            withIcon(R.drawable.ic_feedback)
            withTextColorRes(R.color.white)
            withIconTintingEnabled(true)
            withSelectable(false)
        }
        mainItems.add(navigationMenu)

        navigationMenu = SwitchDrawerItem().apply {
            withName(R.string.use_thumbnails)
            withIdentifier(1010L)
            withIcon(R.drawable.ic_photo_library)
            withTextColorRes(R.color.white)
            withIconTintingEnabled(true)
            withSelectable(false)
        }.apply {
            withOnCheckedChangeListener(object : OnCheckedChangeListener {
                override fun onCheckedChanged(drawerItem: IDrawerItem<*>, buttonView: CompoundButton, isChecked: Boolean) {
                    // The preference is stored and MenuLoader notified before the outer
                    // switchListener runs, so that callback already sees the new value.
                    AccountManager.instance.useThumbnails = isChecked
                    MenuLoader.instance.notifyUpdated()
                    this@NavigationDrawerManager.switchListener(drawerItem, buttonView, isChecked)
                }
            })
        }
        mainItems.add(navigationMenu)

        // The group sections follow the fixed items. buildDrawerItems returns the drawerItems list
        // itself, so the builder receives the same entries that refreshDrawer later counts.
        mainItems.addAll(buildDrawerItems())

        drawerResultBuilder.addDrawerItems(*mainItems.toTypedArray())
        drawerResultBuilder.withOnDrawerItemClickListener(object : Drawer.OnDrawerItemClickListener {
            override fun onItemClick(
                view: View?,
                position: Int,
                drawerItem: IDrawerItem<*>
            ): Boolean {

                AppLog.logDebug(DrawerController.TAG, "Id: " + position)
                // identifiers 0..999 belong to board menu members, the others are fixed drawer actions
                if (0L <= drawerItem.identifier && 999 >= drawerItem.identifier) {
                    // getMember can yield null for an id with no member. Then no selection is
                    // reported, but the drawer still closes.
                    MenuLoader.instance.getMember(drawerItem.identifier.toInt())
                        ?.apply { memberSelectListener(this) }
                    drawerResult.closeDrawer()
                } else {
                    identifierListener(drawerItem.identifier)
                }
                // Returning true reports the click as handled, which is why the member branch
                // closes the drawer itself.
                return true
            }
        })
        // Passing the saved bundle lets the drawer restore its earlier state, such as the
        // selection, when the activity is recreated.
        drawerResultBuilder.withSavedInstance(bundle)
        drawerResult = drawerResultBuilder.build()
        drawerResult.addStickyFooterItem(DividerDrawerItem()) // 分隔線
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

        if (bundle != null) {
            // This writes the newly built drawer's state back into the same bundle, but only when
            // one was supplied.
            drawerResult.saveInstanceState(bundle)
        }

        drawerResult.closeDrawer()
    }

    /**
     * Rebuilds the group section from MenuLoader.groups, adding a divider and then an expandable
     * entry whose sub-items are the group's members. For example, two groups with 3 and 4 members
     * give four entries (divider, group, divider, group) and seven sub-items. A null group list
     * yields an empty result.
     */
    fun buildDrawerItems(): List<IDrawerItem<*>> {
        drawerItems.clear()
        MenuLoader.instance.groups.orEmpty().forEach {
            drawerItems.add(DividerDrawerItem())
            val subItems = mutableListOf<ISubItem<*>>()
            addMemberItems(subItems, it)
            // The array is recreated after each group from the whole of memberIds, so after the
            // loop it mirrors every id in that list.
            memberIdArray = LongArray(memberIds.size)
            for (i in memberIds.indices) {
                memberIdArray[i] = memberIds[i]
            }
            drawerItems.add(ExpandableDrawerItem().apply {
                withArrowColorRes(R.color.colorPrimary)
                withName(it.title)
                withTextColor(ContextCompat.getColor(activity, R.color.md_red_300))
                withSelectable(false)
                withSubItems(subItems)
            })
        }
        return drawerItems
    }

    /**
     * When logged out, the stored profile is cleared and the header goes back to the default
     * title, subtitle, anonymous icon and background. When logged in, the avatar and cover picture
     * are loaded asynchronously and applied when they arrive.
     */
    private fun updateProfileHeader() {
        val userProfile = AccountManager.instance.userProfile
        if (!AccountManager.instance.isLoggedIn) {
            AccountManager.instance.clearProfile()
            val profile = headerResult.activeProfile as ProfileDrawerItem
            profile.withIcon(R.drawable.anonymous)
            profile.withName(activity.getString(R.string.nav_header_title))
            profile.withEmail(activity.getString(R.string.nav_header_subtitle))

            headerResult.setBackgroundRes(R.drawable.side_nav_bar)
            headerResult.updateProfile(profile)
        } else if (!activity.isDestroyed) {
            // The avatar is cached on disk but kept out of Glide's memory cache, so each refresh
            // decodes it again from disk or network.
            GlideApp.with(activity)
                .asBitmap()
                .load(userProfile.image)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
                        // The cast relies on the active profile being a ProfileDrawerItem, as the
                        // single profile added in init is.
                        val profile = headerResult.activeProfile as ProfileDrawerItem

                        profile.withIcon(bitmap)
                        profile.withName(userProfile.name as CharSequence)
                        profile.withEmail(userProfile.email)

                        headerResult.updateProfile(profile)
                    }
                })

            GlideApp.with(activity)
                .asBitmap()
                .load(if (AccountManager.instance.isLoggedIn) userProfile.coverPic else R.color.md_blue_500)
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
                        // Setting the background alone does not redraw the header, so
                        // updateProfile is called again when there is an active profile.
                        headerResult.setBackground(BitmapDrawable(activity.resources, bitmap))
                        val profile = headerResult.activeProfile
                        if (profile != null) {
                            headerResult.updateProfile(profile)
                        }
                    }
                })
        }
    }

    private fun updateLoginItem() {
        // The label and text colour follow the current login state. The item is then pushed back
        // into the footer at CONTROL_LOGIN_POS.
        AppLog.logWarning(DrawerController.TAG, "isLogin: ${AccountManager.instance.isLoggedIn}")
        loginItem.apply {
            withIdentifier(-1L)
            withName(if (AccountManager.instance.isLoggedIn) R.string.logout_third_party else R.string.login_third_party)
            withTextColor(if (AccountManager.instance.isLoggedIn) Color.GRAY else ContextCompat.getColor(activity, R.color.md_blue_300))
            withIcon(R.drawable.ic_transfer_within_a_station)
        }
        drawerResult.updateStickyFooterItemAtPosition(loginItem, CONTROL_LOGIN_POS)
        // The footer adapter is notified explicitly so the changed row is redrawn at once.
        drawerResult.footerAdapter.fastAdapter?.notifyDataSetChanged()
    }

    fun refreshDrawer() {
        AppLog.logDebug(DrawerController.TAG, "DrawerItems: ${drawerResult.drawerItems.size}")
        // Expanded groups are collapsed first so their sub-items are no longer in the adapter
        // between the group entries. The removal count is drawerItems.size, read before
        // buildDrawerItems clears and refills that list.
        drawerResult.expandableExtension.collapse()
        // drop the previous group items (a divider and a group entry per group of the last build)
        drawerResult.itemAdapter.removeRange(7, drawerItems.size)
        AppLog.logDebug(DrawerController.TAG, "DrawerItems: ${drawerResult.drawerItems.size}")

        // addItems appends at the end of the drawer list, after the fixed items that stayed in
        // place.
        drawerResult.addItems(*buildDrawerItems().toTypedArray())
        AppLog.logDebug(DrawerController.TAG, "DrawerItems: ${drawerResult.drawerItems.size}")
        drawerResult.itemAdapter.fastAdapter?.notifyDataSetChanged()
    }

    /**
     * The footer and header follow the login state, and the groups follow MenuLoader, so each
     * refresh is independent of the others.
     */
    fun refreshAll() {
        updateLoginItem()
        updateProfileHeader()
        refreshDrawer()
    }

    /**
     * Each member becomes a favourite-capable row whose identifier is the member id. The click
     * listener looks the member up by that identifier, so it must stay within 0..999.
     */
    private fun addMemberItems(subItems: MutableList<ISubItem<*>>, group: KomicaMenuGroup) {
        group.members.forEach { member ->
            val drawerItem = FavoriteDrawerItem()
                .apply {
                    withIdentifier(member.id.toLong())
                    withName(member.title ?: "")
                    withFavorite(
                        AccountManager.instance.isFavorite(
                            2,
                            member.title,
                            member.parent
                        )
                    )
                    // The favourite button's start and stop callbacks are forwarded as the item
                    // click and long-click listeners, each with the member the row was built from.
                    withFavoCallback(object : FavoCallback {
                        override fun onStart() {
                            itemClickListener(member)
                        }

                        override fun onStop() {
                            itemLongClickListener(member)
                        }
                    })
                    withTextColorRes(R.color.white)
                    withSelectedTextColorRes(R.color.material_drawer_dark_selected_text)
                    withIconTintingEnabled(true)
                }
            subItems.add(drawerItem)
            memberIds.add(member.id.toLong())
        }

    }

}
