/*
 * Singleton that reads the current time from an SNTP server on an IO thread and delivers it on the
 * Android main thread. requestTime wraps two lambdas in TimeCallbacks, fetchTime runs the query
 * through RxJava, and TimeObserver logs each value and passes it on. When the query reports
 * failure, the device clock is used instead. If the callable throws, the error lambda runs and the
 * local time is still delivered afterwards.
 */
package idv.kuma.app.komica.auth

import idv.kuma.app.komica.util.AppLog
import idv.kuma.app.komica.util.SntpClient
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.Date
import java.util.concurrent.Callable

class NetworkTime {
	val sntpClient: SntpClient
	interface TimeListener {
		fun onTime(time: Long)

		fun onError(throwable: Throwable)
	}
	/** The SNTP server asked for the time (a setting; tests point it at a local responder). */
	var host = "time.google.com"
	init {
		sntpClient = SntpClient()
	}
	private object Accessor {
		internal var instance = NetworkTime()
	}
	fun requestTime(onTime: (Long) -> Unit, onError: (Throwable) -> Unit) {
		fetchTime(TimeCallbacks(onTime, onError))
	}
	private fun fetchTime(listener: TimeListener) {
		// Falls back to the device clock when the SNTP request fails
		Observable.fromCallable(Callable {
				if (sntpClient.requestTime(host, 30000 )) {
					// Corrects the device clock by the measured offset. For example, a clock
					// reading of 1,000,000 with an offset of -2,000 gives 998,000.
					return@Callable System.currentTimeMillis() + sntpClient.offsetMillis
				} else {
					return@Callable System.currentTimeMillis()
				}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(TimeObserver (listener))
	}
	companion object {
		val instance: NetworkTime
			get() {
				return Accessor.instance
			}
	}
	private class TimeCallbacks (private val timeAction: (Long) -> Unit, private val errorAction: (Throwable) -> Unit) : TimeListener {

		override fun onTime(time: Long) {
			timeAction.invoke(time)
		}

		// Reports the error, then still delivers the local time
		override fun onError(throwable: Throwable) {
			errorAction.invoke(throwable)
			timeAction.invoke(System.currentTimeMillis())
		}
	}
	private class TimeObserver(private val listener: TimeListener) : Observer<Long> {
		override fun onNext(time: Long) {
			AppLog.logWarning("Time", Date(time).toString())
			listener.onTime(time)
		}

		override fun onError(throwable: Throwable) {
			listener.onError(throwable)
		}

		override fun onSubscribe(disposable: Disposable) {

		}

		override fun onComplete() {

		}
	}
}
