/*
 * Declares the app-wide Glide module that Glide's annotation processor looks for.
 */
package idv.kuma.app.komica

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

@GlideModule
class KomicaGlideModule : AppGlideModule()
