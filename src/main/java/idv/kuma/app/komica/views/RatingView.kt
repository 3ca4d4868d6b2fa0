/*
 * Builds a rating prompt by inflating layout_rate into itself and wiring its buttons from the init
 * block. The like button notifies the listener and opens the store page. The dislike button
 * switches state to DISLIKE, swaps the like/dislike buttons for a text field and send button, and
 * then arms send to email the typed text. The close button hands the current state to onDismiss so
 * the caller can tell whether the user reached the feedback step.
 */
package idv.kuma.app.komica.views

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import idv.kuma.app.komica.R
import idv.kuma.app.komica.util.AppVersion

class RatingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {
    /**
     * A no-op default lets clicks before setRatingActionListener do nothing.
     */
    private var ratingActionListener: RatingActionListener = EmptyRatingActionListener()
    /**
     * Only the dislike click changes this, and nothing sets it back to ORIGINAL.
     */
    var state: RatingState = RatingState.ORIGINAL
        private set

    fun setRatingActionListener(listener: RatingActionListener) {
        ratingActionListener = listener
    }

    interface RatingActionListener {
        fun onLike()
        fun onDislike()
        fun onCancel()
        fun onDismiss(state: RatingState)
    }

    enum class RatingState {
        ORIGINAL, DISLIKE
    }

    /**
     * Needs the layout already inflated, or findViewById returns null and setOnClickListener
     * throws.
     */
    fun initViews() {
        val dislikeButton = findViewById<Button>(R.id.button_dialog_Cancel)
        val likeButton = findViewById<Button>(R.id.button_dialog_Confirm)
        val sendButton = findViewById<Button>(R.id.button_dialog_send)
        val titleView = findViewById<TextView>(R.id.dialog_title)
        val subtitleView = findViewById<TextView>(R.id.dialog_subtitle)
        val editText = findViewById<EditText>(R.id.dialog_edittext)
        val closeButton = findViewById<ImageView>(R.id.close)
        closeButton.setOnClickListener { ratingActionListener.onDismiss(state) }
        dislikeButton.setOnClickListener {
            state = RatingState.DISLIKE
            titleView.text = context.getString(R.string.suggestion_rating)
            subtitleView.text = context.getString(R.string.suggestion_rating_input)
            editText.visibility = VISIBLE
            sendButton.visibility = VISIBLE
            likeButton.visibility = GONE
            dislikeButton.visibility = GONE
            ratingActionListener.onDislike()
            // Send gets its handler only after a dislike click, which is also when the button
            // becomes visible.
            sendButton.setOnClickListener {
                val intent = Intent(Intent.ACTION_SENDTO,
                        Uri.parse("mailto:feedback@mail.example"))
                // The placeholders in the subject are sent as literal text.
                intent.putExtra(Intent.EXTRA_SUBJECT,
                        "[Komica+] 使用者建議-\${Build.MODEL}-API \${Build.VERSION.SDK_INT} - \${KomicaAccountManager.getInstance().myAccount.adId}")
                intent.putExtra(Intent.EXTRA_TEXT, editText.text)
                context.startActivity(intent)
            }
        }
        likeButton.setOnClickListener {
            ratingActionListener.onLike()
            AppVersion.openStorePage(it.context)
        }
    }

    private class EmptyRatingActionListener : RatingActionListener {
        override fun onLike() {}
        override fun onDislike() {}
        override fun onCancel() {}
        override fun onDismiss(state: RatingState) {}
    }

    init {
        // attachToRoot true makes the layout's views children of this view, so initViews can find
        // them.
        LayoutInflater.from(context).inflate(R.layout.layout_rate, this, true)
        initViews()
    }
}
