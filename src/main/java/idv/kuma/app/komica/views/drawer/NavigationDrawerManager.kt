package idv.kuma.app.komica.views.drawer

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import c.h.a.r
import c.h.b.t.m
import c.h.b.t.o
import c.h.b.t.p
import com.bumptech.glide.s.l.f_2
import com.bumptech.glide.s.m.b_2
import com.meltara.library.twitterfavo.FavoCallback
import com.mikepenz.materialdrawer.model.DividerDrawerItem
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
        private const val CONTROL_LOGIN_POS = 1
    }

    lateinit var headerResult: c.h.b.a_2
    lateinit var loginItem: m
    lateinit var drawerResult: c.h.b.c_2
    private var memberIds: MutableList<Long> = ArrayList()
    private var memberIdArray: LongArray = longArrayOf()
    private val drawerItems = ArrayList<IDrawerItem<*>>()

    init {
        val headerResultBuilder = c.h.b.b_2()
            .a(activity)
            .b(R.drawable.side_nav_bar)
            .a(ProfileDrawerItem().apply {
                f(R.string.nav_header_title)
                d(R.string.nav_header_subtitle)
                e(R.mipmap.ic_launcher_round)
                b(2000L)
            })
        // headerResult must exist before drawerResultBuilder is given it below.
        headerResult = headerResultBuilder.a()


        loginItem = m().apply {
            g(if (AccountManager.instance.isLogin()) R.string.logout_third_party else R.string.login_third_party)
            // -1 is not a member id, so this item's clicks reach identifierListener.
            b(-1L)
            f(false)
            b(if (AccountManager.instance.isLogin()) Color.GRAY else b.h.h.a_2.a(activity, R.color.md_blue_300))
            d(R.drawable.ic_transfer_within_a_station)
            e(if (!AccountManager.instance.isLogin()) b.h.h.a_2.a(activity,
                R.color.md_blue_300
            ) else Color.GRAY)
            j(true)
        }

        val drawerResultBuilder = c.h.b.d_2()
            .a(activity)
            .a(toolbar)
            .a(headerResult)

        val mainItems = mutableListOf<IDrawerItem<*>>()
        var navigationMenu: IDrawerItem<*> = m().apply {
            g(R.string.home_page)
            b(1001L)
            d(R.drawable.ic_home)
            f(R.color.white)
            h(R.color.colorPrimary)
            j(true)
            g(true)
            f(true)
        }
        mainItems.add(navigationMenu)

        navigationMenu = m().apply {
            g(R.string.donate_page)
            b(1002L)
            d(R.drawable.ic_sponsor)
            f(R.color.md_amber_500)
            c(R.color.md_amber_500)
            h(R.color.colorPrimary)
            j(true)
            f(true)
        }
        mainItems.add(navigationMenu)

        navigationMenu = m().apply {
            g(R.string.refresh_menu)
            b(1005L)
            d(R.drawable.ic_refresh)
            f(R.color.white)
            j(true)
            f(false)
        }
        mainItems.add(navigationMenu)

        navigationMenu = m().apply {
            g(R.string.clear_cache)
            b(1006L)
            d(R.drawable.ic_clear_cache)
            f(R.color.white)
            j(true)
            f(false)
        }
        mainItems.add(navigationMenu)

        navigationMenu = m().apply {
            g(R.string.feedback)
            b(1004L)
            d(R.drawable.ic_feedback)
            f(R.color.white)
            j(true)
            f(false)
        }
        mainItems.add(navigationMenu)

        navigationMenu = p().apply {
            g(R.string.use_thumbnails)
            b(1010L)
            d(R.drawable.ic_photo_library)
            f(R.color.white)
            j(true)
            f(false)
        }.apply {
            a(object : c.h.b.s.b_2 {
                override fun a(drawerItem: IDrawerItem<*>, buttonView: CompoundButton, isChecked: Boolean) {
                    AccountManager.instance.setUseThumbnails(isChecked)
                    MenuLoader.instance.notifyUpdated()
                    this@NavigationDrawerManager.switchListener(drawerItem, buttonView, isChecked)
                }
            })
        }
        mainItems.add(navigationMenu)

        mainItems.addAll(buildDrawerItems())

        drawerResultBuilder.a(*mainItems.toTypedArray())
        drawerResultBuilder.b(object : c.h.b.c_2.b_2 {
            override fun a(
                view: View,
                i: Int,
                iDrawerItem: IDrawerItem<*>
            ): Boolean {

                AppLog.logDebug(DrawerController.TAG, "Id: " + i)
                // identifiers 0..999 belong to board menu members, the others are fixed drawer actions
                if (0L <= iDrawerItem.identifier && 999 >= iDrawerItem.identifier) {
                    // If MenuLoader has no member for this id, memberSelectListener is not called,
                    // but the following call still runs.
                    MenuLoader.instance.getMember(iDrawerItem.identifier.toInt())
                        ?.apply { memberSelectListener(this) }
                    drawerResult.a()
                } else {
                    identifierListener(iDrawerItem.identifier)
                }
                return true
            }
        })
        // The click listener above reads drawerResult, which is assigned only here, so no click
        // may arrive before this line.
        drawerResult = drawerResultBuilder.a()
        drawerResult.a(DividerDrawerItem()) // 分隔線
        // updateLoginItem puts loginItem back at CONTROL_LOGIN_POS, so the order of these
        // additions matters.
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

        // Applied only after every item, including loginItem and versionItem, has been added.
        if (bundle != null) {
            drawerResult.a(bundle)
        }

        drawerResult.a()
    }

    fun buildDrawerItems(): List<IDrawerItem<*>> {
        // The same drawerItems list is returned on every call, so clearing it here also empties a
        // list handed out by an earlier call.
        drawerItems.clear()
        MenuLoader.instance.getGroups().forEach {
            drawerItems.add(DividerDrawerItem())
            val subItems = mutableListOf<r<*>>()
            addMemberItems(subItems, it)
            // memberIds is never cleared, so this array holds every member id added since
            // construction, across all groups and rebuilds so far.
            memberIdArray = LongArray(memberIds.size)
            for (i in memberIds.indices) {
                memberIdArray[i] = memberIds[i]
            }
            drawerItems.add(c.h.b.t.j_2().apply {
                i(R.color.colorPrimary)
                a(it.title)
                b(b.h.h.a_2.a(activity, R.color.md_red_300))
                f(false)
                a(subItems)
            })
        }
        return drawerItems
    }

    private fun updateProfileHeader() {
        val userProfile = AccountManager.instance.getUserProfile()
        // userProfile was read above, before clearUserProfile, and its name and email are shown on
        // the anonymous profile.
        if (!AccountManager.instance.isLogin()) {
            AccountManager.instance.clearUserProfile()
            val profile = headerResult.b() as ProfileDrawerItem
            profile.e(R.drawable.anonymous)
            profile.a(userProfile.name as CharSequence)
            profile.a(userProfile.email)

            headerResult.a(R.drawable.side_nav_bar)
            headerResult.a(profile)
        } else if (!activity.isDestroyed) {
            GlideApp.with(activity)
                .asBitmap()
                .load(userProfile.image)
                .diskCacheStrategy(com.bumptech.glide.load.engine.j_2.a)
                .skipMemoryCache(true)
                .into(object : f_2<Bitmap>() {
                    override fun a(bitmap: Bitmap, transition: b_2<in Bitmap>?) {
                        val profile = headerResult.b() as ProfileDrawerItem

                        profile.a(bitmap)
                        profile.a(userProfile.name as CharSequence)
                        profile.a(userProfile.email)

                        headerResult.a(profile)
                    }
                })

            GlideApp.with(activity)
                .asBitmap()
                .load(if (AccountManager.instance.isLogin()) userProfile.coverPic else R.color.md_blue_500)
                .into(object : f_2<Bitmap>() {
                    override fun a(bitmap: Bitmap, transition: b_2<in Bitmap>?) {
                        headerResult.a(BitmapDrawable(activity.resources, bitmap))
                        val profile = headerResult.b()
                        // The background is replaced even when the header has no profile to set
                        // again.
                        if (profile != null) {
                            headerResult.a(profile)
                        }
                    }
                })
        }
    }

    private fun updateLoginItem() {
        AppLog.logWarning(DrawerController.TAG, "isLogin: ${AccountManager.instance.isLogin()}")
        loginItem.apply {
            // The identifier is set to -1 again so the replaced item keeps the id that the click
            // handler routes.
            b(-1L)
            g(if (AccountManager.instance.isLogin()) R.string.logout_third_party else R.string.login_third_party)
            b(if (AccountManager.instance.isLogin()) Color.GRAY else b.h.h.a_2.a(activity, R.color.md_blue_300))
            d(R.drawable.ic_transfer_within_a_station)
        }
        drawerResult.a(loginItem, CONTROL_LOGIN_POS)
        // The adapter is refreshed because the item was changed and replaced in place.
        drawerResult.f().c()?.notifyDataSetChanged()
    }

    fun refreshDrawer() {
        AppLog.logDebug(DrawerController.TAG, "DrawerItems: ${drawerResult.d().size}")
        drawerResult.e().a()
        // drop the previous group items (a divider and a group entry per group)
        drawerResult.g().a_9(7, MenuLoader.instance.getGroups().size * 2)
        AppLog.logDebug(DrawerController.TAG, "DrawerItems: ${drawerResult.d().size}")

        drawerResult.a(*buildDrawerItems().toTypedArray())
        AppLog.logDebug(DrawerController.TAG, "DrawerItems: ${drawerResult.d().size}")
        drawerResult.g().c()?.notifyDataSetChanged()
    }

    fun refreshAll() {
        // The login item and header change first, then the board groups are rebuilt.
        updateLoginItem()
        updateProfileHeader()
        refreshDrawer()
    }

    private fun addMemberItems(subItems: MutableList<r<*>>, group: KomicaMenuGroup) {
        group.members.forEach { member ->
            val drawerItem = FavoriteDrawerItem()
                .apply {
                    // Member ids become drawer identifiers and must stay within 0..999 to be
                    // routed to memberSelectListener on click.
                    b(member.id.toLong())
                    a(member.title)
                    withFavorite(
                        AccountManager.instance.isFavorite(
                            2,
                            member.title,
                            member.parent
                        )
                    )
                    withFavoCallback(object : FavoCallback {
                        override fun onStart() {
                            itemClickListener(member)
                        }

                        override fun onStop() {
                            itemLongClickListener(member)
                        }
                    })
                    f(R.color.white)
                    a(R.color.material_drawer_dark_selected_text)
                    j(true)
                }
            subItems.add(drawerItem)
            memberIds.add(member.id.toLong())
        }

    }

}
