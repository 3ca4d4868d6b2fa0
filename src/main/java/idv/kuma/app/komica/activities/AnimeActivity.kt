/*
 * Shows the detail screen for one anime: it reads the web type, page URL, cover and title from the
 * launching intent, draws the cover with Glide, then downloads and parses the page with Jsoup into
 * MenuSection episodes that each hold SourceEntry items. Web types 113 and 133 go through
 * loadInfo, which also fills the info header fields; any other type goes through loadEpisodes and
 * hides those fields. Both paths fill the activity's episodes list, hand that same list to
 * EpisodeAdapter and show the FAB. Tapping a row or the FAB calls playEpisodeFrom, which for OTHER
 * sources fetches JSON in playOtherSource and passes the built URLs to
 * AppConfigManager.openVideoPlaylist.
 */
package idv.kuma.app.komica.activities

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.transition.Transition
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.OkHttpResponseAndJSONObjectRequestListener
import com.androidnetworking.interfaces.OkHttpResponseAndStringRequestListener
import com.bumptech.glide.Glide
import com.google.android.material.floatingactionbutton.FloatingActionButton
import idv.kuma.app.komica.GlideApp
import idv.kuma.app.komica.R
import idv.kuma.app.komica.activities.base.BaseActivity
import idv.kuma.app.komica.analytics.AnalyticsEvents
import idv.kuma.app.komica.auth.AppConfigManager
import idv.kuma.app.komica.entities.MenuSection
import idv.kuma.app.komica.entities.SourceEntry
import idv.kuma.app.komica.util.createEventBundle
import idv.kuma.app.komica.util.createScreenBundle
import idv.kuma.app.komica.util.AppLog.logDebug
import idv.kuma.app.komica.util.AppLog.logInfo
import idv.kuma.app.komica.util.AppLog.logVerbose
import idv.kuma.app.komica.util.setHtmlText
import java.util.concurrent.Executors
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject
import org.jsoup.Jsoup

class AnimeActivity : BaseActivity() {
    private var introduction: TextView? = null
    private var infoView: View? = null
    private var coverImage: ImageView? = null
    private var fab: FloatingActionButton? = null

    private var typeView: TextView? = null
    private var premiereView: TextView? = null
    private var episodesView: TextView? = null
    private var webView: TextView? = null
    private var authorView: TextView? = null
    private var noteView: TextView? = null

    private var recyclerView: RecyclerView? = null
    private var adapter: EpisodeAdapter? = null
    private var layoutManager: LinearLayoutManager? = null

    /**
     * Filled by whichever loader runs and passed by reference to the adapter, so both always read
     * the same list.
     */
    private val episodes = ArrayList<MenuSection>()
    private var url = ""
    private var title = ""
    private var trackFrom = "" // track for GA

    /**
     * Stays null when the intent carries no coverUrl extra, and that null lets loadEpisodes use
     * the cover found on the page.
     */
    private var coverUrl: String? = ""
    private var coverBitmap: Bitmap? = null

    /**
     * Used when the intent lacks key_web_type; it is neither 113 nor 133, so onCreate then takes
     * the loadEpisodes branch.
     */
    private var webType = 0x45

    /**
     * Written on the network thread in loadEpisodes and read back inside runOnUiThread.
     */
    private var introductionText = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_anime)

        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        // Make translucent status bar
        window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

        // The shared-element enter transition is only read on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // transitionListener is a property initializer, so it is already built when onCreate
            // runs, even though it appears below.
            window.sharedElementEnterTransition.addListener(transitionListener)
        }

        // Must run before the intent is read, because coverImage and the info fields are used by
        // the Glide call and the branch below.
        setupViews()

        if (intent != null) {
            webType = intent.getIntExtra("key_web_type", 0x45)
            url = intent.getStringExtra("url")
            coverUrl = intent.getStringExtra("coverUrl")
            coverBitmap = intent.getParcelableExtra("cover")
            title = intent.getStringExtra("title")
            trackFrom = intent.getStringExtra("trackFrom")
            setTitle(title)
            // The screen name joins trackFrom and title with an underscore, e.g. "list" and "A"
            // give "list_A".
            firebaseAnalytics.logEvent(AnalyticsEvents.screenEvent, createScreenBundle(trackFrom + "_" + title))
            GlideApp.with(this)
                    .load(coverUrl)
                    .skipMemoryCache(true)
                    .placeholder(R.drawable.side_nav_bar)
                    .into(coverImage!!)
        } else {
            logInfo(TAG, "onCreate:  getIntent()==null")
        }
        // 113 and 133 parse the full info layout; every other value only reads episodes and hides
        // the six info fields, which that page does not fill.
        when (webType) {
            113, 133 -> loadInfo()
            else -> {
                loadEpisodes()
                typeView?.visibility = View.GONE
                premiereView?.visibility = View.GONE
                episodesView?.visibility = View.GONE
                webView?.visibility = View.GONE
                authorView?.visibility = View.GONE
                noteView?.visibility = View.GONE
            }
        }
    }

    /**
     * Only the end callback does anything; it forwards to onEnterAnimationComplete.
     */
    private val transitionListener = object : Transition.TransitionListener {
        override fun onTransitionStart(transition: Transition) {

        }

        override fun onTransitionEnd(transition: Transition) {
            onEnterAnimationComplete()
        }

        override fun onTransitionCancel(transition: Transition) {

        }

        override fun onTransitionPause(transition: Transition) {

        }

        override fun onTransitionResume(transition: Transition) {

        }
    }

    override fun onEnterAnimationComplete() {
        super.onEnterAnimationComplete()
        logDebug(TAG, "onEnterAnimationComplete")
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // After handling Up, the result of super is still returned.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
    }

    @SuppressLint("InflateParams")
    private fun initInfoView() {
        // Inflated without a parent, so no layout params come from the inflater;
        // RecyclerView.LayoutParams are set by hand because this view becomes the adapter's header
        // row.
        infoView = LayoutInflater.from(this).inflate(R.layout.layout_anime_info, null)
        infoView?.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
        typeView = findViewIn(infoView, R.id.textView_anime_info_type)
        premiereView = findViewIn(infoView, R.id.textView_anime_info_premiere)
        episodesView = findViewIn(infoView, R.id.textView_anime_info_episodes)
        webView = findViewIn(infoView, R.id.textView_anime_info_web)
        authorView = findViewIn(infoView, R.id.textView_anime_info_author)
        noteView = findViewIn(infoView, R.id.textView_anime_info_note)
        introduction = findViewIn(infoView, R.id.textView_anime_info_introduction)
    }

    private fun setupViews() {
        // Set toolbar.
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Must come before the adapter is built, since infoView is given to it as headerView.
        initInfoView()
        coverImage = findViewCompat(R.id.imageView_anime_cover)

        recyclerView = findViewCompat(R.id.recyclerView_anime)
        adapter = EpisodeAdapter()
        adapter?.headerView = infoView
        layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        recyclerView?.adapter = adapter
        recyclerView?.layoutManager = layoutManager
        fab = findViewById(R.id.fab)
        // Hidden until a loader has episodes to play.
        fab?.hide()
        fab?.setOnClickListener {
            // Always plays the first episode in the list.
            playEpisodeFrom(episodes, 0)
            firebaseAnalytics.logEvent(AnalyticsEvents.clickEvent, createEventBundle("",
                    AnalyticsEvents.actionTrackingEvent, trackFrom + "" + title + ""))
        }
    }

    /**
     * Load the info page and the episode sources listed on it.
     */
    private fun loadInfo() {
        // No custom executor is set, unlike loadEpisodes, and this listener updates views directly
        // without runOnUiThread.
        AndroidNetworking.get(url)
                .addHeaders("Content-Type", "text/html; charset=utf-8")
                .addHeaders("User-Agent",
                        "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_12_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/60.0.3112.101 Safari/537.36")
                .addHeaders("Accept",
                        "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8")
                .getResponseOnlyFromNetwork()
                .build()
                .getAsOkHttpResponseAndString(object : OkHttpResponseAndStringRequestListener {
                    override fun onResponse(response: Response?, data: String?) {
                        val doc = Jsoup.parse(data)
                        val infoInfo = doc.select("").first().select("info_info").first()
                        val info = infoInfo.getElementsByTag("").first().children()
                        // The six children map to the fields by position; only the first uses
                        // text(), which includes nested elements' text, while the rest use
                        // ownText().
                        typeView?.setHtmlText(info[0].text())
                        premiereView?.setHtmlText(info[1].ownText())
                        episodesView?.setHtmlText(info[2].ownText())
                        webView?.setHtmlText(info[3].ownText())
                        authorView?.setHtmlText(info[4].ownText())
                        noteView?.setHtmlText(info[5].ownText())
                        introduction?.text = infoInfo.getElementById("info_introduction_text").text()

                        // This local shadows the field, so the field is reached below through
                        // this@AnimeActivity.
                        val episodes = doc.select("main_list").first().children()
                        for (e in episodes) {
                            val episodeTitle = e.getElementsByTag("").first().text()
                            val episode = MenuSection().apply {
                                this.title = episodeTitle
                            }
                            for (source in e.getElementsByTag("")) {
                                // Drops a trailing carriage return from the data-href value.
                                val episodeUrl = source.getElementsByTag("").attr("data-href").removeSuffix("\r")
                                val entry = SourceEntry()
                                // Only sources that pass this text check become entries, so an
                                // episode can end up with no items; playEpisodeFrom then shows the
                                // no-source toast.
                                if ("" == source.getElementsByTag("").text()
                                        || "" == source.getElementsByTag("").text()) {
                                    // The unrewritten URL is kept in name so playEpisodeFrom can
                                    // send it as the Referer.
                                    entry.name = episodeUrl
                                    // Swaps the player path prefix for the endpoint path that
                                    // playOtherSource later fetches as JSON.
                                    val url = episodeUrl.replace("https://v.myself-bbs.com/player/play/", "https://v.myself-bbs.com/api/files/index/")
                                    entry.apply {
                                        type = SourceEntry.SourceType.OTHER
                                        this.url = url
                                    }
                                    episode.addItem(entry)
                                }
                            }
                            this@AnimeActivity.episodes.add(episode)
                        }
                        // Assigns the activity's own list, then shows the FAB and redraws.
                        adapter?.items = this@AnimeActivity.episodes
                        fab?.show()
                        adapter?.notifyDataSetChanged()
                    }

                    override fun onError(anError: ANError?) {
                    }
                })
    }

    /**
     * Load episodes.
     */
    private fun loadEpisodes() {
        AndroidNetworking.get(url)
                .addHeaders("Content-Type", "text/html; charset=utf-8")
                .addHeaders("User-Agent",
                        "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_12_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/60.0.3112.101 Safari/537.36")
                .addHeaders("Accept",
                        "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8")
                .setExecutor(Executors.newSingleThreadExecutor())
                .build()
                .getAsOkHttpResponseAndString(object : OkHttpResponseAndStringRequestListener {
                    override fun onResponse(response: Response?, data: String?) {
                        val doc = Jsoup.parse(data)
                        introductionText = doc.getElementsByAttributeValue("class", "anibatch-synops").text()
                        // The safe calls make cover null when the block or image is missing; Glide
                        // is then given null.
                        val cover = doc.getElementsByAttributeValue("class", "anibatch-top").first()?.getElementsByTag("img")?.attr("original")
                        val player = doc.select("imgToVideo")
                        // Tab elements are matched to players by index to name the episodes.
                        val episodeSelector = doc.getElementsByAttributeValue("role", "presentation")
                        for (i in 0 until player.size) {
                            val episode = MenuSection()
                            // With 3 players and 2 tabs, episodes 0 and 1 take tab text and
                            // episode 2 falls back to its player's parent id.
                            if (episodeSelector.size > i)
                                episode.title = episodeSelector[i].text()
                            else
                                episode.title = player[i].parent().id().replace("", "")
                            val entry = SourceEntry().apply {
                                url = "http:" + player[i].attr("data-href")
                                // playEpisodeFrom only acts on OTHER entries, so a tap on an entry
                                // of this type starts no playback there.
                                type = SourceEntry.SourceType.D1DM
                            }
                            episode.addItem(entry)
                            episodes.add(episode)
                        }

                        runOnUiThread {
                            introduction?.text = introductionText
                            // The page's cover is loaded only when the intent supplied neither a
                            // bitmap nor a cover URL.
                            if (coverBitmap == null && coverUrl == null) {
                                Glide.with(this@AnimeActivity).load(cover).into(coverImage!!)
                            }
                            adapter?.items = episodes
                            // The FAB stays hidden when the page yielded no players.
                            if (episodes.isNotEmpty()) fab?.show()
                            adapter?.notifyDataSetChanged()
                        }
                    }

                    override fun onError(anError: ANError?) {
                    }
                })
    }

    private fun showNoSourceToast(episode: String) {
        // Logs the failed episode as an error event before telling the user.
        firebaseAnalytics.logEvent(AnalyticsEvents.clickEvent, createEventBundle("",
                AnalyticsEvents.errorEvent, "" + trackFrom + "" + title + "" + episode))
        // runOnUiThread runs at once when already on the main thread and posts otherwise, so any
        // caller thread works.
        runOnUiThread {
            Toast.makeText(this@AnimeActivity, "目前無提供此片源",
                    Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Checks the episode for sources first, then plays only its first SourceEntry and passes the
     * entry's name along as the original page URL.
     */
    private fun playEpisodeFrom(animeEpisodes: List<MenuSection>, position: Int) {
        if (animeEpisodes[position].items.size == 0) {
            showNoSourceToast(animeEpisodes[position].title)
            return
        }
        val episode = animeEpisodes[position]
        val animeUrl = episode.items[0].url
        val originalUrl = episode.items[0].name
        when (episode.items[0].type) {
            SourceEntry.SourceType.OTHER -> playOtherSource(animeUrl, originalUrl, episode)
            else -> {}
        }
    }

    private fun playOtherSource(animeUrl: String, originalUrl: String, episode: MenuSection) {
        // Fetched fresh from the network each time with caching turned off, and sent with the
        // original page URL as Referer.
        AndroidNetworking.get(animeUrl)
                .addHeaders("Content-Type", "application/json")
                .addHeaders("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10.14; rv:64.0) Gecko/20100101 Firefox/64.0")
                .addHeaders("Accept", "application/json, text/javascript, */*; q=0.01")
                .addHeaders("Referer", originalUrl)
                .setExecutor(Executors.newSingleThreadExecutor())
                .doNotCacheResponse()
                .getResponseOnlyFromNetwork()
                .build()
                .getAsOkHttpResponseAndJSONObject(object : OkHttpResponseAndJSONObjectRequestListener {
                    override fun onResponse(response: Response?, data: JSONObject?) {
                        // Each host in the host array is joined to one path string from the video
                        // object, e.g. hosts h1/ and h2/ with path p give h1/p and h2/p.
                        val list = ArrayList<String>()
                        try {
                            val hostList = data!!.getJSONArray("host")
                            val host = data.getJSONObject("video").getString("")
                            for (i in 0 until hostList.length()) {
                                logVerbose(TAG, hostList.getString(i))
                                list.add(hostList.getString(i) + host)
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }

                        AppConfigManager.instance.openVideoPlaylist(this@AnimeActivity,
                                episode.title, list, animeUrl, "${trackFrom}_$title", true)
                    }

                    override fun onError(anError: ANError?) {
                    }

                })
    }

    /**
     * Episode list with the info view as its header.
     */
    private inner class EpisodeAdapter : RecyclerView.Adapter<EpisodeAdapter.EpisodeViewHolder>() {
        /**
         * Position 0 is the header, so item i sits at adapter position i + 1.
         */
        var items: List<MenuSection> = ArrayList()
        var headerView: View? = null
        private var itemType = 1
        private var headerType = 0

        override fun getItemCount(): Int {
            // The extra row is the header, so an empty list still shows the info view.
            return items.size + 1
        }

        override fun getItemViewType(position: Int): Int {
            return if (position == 0) headerType else itemType
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): EpisodeViewHolder {

            return if (viewType == headerType) {
                // The same headerView instance is reused; an empty View stands in when none was
                // set.
                if (headerView != null)
                    EpisodeViewHolder(headerView!!)
                else
                    EpisodeViewHolder(View(viewGroup.context))
            } else {

                @SuppressLint("InflateParams")
                val itemLayout = LayoutInflater.from(viewGroup.context).inflate(
                        R.layout.adapter_anime_episode_list_item, null)
                itemLayout.layoutParams = RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
                EpisodeViewHolder(itemLayout)
            }
        }

        override fun onBindViewHolder(viewHolder: EpisodeViewHolder, position: Int) {
            if (getItemViewType(position) == headerType) {
                return
            }
            // Turns the adapter position into an index into items, e.g. position 3 binds items[2].
            val position = position - 1

            val itemView = viewHolder.itemView
            val tv = itemView.findViewById<TextView>(R.id.textView_anime_episode)
            tv.text = items[position].title
            itemView.setOnClickListener {
                // The click captures the list and index from bind time and plays that episode.
                this@AnimeActivity.playEpisodeFrom(items, position)
                firebaseAnalytics.logEvent(AnalyticsEvents.clickEvent, createEventBundle("",
                        AnalyticsEvents.actionTrackingEvent, "" + trackFrom + "" + title + "" + items[position].title))
            }
        }

        inner class EpisodeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    }

    companion object {
        /**
         * Log tag shared by every log call in this activity.
         */
        private val TAG = AnimeActivity::class.java.simpleName
    }
}
