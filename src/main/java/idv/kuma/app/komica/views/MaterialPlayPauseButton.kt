package idv.kuma.app.komica.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageButton

/**
 * The player's play/pause button: it shows the play icon (state 0) or the pause icon (state 1).
 * Clicks only reach the click listener; the owner switches the icon.
 */
class MaterialPlayPauseButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatImageButton(context, attrs) {

    var state: Int = STATE_PLAY
        private set

    init {
        showPlay()
    }

    fun showPlay() {
        state = STATE_PLAY
        setImageResource(android.R.drawable.ic_media_play)
    }

    fun showPause() {
        state = STATE_PAUSE
        setImageResource(android.R.drawable.ic_media_pause)
    }

    companion object {
        const val STATE_PLAY = 0
        const val STATE_PAUSE = 1
    }
}
