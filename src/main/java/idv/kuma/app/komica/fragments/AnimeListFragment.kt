package idv.kuma.app.komica.fragments

import android.os.Bundle
import android.os.Handler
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
import c.a.a.MaterialDialog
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
import idv.kuma.app.komica.analytics.WebUrlFormaterUtils
import idv.kuma.app.komica.auth.AdManager
import idv.kuma.app.komica.auth.AppConfigManager
import idv.kuma.app.komica.entities.LinkInfo
import idv.kuma.app.komica.fragments.callback.BaseFragment
import idv.kuma.app.komica.fragments.callback.ResultCallback
import idv.kuma.app.komica.loadmore.LoadMoreListener
import idv.kuma.app.komica.ui.SpacingItemDecoration
import idv.kuma.app.komica.util.AppLog
import idv.kuma.app.komica.util.createEventBundle
import java.util.concurrent.Executors
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import org.jsoup.nodes.Node

class AnimeListFragment : BaseFragment(), ResultCallback<Int> {
  private val animeList: MutableList<LinkInfo> = ArrayList<LinkInfo>()
  private var recyclerView: RecyclerView? = null
  private var layoutManager: GridLayoutManager? = null
  private var adapter: AnimeListAdapter? = null
  private var totalPages: Int = 0
  private var page = 1
  private var bbsType = 69
  private var mode: String? = "channel"
  private var moPubNative: NativeAdLoader? = null
  private var loadingDialog: MaterialDialog? = null
  private var prefix = ""
  private var keyword = ""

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
      override fun onError(anError: ANError) {
        adapter?.setLoadMoreEnabled(true)
        adapter?.setLoadFailed(true)
      }

      override fun onResponse(s: String) {
        adapter?.setLoadMoreEnabled(true)
        adapter?.setLoadFailed(false)

        if (page == 0) {
          animeList.clear()
        }

        val doc = Jsoup.a(s)
        val divModerate = doc.f("moderate")
        val divs = divModerate.i("").d().i("")

        for (div in divs) {
          val a = div.i("").d()
          val linkInfo = LinkInfo()
          linkInfo.setTitle(a.b("title"))
          linkInfo.setPageUrl(WebUrlFormaterUtils.getBaseUrl() + a.b("href"))
          val imgElement = WebUrlFormaterUtils.getBaseUrl() + a.i("img").a("src")
          linkInfo.setThumbnailUrl(imgElement)
          linkInfo.setEpInfo(div.h("ep_box").g())
          linkInfo.setDescription(div.h("").e().h("").e().M())

          animeList.add(linkInfo)
        }

        if (totalPages == 0) {
          totalPages = doc.f("fd_page_bottom").h("").d().l("").size
        }

        adapter?.notifyDataSetChanged()

        page += 1
        adapter?.setLoadMoreEnabled(!(page > totalPages))
      }
    })
  }

  private fun fetchBbsList() {
    adapter?.setLoadMoreEnabled(false)
    val request = AndroidNetworking.get("" + page)
    request.setExecutor(Executors.newSingleThreadExecutor())

    request.addHeaders(
        "User-Agent",
        "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_12_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/60.0.3112.101 Safari/537.36")
    request.addHeaders("Accept", "*/*")
    request.build().getAsOkHttpResponseAndString(object : OkHttpResponseAndStringRequestListener {
      override fun onResponse(response: Response, s: String) {
        adapter?.setLoadMoreEnabled(true)
        adapter?.setLoadFailed(false)

        val doc = Jsoup.a(s)
        parseIndexPage(doc)
        activity?.runOnUiThread { adapter?.notifyDataSetChanged() }
      }

      override fun onError(e: ANError) {
        adapter?.setLoadMoreEnabled(true)
        adapter?.setLoadFailed(true)
      }
    })
  }

  private fun resetPage() {
    page = 1
  }

  private fun setupLoadMore() {
    adapter?.setLoadMoreListener(object : LoadMoreListener {
      override fun onLoadMore() {
        if (adapter?.isLoadMoreEnabled == true) {
          fetchAnimeList()
        }
      }
    })
  }

  private fun loadNativeAd() {
    val nativeReusableAdBuilder = ViewBinderHolder.Builder(R.layout.ad_view_medium)
    nativeReusableAdBuilder.setIconImageId(R.id.imageView_NativeAdIcon)
    nativeReusableAdBuilder.setMainImageId(R.id.imageView_NativeAdCover)
    nativeReusableAdBuilder.setPrivacyInformationIconImageId(R.id.imageView_NativeAd_PrivacyIcon)
    nativeReusableAdBuilder.setTitleId(R.id.textView_NativeAdTitle)
    nativeReusableAdBuilder.setCallToActionId(R.id.button_NativeButtonTitle)
    val binder = nativeReusableAdBuilder.build()
    val nativeFacebookAd = LayoutInflater.from(context).inflate(R.layout.ad_view_medium, null)
    val adRenderer = StaticNativeRenderer(binder)

    moPubNative = NativeAdLoader(context, "", nativeFacebookAd, object : NativeAdCallback {
      override fun onNativeLoad(nativeAd: NativeAd) {
        AppLog.logWarning(tag, "onNativeLoad")
      }

      override fun onNativeFail(errorCode: NativeErrorCode) {
        AppLog.logWarning(tag, "onNativeFail")
      }

      override fun onAdLoaded(view: View?) {
        AppLog.logWarning(tag, "onNativeLoad")
        // Show the loaded ad inside the loading dialog's container
        val frameLayout = loadingDialog?.let { c.a.a.q.a_2.a(it) }
            .findView(R.id.frameLayout_loading_ads_container) as FrameLayout
        frameLayout.visibility = View.VISIBLE
        if (frameLayout.childCount > 0) {
          frameLayout.removeAllViews()
        }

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

    moPubNative?.registerAdRenderer(adRenderer)

    val adManager = AdManager.getInstance()
    adManager.loadAd(moPubNative)
  }

  private fun setupLoadingDialog() {
    val dialog = MaterialDialog(context!!)
    c.a.a.q.a_2.a(dialog, R.layout.ad_view_loading, null, false, false, false, false)
    c.a.a.o.a_2.b(dialog) {
      it.h()
      it.a(false)
    }
    loadingDialog = dialog
  }


  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    val args = arguments
    if (args != null) {
      bbsType = args.getInt("animeBBSType")
      mode = args.getString("animeMod")
    }

    setHasOptionsMenu(mode == "search")

    val requestParams = HashMap<String,Any>()
    val handler = Handler()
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
    searchView.setOnQueryTextListener(object : SearchView.m {
      override fun b(query: String): Boolean {
        analytics.logEvent(
            AnalyticsEvents.Event.userActionEvent(),
            createEventBundle("", AnalyticsEvents.Event.searchKey(), "" + query))
        resetPage()
        keyword = query
        loadSearchPage(keyword)

        return false
      }

      override fun a(newText: String): Boolean {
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
    recyclerView = view.findView(R.id.recyclerView_animeList) as RecyclerView?
    layoutManager = GridLayoutManager(context, 2)
    adapter = AnimeListAdapter(animeList, bbsType, this)
    recyclerView?.adapter = adapter
    recyclerView?.layoutManager = layoutManager

    recyclerView?.addItemDecoration(SpacingItemDecoration())

    setupLoadingDialog()
    loadNativeAd()
    loadFirstPage()
  }

  private fun loadFirstPage() {
    when (bbsType) {
      69 -> if (mode == "search") {
        loadSearchPage(keyword)
        val loadMoreListener = object : LoadMoreListener {
          override fun onLoadMore() {
            if (adapter?.isLoadMoreEnabled == true) {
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
            if (adapter?.isLoadMoreEnabled == true) {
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

  private fun loadSearchPage(query: String?) {
    adapter?.setLoadMoreEnabled(false)
    val searchBase = "" + mode + ""

    var refidUrl = searchBase + page
    if (mode == "search") {
      refidUrl = refidUrl + "" + query
    }
    val pageUrl = refidUrl


    val request=AndroidNetworking.get(pageUrl)
    val  exec= Executors.newSingleThreadExecutor()
    request.setExecutor(exec)

    request.addHeaders("Content-Type", "text/html; charset=utf-8")
    request.addHeaders("User-Agent",
        "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_12_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/60.0.3112.101 Safari/537.36")
    request.addHeaders("Accept",
        "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8")




    request.build().getAsOkHttpResponseAndString(object : OkHttpResponseAndStringRequestListener {
      override fun onResponse(response: Response, s: String) {

        adapter?.setLoadMoreEnabled(true)
        adapter?.setLoadFailed(false)

        if (page == 1) {
          animeList.clear()
        }

        val doc = Jsoup.a(s)

        if (pageUrl.contains("index")) {
          parseIndexPage(doc)
        }else {

          try {
            val searchListDiv = doc.h("fixwidth")

            val div = searchListDiv.e()
            val trs = div.i("")

            // Drop the last and the first row, which hold no entries
            if (trs.size > 0) {
              trs.removeAt(trs.size -1)
            }

            if (trs.size <= 0) {
              return
            }
            trs.removeAt(0)

            for (tr in trs) {
              val tds = tr.i("")
              for (td in tds) {
                val a = td.i("div").d().i("").d()
                val url = "" + a.b("href")
                val img = a.i("img").a("src")
                val epInfo = td.i("").get(0).M()
                val title = td.i("").get(0).E()
                val firstEp = td.i("").get(1).E()
                val description = td.i("").get(2).E()



                val linkInfo = LinkInfo()
                linkInfo.setEpInfo(epInfo)
                linkInfo.setPageUrl(url)
                linkInfo.setThumbnailUrl(img)
                linkInfo.setTitle(title)
                linkInfo.setDescription(description)

                animeList.add(linkInfo)
              }
            }

            page = page+1

          } catch (e: Exception) {
            if (activity == null) {
              return
            }
            activity?.runOnUiThread {
              analytics.logEvent(AnalyticsEvents.Event.parseErrorEvent(), createEventBundle(
                  "", "" + refidUrl, "" + e.message))
              Toast.makeText(context, "頁面讀取出錯，請重新進入此頁", Toast.LENGTH_LONG).show()
            }
          }

        }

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

  override fun onResult(index: Int?) {
    if (index!! < 0) {
      return
    }

    analytics.logEvent(
        AnalyticsEvents.Event.userActionEvent(),
        createEventBundle("", AnalyticsEvents.Event.animeClickKey(), "" + prefix + "" + animeList[index]
            .getEpInfo()))

    if (bbsType == 69) {
      loadingDialog?.show()
      view?.postDelayed({
        val title = animeList[index]
            .getEpInfo()
        val url = animeList[index]
            .getPageUrl()
        playEpisode(title, url)
      }, 3000)
    } else {
      val intent = Intent(activity, AnimeActivity::class.java)
      intent.putExtra("key_web_type", bbsType)
      intent.putExtra("coverUrl", animeList[index].getThumbnailUrl())
      intent.putExtra("url", animeList[index].getPageUrl())
      if (bbsType != 113 && bbsType != 133) {
        intent.putExtra("title", animeList[index].getEpInfo())
      } else {
        intent.putExtra("title", animeList[index].getTitle())
      }
      intent.putExtra("trackFrom", prefix)

      startActivity(intent)
    }
  }

  private fun buildPageUrl(page: Int): String {
    when (bbsType) {
      113 -> return WebUrlFormaterUtils.getBBSAnimeAll(context, page)
      133 -> return WebUrlFormaterUtils.getBBSAnimeSerialized(context, page)
      else -> return WebUrlFormaterUtils.getBBSAnimeSerialized(context, page)
    }
  }

  private fun playEpisode(title: String, url: String) {
    val request = AndroidNetworking.get(url)
    request.addHeaders("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8")

    request.build().getAsOkHttpResponseAndString(object : OkHttpResponseAndStringRequestListener {
      override fun onResponse(response: Response, s: String) {
        loadingDialog?.dismiss()
        val doc = Jsoup.a(s)
        val videos = doc.i("video")
        if (videos.isEmpty()) {
          Toast.makeText(context, "此影片目前無法播放", Toast.LENGTH_LONG).show()
          return
        }
        val player = videos.d()
        val vUrl = player.i("source").a("src")
        if (vUrl == null || vUrl.isEmpty()) {
          Toast.makeText(context, "此影片目前無法播放", Toast.LENGTH_LONG).show()
          return
        }
        val context = context ?: return
        val appConfigManager = AppConfigManager.CONFIG_COMPANION.getInstance()
        appConfigManager.openVideoPlayer(context, title, vUrl, url, "" + prefix + "_" + title,
            true)
      }

      override fun onError(e: ANError) {

      }
    })
  }

  private fun parseIndexPage(doc: Document) {
    val elIndex = doc.f("index_ids")
    if (elIndex != null) {
      elIndex.M()
    }
    var hasTarget = true
    var aTags = doc.d("", "aaa")

    if (aTags.size == 0) {
      hasTarget = false
      aTags = doc.b("target", "_blank")
    }

    for (aTag in aTags) {
      val img: String
      val videoA: Node?
      if (hasTarget) {
        videoA = aTag.b("target", "_blank").d()
        if(videoA==null)continue
      } else {
        videoA = aTag

        val imgArr = aTag.i("img")
        if (imgArr.size == 0) {
          continue
        }
      }

      val href = videoA?.b("abs:href")

      img= aTag.i("img").a("abs:src")
      val title = aTag.i("").a("abs:title")

      val ttt = kotlin.z.f_2.a(title, "")


      AppLog.logWarning(tag, "video: $href img: $img title: $ttt")

      val info = LinkInfo()
      info.setTitle(ttt)
      info.setThumbnailUrl(img)
      info.setPageUrl(href)
      info.setDescription(aTag.h("img_box").d().i("").get(2).E())

      animeList.add(info)
    }
  }

  companion object {
    private val tag = AnimeListFragment::class.java.simpleName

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
