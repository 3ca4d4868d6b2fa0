/*
 * Shows a two-column grid of anime entries scraped from HTML pages: each page is fetched with
 * AndroidNetworking, parsed with Jsoup into LinkInfo items, and added to one shared list.
 * onViewCreated builds the adapter over that list, prepares the loading dialog and native ad, then
 * loadFirstPage picks a fetch path by bbsType and mode. The adapter's load-more listener drives
 * the later pages. Each fetch turns load-more off before its request and turns it back on in both
 * callbacks. Tapping an item reaches onResult, which for 69 scrapes a video source to play and
 * otherwise opens AnimeActivity.
 */
package idv.kuma.app.komica.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast
import android.app.SearchManager
import android.content.Context
import android.content.Intent
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.core.content.ContextCompat
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.callbacks.onShow
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.interfaces.OkHttpResponseAndStringRequestListener
import com.androidnetworking.interfaces.StringRequestListener
import com.androidnetworking.error.ANError
import com.mopub.nativeads.NativeAd
import com.mopub.nativeads.NativeErrorCode
import ads.NativeAdCallback
import ads.NativeAdLoader
import ads.StaticNativeRenderer
import ads.ViewBinderHolder
import okhttp3.Response
import idv.kuma.app.komica.R
import idv.kuma.app.komica.activities.AnimeActivity
import idv.kuma.app.komica.analytics.AnalyticsEvents
import idv.kuma.app.komica.analytics.WebUrlFormatterUtils
import idv.kuma.app.komica.auth.AdManager
import idv.kuma.app.komica.auth.AppConfigManager
import idv.kuma.app.komica.entities.LinkInfo
import idv.kuma.app.komica.fragments.callback.BaseFragment
import idv.kuma.app.komica.fragments.callback.ResultCallback
import idv.kuma.app.komica.loadmore.LoadMoreListener
import idv.kuma.app.komica.ui.SpacingItemDecoration
import idv.kuma.app.komica.util.AppLog
import idv.kuma.app.komica.util.createEventBundle
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import org.jsoup.nodes.Node

class AnimeListFragment : BaseFragment(), ResultCallback<Int> {
  /**
   * Backing list passed by reference to the adapter; fetch callbacks clear or append to it and
   * then call notifyDataSetChanged so the grid picks up the change.
   */
  private val animeList: MutableList<LinkInfo> = ArrayList<LinkInfo>()
  private var recyclerView: RecyclerView? = null
  private var layoutManager: GridLayoutManager? = null
  private var adapter: AnimeListAdapter? = null
  /**
   * Page count read from the pager of the first successful anime-list response; 0 means not yet
   * known, so it is read once per fragment.
   */
  private var totalPages: Int = 0
  /**
   * Next page to request; starts at 1, grows after successful anime-list or search parses, and is
   * reset by resetPage before a new search.
   */
  private var page = 1
  /**
   * Default used only when the fragment has no arguments; onCreate overwrites it from
   * "animeBBSType".
   */
  private var bbsType = 69
  private var mode: String? = "channel"
  private var moPubNative: NativeAdLoader? = null
  private var loadingDialog: MaterialDialog? = null
  /**
   * Joined into analytics labels and the player's tracking string; only the 113 branch of
   * loadFirstPage assigns it.
   */
  private var prefix = ""
  /**
   * Last submitted query; search-mode load-more only fetches while this is non-empty.
   */
  private var keyword = ""

  /**
   * Requests the page at `page` through buildPageUrl and appends one LinkInfo per matched block;
   * load-more is switched off first so a scroll cannot start a second request for the same page
   * before this one answers.
   */
  private fun fetchAnimeList() {
    adapter?.setLoadMoreEnabled(false)

    val animeUrl = buildPageUrl(page)

    val request = AndroidNetworking.get(animeUrl)

    request.addHeaders("Content-Type", "text/html; charset=utf-8")
    request.addHeaders("User-Agent",
        "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_12_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/60.0.3112.101 Safari/537.36")
    request.addHeaders("Accept",
        "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8")
    request.addHeaders("User-Agent",
        "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_12_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/60.0.3112.101 Safari/537.36")

    request.build().getAsString(object : StringRequestListener {
      // Re-enabling load-more with the failed flag lets the adapter show a failure state; `page`
      // is unchanged, so the next trigger retries the same page.
      override fun onError(anError: ANError) {
        adapter?.setLoadMoreEnabled(true)
        adapter?.setLoadFailed(true)
      }

      override fun onResponse(html: String) {
        adapter?.setLoadMoreEnabled(true)
        adapter?.setLoadFailed(false)

        if (page == 0) {
          animeList.clear()
        }

        val doc = Jsoup.parse(html)
        val divModerate = doc.getElementById("moderate")
        val divs = divModerate.select("").first().select("")

        for (div in divs) {
          val a = div.select("").first()
          val linkInfo = LinkInfo()
          linkInfo.setName(a.attr("title"))
          // The href and img src are taken as relative paths and joined onto getBaseUrl.
          linkInfo.setUrl(WebUrlFormatterUtils.getBaseUrl() + a.attr("href"))
          val thumbnailUrl = WebUrlFormatterUtils.getBaseUrl() + a.select("img").attr("src")
          linkInfo.setThumbnailUrl(thumbnailUrl)
          linkInfo.setLabel(div.getElementsByClass("ep_box").text())
          linkInfo.setDescription(div.getElementsByClass("").last().getElementsByClass("").last().html())

          animeList.add(linkInfo)
        }

        // Reading the pager only while the count is 0 keeps the first page's count for all later
        // pages.
        if (totalPages == 0) {
          totalPages = doc.getElementById("fd_page_bottom").getElementsByClass("").first().getElementsByTag("").size
        }

        adapter?.notifyDataSetChanged()

        // Example with totalPages 3: after page 2 loads, page becomes 3 and 3 > 3 is false, so
        // load-more stays on; after page 3, page becomes 4 and load-more stays off.
        page += 1
        adapter?.setLoadMoreEnabled(!(page > totalPages))
      }
    })
  }

  /**
   * Loads the listing page for `page` and hands the document to parseIndexPage, which only
   * appends, so each call adds to the shown entries; this method does not advance `page`, so its
   * load-more listener does that first.
   */
  private fun fetchBbsList() {
    adapter?.setLoadMoreEnabled(false)
    val request = AndroidNetworking.get("" + page)
    // Delivering callbacks on the main executor lets them change adapter state directly.
    request.setExecutor(ContextCompat.getMainExecutor(requireContext()))

    request.addHeaders(
        "User-Agent",
        "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_12_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/60.0.3112.101 Safari/537.36")
    request.addHeaders("Accept", "*/*")
    request.build().getAsOkHttpResponseAndString(object : OkHttpResponseAndStringRequestListener {
      override fun onResponse(response: Response, html: String) {
        adapter?.setLoadMoreEnabled(true)
        adapter?.setLoadFailed(false)

        val doc = Jsoup.parse(html)
        parseIndexPage(doc)
        activity?.runOnUiThread { adapter?.notifyDataSetChanged() }
      }

      override fun onError(e: ANError) {
        adapter?.setLoadMoreEnabled(true)
        adapter?.setLoadFailed(true)
      }
    })
  }

  /**
   * Called before a new search so loadSearchPage asks for page 1, which also makes it clear the
   * previous results.
   */
  private fun resetPage() {
    page = 1
  }

  /**
   * Load-more hook for the 113 and 133 types; triggers that arrive while a fetch has load-more
   * disabled are ignored.
   */
  private fun setupLoadMore() {
    adapter?.setLoadMoreListener(object : LoadMoreListener {
      override fun onLoadMore() {
        if (adapter?.isLoadMoreEnabled() == true) {
          fetchAnimeList()
        }
      }
    })
  }

  /**
   * Maps the view ids of ad_view_medium into a StaticNativeRenderer, builds a NativeAdLoader
   * around a freshly inflated copy of that layout, and hands it to AdManager. Most callbacks only
   * log; onAdLoaded moves the ad view into the loading dialog.
   */
  private fun loadNativeAd() {
    val nativeReusableAdBuilder = ViewBinderHolder.Builder(R.layout.ad_view_medium)
    nativeReusableAdBuilder.setIconImageId(R.id.imageView_NativeAdIcon)
    nativeReusableAdBuilder.setMainImageId(R.id.imageView_NativeAdCover)
    nativeReusableAdBuilder.setPrivacyInformationIconImageId(R.id.imageView_NativeAd_PrivacyIcon)
    nativeReusableAdBuilder.setTitleId(R.id.textView_NativeAdTitle)
    nativeReusableAdBuilder.setCallToActionId(R.id.button_NativeButtonTitle)
    val binder = nativeReusableAdBuilder.build()
    // Inflated without a parent so that onAdLoaded can attach it to the dialog's container.
    val nativeFacebookAd = LayoutInflater.from(context).inflate(R.layout.ad_view_medium, null)
    val adRenderer = StaticNativeRenderer(binder)

    moPubNative = NativeAdLoader(context, "", nativeFacebookAd, object : NativeAdCallback {
      override fun onNativeLoad(nativeAd: NativeAd?) {
        AppLog.logWarning(tag, "onNativeLoad")
      }

      override fun onNativeFail(errorCode: NativeErrorCode) {
        AppLog.logWarning(tag, "onNativeFail")
      }

      override fun onAdLoaded(view: View?) {
        AppLog.logWarning(tag, "onNativeLoad")
        // Show the loaded ad inside the loading dialog's container
        val frameLayout = loadingDialog?.let { it.getCustomView() }
            ?.findViewById<View>(R.id.frameLayout_loading_ads_container) as FrameLayout
        frameLayout.visibility = View.VISIBLE
        // Removing earlier children keeps a single ad in the container when a new one loads.
        if (frameLayout.childCount > 0) {
          frameLayout.removeAllViews()
        }

        // A View can have only one parent and addView throws for a child that is already attached,
        // so the ad view is added only while detached.
        val parent = view?.parent
        if (parent == null) {
          frameLayout.addView(view)
        }
      }

      override fun onAdClicked(view: View?) {
        AppLog.logWarning(tag, "onNativeClick")
      }

      override fun onAdImpression(view: View?) {
        AppLog.logWarning(tag, "onNativeImpression")
      }
    })

    // The renderer is registered before AdManager starts the load so a loaded ad can be rendered.
    moPubNative?.registerAdRenderer(adRenderer)

    val adManager = AdManager.getInstance()
    adManager.loadNativeAd(moPubNative)
  }

  /**
   * Builds the dialog shown while an episode page is fetched; it neither dismisses itself nor can
   * be cancelled, so only playEpisode's callbacks close it.
   */
  private fun setupLoadingDialog() {
    val dialog = MaterialDialog(context!!)
    dialog.customView(R.layout.ad_view_loading, null, false, false, false, false)
    dialog.onShow {
      it.noAutoDismiss()
      it.cancelable(false)
    }
    loadingDialog = dialog
  }


  /**
   * Reads type and mode from the arguments written by newInstance; a missing key yields 0 from
   * getInt and null from getString.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    val args = arguments
    if (args != null) {
      bbsType = args.getInt("animeBBSType")
      mode = args.getString("animeMod")
    }

    // Only search mode contributes an options menu, so the search action appears only there.
    setHasOptionsMenu(mode == "search")
  }

  override fun onCreateOptionsMenu(menu: Menu,
                                   inflater: MenuInflater) {
    super.onCreateOptionsMenu(menu, inflater)
    // Inflate the menu; this adds items to the action bar if it is present.
    inflater.inflate(R.menu.menu_anime, menu)

    // Get the SearchView and set the searchable configuration
    val searchManager = activity?.getSystemService(Context.SEARCH_SERVICE) as SearchManager
    val searchItem = menu.findItem(R.id.action_search)
    val searchView = searchItem?.actionView as SearchView
    // On submit the page is reset and the query stored before loadSearchPage, so the request
    // targets page 1 and replaces the old results; returning false leaves the SearchView's default
    // submit handling in place.
    searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
      override fun onQueryTextSubmit(query: String): Boolean {
        analytics.logEvent(
            AnalyticsEvents.actionTrackingEvent,
            createEventBundle("", AnalyticsEvents.searchEvent, "" + query))
        resetPage()
        keyword = query
        loadSearchPage(keyword)

        return false
      }

      override fun onQueryTextChange(newText: String): Boolean {
        return false
      }
    })
    // Assumes current activity is the searchable activity
    searchView.setSearchableInfo(searchManager.getSearchableInfo(activity?.componentName))
    searchView.setIconifiedByDefault(true)
  }

  override fun onCreateView(inflater: LayoutInflater,
                            container: ViewGroup?,
                            savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.fragment_anime_list, container, false)
  }

  override fun onDestroyView() {
    super.onDestroyView()
    moPubNative?.destroy()
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    return super.onOptionsItemSelected(item)
  }

  override fun onResume() {
    super.onResume()
  }

  override fun onViewCreated(view: View,
                             savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    recyclerView = view.findViewById(R.id.recyclerView_animeList) as RecyclerView?
    layoutManager = GridLayoutManager(context, 2)
    // The fragment is passed as the ResultCallback, so item taps come back through onResult with
    // the tapped index.
    adapter = AnimeListAdapter(animeList, bbsType, this)
    recyclerView?.adapter = adapter
    recyclerView?.layoutManager = layoutManager

    recyclerView?.addItemDecoration(SpacingItemDecoration())

    // Dialog first, ad second, data third: the ad callback writes into the dialog's custom view.
    setupLoadingDialog()
    loadNativeAd()
    loadFirstPage()
  }

  /**
   * Chooses the fetch path and load-more behaviour by bbsType; any value other than 69, 113 or 133
   * loads nothing. Within 69, search mode pages through loadSearchPage, which advances `page`
   * itself, while other modes use fetchBbsList, whose listener must increment `page` before
   * fetching.
   */
  private fun loadFirstPage() {
    when (bbsType) {
      69 -> if (mode == "search") {
        loadSearchPage(keyword)
        val loadMoreListener = object : LoadMoreListener {
          override fun onLoadMore() {
            if (adapter?.isLoadMoreEnabled() == true) {
              if (keyword.isNotEmpty()) {
                loadSearchPage(keyword)
              }
            }
          }
        }
        adapter?.setLoadMoreListener(loadMoreListener)
        adapter?.setLoadMoreEnabled(true)
      } else {
        fetchBbsList()
        val loadMoreListener = object : LoadMoreListener {
          override fun onLoadMore() {
            if (adapter?.isLoadMoreEnabled() == true) {
              page += 1
              fetchBbsList()
            }
          }
        }
        adapter?.setLoadMoreListener(loadMoreListener)
        adapter?.setLoadMoreEnabled(true)
      }

      113 -> {
        prefix = ""
        setupLoadMore()
        fetchAnimeList()
      }

      133 -> {
        setupLoadMore()
        fetchAnimeList()
      }
    }
  }

  /**
   * Builds the URL from mode and `page`, appending the query only in search mode. A URL containing
   * "index" is parsed like the listing page; any other URL is parsed as a table of result rows
   * with one entry per cell.
   */
  private fun loadSearchPage(query: String?) {
    adapter?.setLoadMoreEnabled(false)
    val searchBase = "" + mode + ""

    var refidUrl = searchBase + page
    if (mode == "search") {
      refidUrl = refidUrl + "" + query
    }
    val pageUrl = refidUrl


    val request=AndroidNetworking.get(pageUrl)
    request.setExecutor(ContextCompat.getMainExecutor(requireContext()))

    request.addHeaders("Content-Type", "text/html; charset=utf-8")
    request.addHeaders("User-Agent",
        "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_12_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/60.0.3112.101 Safari/537.36")
    request.addHeaders("Accept",
        "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8")




    request.build().getAsOkHttpResponseAndString(object : OkHttpResponseAndStringRequestListener {
      override fun onResponse(response: Response, html: String) {

        adapter?.setLoadMoreEnabled(true)
        adapter?.setLoadFailed(false)

        // Page 1 means a fresh search or first load, so earlier entries are replaced rather than
        // appended to.
        if (page == 1) {
          animeList.clear()
        }

        val doc = Jsoup.parse(html)

        if (pageUrl.contains("index")) {
          parseIndexPage(doc)
        }else {

          try {
            val searchListDiv = doc.getElementsByClass("fixwidth")

            val div = searchListDiv.last()
            val trs = div.select("")

            // Drop the last and the first row, which hold no entries
            if (trs.size > 0) {
              trs.removeAt(trs.size -1)
            }

            // If no rows remain after dropping the last one, the list is refreshed and `page` is
            // not advanced, so the next trigger asks for the same page.
            if (trs.size <= 0) {
              adapter?.notifyDataSetChanged()
              return
            }
            trs.removeAt(0)

            for (tr in trs) {
              val tds = tr.select("")
              // Each cell becomes one LinkInfo: its first matched element gives label and title,
              // and its third gives the description.
              for (td in tds) {
                val a = td.select("div").first().select("").first()
                val url = "" + a.attr("href")
                val img = a.select("img").attr("src")
                val epInfo = td.select("").get(0).html()
                val title = td.select("").get(0).text()
                val firstEp = td.select("").get(1).text()
                val description = td.select("").get(2).text()



                val linkInfo = LinkInfo()
                linkInfo.setLabel(epInfo)
                linkInfo.setUrl(url)
                linkInfo.setThumbnailUrl(img)
                linkInfo.setName(title)
                linkInfo.setDescription(description)

                animeList.add(linkInfo)
              }
            }

            // Only a fully parsed table advances the page; the "index" branch leaves `page` as it
            // is.
            page = page+1

          } catch (e: Exception) {
            if (activity == null) {
              return
            }
            activity?.runOnUiThread {
              analytics.logEvent(AnalyticsEvents.errorEvent, createEventBundle(
                  "", "" + refidUrl, "" + e.message))
              Toast.makeText(context, "頁面讀取出錯，請重新進入此頁", Toast.LENGTH_LONG).show()
            }
          }

        }

        // Once the fragment is detached there is no activity to refresh the list on.
        if (activity == null) {
          return
        }

        activity?.runOnUiThread {
          adapter?.notifyDataSetChanged()
        }



      }

      override fun onError(e: ANError) {
        AppLog.logError(tag, e.message)
        adapter?.setLoadMoreEnabled(true)
        adapter?.setLoadFailed(true)
      }
    })
  }

  /**
   * Negative indexes are ignored. Type 69 shows the loading dialog and after 3000 ms calls
   * playEpisode with the item's label and URL; other types open AnimeActivity with cover, URL,
   * tracking prefix and a title.
   */
  override fun onResult(index: Int) {
    if (index < 0) {
      return
    }

    analytics.logEvent(
        AnalyticsEvents.actionTrackingEvent,
        createEventBundle("", AnalyticsEvents.clickEvent, "" + prefix + "" + animeList[index]
            .getLabel()))

    if (bbsType == 69) {
      loadingDialog?.show()
      view?.postDelayed({
        val title = animeList[index]
            .getLabel()
        val url = animeList[index]
            .getUrl()
        playEpisode(title, url)
      }, 3000)
    } else {
      val intent = Intent(activity, AnimeActivity::class.java)
      intent.putExtra("key_web_type", bbsType)
      intent.putExtra("coverUrl", animeList[index].getThumbnailUrl())
      intent.putExtra("url", animeList[index].getUrl())
      // Types 113 and 133 pass the name as the title, because fetchAnimeList fills the name from
      // the link title; other types pass the label.
      if (bbsType != 113 && bbsType != 133) {
        intent.putExtra("title", animeList[index].getLabel())
      } else {
        intent.putExtra("title", animeList[index].getName())
      }
      intent.putExtra("trackFrom", prefix)

      startActivity(intent)
    }
  }

  /**
   * Maps a page number to a URL; every value except 113 uses the serialized listing URL.
   */
  private fun buildPageUrl(page: Int): String {
    when (bbsType) {
      113 -> return WebUrlFormatterUtils.getBBSAnimeAll(context, page)
      133 -> return WebUrlFormatterUtils.getBBSAnimeSerialized(context, page)
      else -> return WebUrlFormatterUtils.getBBSAnimeSerialized(context, page)
    }
  }

  /**
   * Fetches the episode page and plays the src of the first source inside the first video element;
   * the dialog is dismissed first on both success and failure so it never stays open after the
   * request ends.
   */
  private fun playEpisode(title: String, url: String) {
    val request = AndroidNetworking.get(url)
    request.addHeaders("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8")

    request.build().getAsOkHttpResponseAndString(object : OkHttpResponseAndStringRequestListener {
      override fun onResponse(response: Response, html: String) {
        loadingDialog?.dismiss()
        val doc = Jsoup.parse(html)
        val videos = doc.select("video")
        if (videos.isEmpty()) {
          Toast.makeText(context, "此影片目前無法播放", Toast.LENGTH_LONG).show()
          return
        }
        val player = videos.first()
        val vUrl = player.select("source").attr("src")
        // Both a missing video element and an empty source src end with the same long toast and no
        // playback.
        if (vUrl == null || vUrl.isEmpty()) {
          Toast.makeText(context, "此影片目前無法播放", Toast.LENGTH_LONG).show()
          return
        }
        // A detached fragment has no context, so playback is skipped; the tracking string is
        // prefix, "_" and the title.
        val context = context ?: return
        val appConfigManager = AppConfigManager.instance
        appConfigManager.openVideoPlayer(context, title, vUrl, url, "" + prefix + "_" + title,
            true)
      }

      override fun onError(e: ANError) {
        loadingDialog?.dismiss()
      }
    })
  }

  /**
   * Collects entries from a listing page. Anchors whose attribute starts with "aaa" are tried
   * first, taking the link from a nested target=_blank anchor and skipping any anchor without one.
   * When there are none, every target=_blank anchor is used as the link, and anchors without an
   * img are skipped.
   */
  private fun parseIndexPage(doc: Document) {
    val elIndex = doc.getElementById("index_ids")
    if (elIndex != null) {
      elIndex.html()
    }
    var hasTarget = true
    var aTags = doc.getElementsByAttributeValueStarting("", "aaa")

    if (aTags.size == 0) {
      hasTarget = false
      aTags = doc.getElementsByAttributeValue("target", "_blank")
    }

    for (aTag in aTags) {
      val img: String
      val videoA: Node?
      if (hasTarget) {
        videoA = aTag.getElementsByAttributeValue("target", "_blank").first()
        if(videoA==null)continue
      } else {
        videoA = aTag

        val imgArr = aTag.select("img")
        if (imgArr.size == 0) {
          continue
        }
      }

      // The "abs:" prefix asks Jsoup to resolve the attribute against the document's base URI.
      val href = videoA?.attr("abs:href")

      img= aTag.select("img").attr("abs:src")
      val title = aTag.select("").attr("title")

      val name = title.removeSuffix("")


      AppLog.logWarning(tag, "video: $href img: $img title: $name")

      val info = LinkInfo()
      info.setName(name)
      info.setThumbnailUrl(img)
      info.setUrl(href)
      // The description is the third matched element inside the first img_box of the anchor.
      info.setDescription(aTag.getElementsByClass("img_box").first().select("").get(2).text())

      animeList.add(info)
    }
  }

  companion object Factory {
    private val tag = AnimeListFragment::class.java.simpleName

    /**
     * Writes the argument keys that onCreate reads back, so bbsType and mode survive fragment
     * re-creation.
     */
    fun newInstance(bbsType: Int,
                    mode: String): AnimeListFragment {
      val fragment = AnimeListFragment()
      val args = Bundle()
      args.putInt("animeBBSType", bbsType)
      args.putString("animeMod", mode)
      fragment.arguments = args
      return fragment
    }
  }
}
