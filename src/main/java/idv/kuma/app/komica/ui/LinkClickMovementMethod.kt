/*
 * Replaces tap handling on a TextView with links. A press selects the link under the finger, and
 * the release hands a URL link to listener or runs any other span's own click. A tap beside every
 * link clears the selection and, on release, calls onEmptyTap.
 */
package idv.kuma.app.komica.ui

import android.net.Uri
import android.text.Selection
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.MotionEvent
import android.widget.TextView

/**
 * A link movement method that hands a tapped link to its [listener] instead of opening it, and
 * tells it about taps beside the links.
 */
class LinkClickMovementMethod : LinkMovementMethod() {

    interface LinkClickListener {
        fun onLinkClick(textView: TextView, uri: Uri)
        fun onEmptyTap()
    }

    /**
     * The Java setter name is changed because the property setter and setListener would otherwise
     * have the same JVM signature.
     */
    @set:JvmName("assignListener")
    var listener: LinkClickListener? = null

    fun setListener(listener: LinkClickListener?) {
        this.listener = listener
    }

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        val action = event.action
        // Only press and release are handled here; moves and cancels keep the default behaviour.
        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
            return super.onTouchEvent(widget, buffer, event)
        }
        // Turns the touch point into text coordinates by removing padding and adding the scroll
        // offset.
        val x = event.x.toInt() - widget.totalPaddingLeft + widget.scrollX
        val y = event.y.toInt() - widget.totalPaddingTop + widget.scrollY
        val layout = widget.layout
        val links = if (layout == null) {
            emptyArray()
        } else {
            val line = layout.getLineForVertical(y)
            // A tap to the right of a line's end counts as empty, although the offset lookup would
            // snap it to the last character.
            if (x > layout.getLineRight(line)) {
                emptyArray()
            } else {
                val offset = layout.getOffsetForHorizontal(line, x.toFloat())
                buffer.getSpans(offset, offset, ClickableSpan::class.java)
            }
        }
        if (links.isEmpty()) {
            Selection.removeSelection(buffer)
            if (action == MotionEvent.ACTION_UP) {
                listener?.onEmptyTap()
            }
            return false
        }
        val link = links[0]
        if (action == MotionEvent.ACTION_DOWN) {
            Selection.setSelection(buffer, buffer.getSpanStart(link), buffer.getSpanEnd(link))
        } else {
            val current = listener
            // A URLSpan goes to the listener when one is set; any other clickable span runs its
            // own onClick.
            if (link is URLSpan && current != null) {
                current.onLinkClick(widget, Uri.parse(link.url))
            } else {
                link.onClick(widget)
            }
            Selection.removeSelection(buffer)
        }
        return true
    }
}
