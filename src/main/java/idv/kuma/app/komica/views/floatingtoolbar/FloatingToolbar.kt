/*
 * Turns an attached FAB into a horizontal bar of buttons, one per visible item of a menu resource,
 * and back again. The menu comes from the floatingMenu attribute at construction or from setMenu,
 * and each button forwards clicks and long clicks on its item to the ClickListener. openMenu and
 * closeMenu flip menuOpen, swap the visibility of the FAB and the bar, and report start and end to
 * the MorphListener, fading the bar when morphing is on. Without attachFab, only the bar changes.
 */
package idv.kuma.app.komica.views.floatingtoolbar

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.PopupMenu
import com.google.android.material.floatingactionbutton.FloatingActionButton
import idv.kuma.app.komica.R

/**
 * A bar that the attached FAB turns into: it shows the items of a menu resource as buttons (the
 * layout's `app:floatingMenu`, or [setMenu]) and reports their clicks. Opening hides the FAB and
 * shows the bar, closing does the reverse; with morphing on, the bar fades in and out.
 */
class FloatingToolbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    interface MorphListener {
        fun onMorphStart()
        fun onMorphEnd()
        fun onUnmorphStart()
        fun onUnmorphEnd()
    }

    interface ClickListener {
        fun onMenuItemClick(item: MenuItem)
        fun onMenuItemLongClick(item: MenuItem)
    }

    var morphListener: MorphListener? = null
    private var clickListener: ClickListener? = null
    private var fab: FloatingActionButton? = null
    private var morphEnabled = true
    /**
     * Set at the start of openMenu and closeMenu, so a repeated call, even during the fade,
     * returns at once.
     */
    private var menuOpen = false

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        // Hidden until openMenu.
        visibility = View.GONE
        val a = context.obtainStyledAttributes(attrs, R.styleable.FloatingToolbar)
        // 0 means the attribute is absent, and then no buttons are made.
        val menuRes = a.getResourceId(R.styleable.FloatingToolbar_floatingMenu, 0)
        a.recycle()
        if (menuRes != 0) {
            setMenu(menuRes)
        }
    }

    fun attachFab(fab: FloatingActionButton) {
        this.fab = fab
    }

    fun setClickListener(listener: ClickListener?) {
        clickListener = listener
    }

    fun setMorphEnabled(enabled: Boolean) {
        morphEnabled = enabled
    }

    fun isMenuOpen(): Boolean = menuOpen

    /** Replaces the buttons with the visible items of [menuRes], in menu order. */
    fun setMenu(menuRes: Int) {
        // The PopupMenu serves only to inflate the resource into a Menu and is never shown.
        val menu = PopupMenu(context, this).also { it.inflate(menuRes) }.menu
        removeAllViews()
        for (i in 0 until menu.size()) {
            val item = menu.getItem(i)
            if (!item.isVisible) {
                continue
            }
            val button = Button(context)
            button.text = item.title
            // The listener is looked up at click time, so setClickListener may come after setMenu.
            button.setOnClickListener { clickListener?.onMenuItemClick(item) }
            button.setOnLongClickListener {
                clickListener?.onMenuItemLongClick(item)
                true
            }
            // Zero width with weight 1 gives every button an equal share of the bar's width.
            addView(button, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
    }

    fun openMenu() {
        if (menuOpen) {
            return
        }
        menuOpen = true
        morphListener?.onMorphStart()
        // The FAB is hidden at once, while the bar is still fading in.
        fab?.visibility = View.GONE
        visibility = View.VISIBLE
        if (morphEnabled) {
            // Starts transparent so the bar fades from 0 to 1 over MORPH_DURATION; onMorphEnd then
            // comes from the end action.
            alpha = 0f
            animate().alpha(1f).setDuration(MORPH_DURATION).withEndAction { morphListener?.onMorphEnd() }.start()
        } else {
            alpha = 1f
            morphListener?.onMorphEnd()
        }
    }

    fun closeMenu() {
        if (!menuOpen) {
            return
        }
        // Cleared before the fade, so isMenuOpen is already false while the bar fades out.
        menuOpen = false
        morphListener?.onUnmorphStart()
        if (morphEnabled) {
            // The FAB comes back only after the fade has ended.
            animate().alpha(0f).setDuration(MORPH_DURATION).withEndAction { finishClose() }.start()
        } else {
            finishClose()
        }
    }

    private fun finishClose() {
        visibility = View.GONE
        fab?.visibility = View.VISIBLE
        morphListener?.onUnmorphEnd()
    }

    companion object {
        private const val MORPH_DURATION = 200L
    }
}
