/*
 * Singleton that resolves a video link to a playable URL and opens the player. loadYoutubeVideo
 * shows a progress dialog and requests the info URL from the network without caching. It reads the
 * title and url of the first video in the JSON reply and passes them to AppConfigManager. Whether
 * the request succeeds or fails, the dialog is then closed through dismissDialog.
 */
package idv.kuma.app.komica.auth

import android.content.Context
import android.widget.ProgressBar
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.OkHttpResponseAndJSONObjectRequestListener
import com.rx2androidnetworking.Rx2AndroidNetworking
import idv.kuma.app.komica.R
import idv.kuma.app.komica.analytics.PointTypeLabels
import idv.kuma.app.komica.util.AppLog
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import java.util.concurrent.Executors
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

class YoutubeLoader {
	/**
	 * Holds only the dialog from the most recent load, and dismissDialog closes that one.
	 */
	private var progressDialog: MaterialDialog? = null
	private object Accessor {
		internal var instance = YoutubeLoader()
	}
	fun loadYoutubeVideo(context: Context, link: String?) {
		// link must not be null.
		val url = PointTypeLabels.buildInfoUrl(link!!)
		AppLog.logDebug(tag, url)
		val dialog = MaterialDialog(context)
		dialog.message(R.string.com_facebook_loading, null, null)
		dialog.customView(null, ProgressBar(context))
		dialog.show()
		progressDialog = dialog
		Rx2AndroidNetworking.get(url)
				.setExecutor(Executors.newSingleThreadExecutor())
				.getResponseOnlyFromNetwork()
				.doNotCacheResponse()
				.build()
				.getAsOkHttpResponseAndJSONObject(object : OkHttpResponseAndJSONObjectRequestListener {
					override fun onResponse(response: Response, obj: JSONObject) {
						AppLog.logDebug(tag, obj.toString())
						try {
							// The videos array, its first element and that element's title,
							// formats and url must all be present. A missing one throws
							// JSONException, which is printed, and the player is not opened.
							val title = obj.getJSONArray("videos").getJSONObject(0).getString("title")
							obj.getJSONArray("videos").getJSONObject(0).getJSONArray("formats")
							val videoUrl = obj.getJSONArray("videos").getJSONObject(0).getString("url")
							AppConfigManager.instance.openVideoPlayer(context, title, videoUrl, url, "youtube", false)
						} catch (e: JSONException) {
							e.printStackTrace()
						}
						dismissDialog()
					}

					override fun onError(error: ANError) {
						AppLog.logDebug(tag, "error: " + error.getErrorDetail())
						dismissDialog()
					}
				})
	}
	fun dismissDialog() {
		// Callbacks arrive on the request's executor, so the dismiss is scheduled on the main
		// thread. ErrorConsumer absorbs any error, including the null result when no dialog
		// exists.
		Observable.fromCallable<Any> { progressDialog?.dismiss() }.subscribeOn(AndroidSchedulers.mainThread())
				.subscribe(SuccessConsumer, ErrorConsumer)
	}
	private object SuccessConsumer : Consumer<Any> {
		override fun accept(`object`: Any) {}
	}
	private object ErrorConsumer : Consumer<Throwable> {
		override fun accept(throwable: Throwable) {}
	}
	companion object {
		private val tag = YoutubeLoader::class.java.simpleName

		val instance: YoutubeLoader
			get() = Accessor.instance
	}
}
