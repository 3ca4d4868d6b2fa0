/*
 * Clears Glide's disk cache when run, for use off the main thread.
 */
package idv.kuma.app.komica.auth

import android.content.Context
import com.bumptech.glide.Glide

internal class CacheClearTask(private val context: Context) : Runnable {

    override fun run() {
        Glide.get(context).clearDiskCache()
    }
}
