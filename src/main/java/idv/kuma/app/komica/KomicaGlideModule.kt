package idv.kuma.app.komica

/**
 * Adds no overrides, so all behavior comes from the superclass.
 */
class KomicaGlideModule : com.bumptech.glide.q.a_2()
