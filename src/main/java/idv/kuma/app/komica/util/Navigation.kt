/*
 * Extension functions on Activity that start the board, image-list and single-image screens. Each
 * packs its arguments into intent extras under fixed string keys. The image starters share the
 * domainUrl, imageCurrentUrl, imageCurrentUrlRedirect and key_web_from keys. They differ in
 * sending either a list of images with their URLs or one image with one URL.
 */
package idv.kuma.app.komica.util

import android.app.Activity
import android.content.Intent
import idv.kuma.app.komica.activities.ImageActivity
import idv.kuma.app.komica.activities.ImagePageActivity
import idv.kuma.app.komica.activities.SectionDetailsActivity
import idv.kuma.app.komica.entities.KPostImage

/**
 * These extra keys must match what SectionDetailsActivity reads.
 */
fun Activity.startSectionDetails(
  url: String, title: String?, type: Int, from: String, domainUrl: String) {
    // These key strings are the same ones SectionDetailsFragment uses for its arguments.
    val intent = Intent(this, SectionDetailsActivity::class.java)
    intent.putExtra("key_web_url", url)
    intent.putExtra("key_web_title", title)
    intent.putExtra("key_web_type", type)
    intent.putExtra("key_web_from", from)
    intent.putExtra("key_web_domain_url", domainUrl)
    startActivity(intent)

}

fun Activity.startImageActivity(
  images: List<KPostImage>, imageUrls: List<String>,
  domainUrl: String, imageCurrentUrl: String, from: String, imageCurrentUrlRedirect: Boolean) {

    // imageCurrentUrl marks which image opens first; SectionDetailsFragment passes the first URL
    // of the list.
    val intent = Intent(this, ImageActivity::class.java)
    // Both casts require ArrayList arguments; any other List implementation throws
    // ClassCastException.
    intent.putParcelableArrayListExtra("image", images as ArrayList<KPostImage>)
    intent.putStringArrayListExtra("imageList", imageUrls as ArrayList<String>)
    intent.putExtra("domainUrl", domainUrl)
    intent.putExtra("imageCurrentUrl", imageCurrentUrl)
    intent.putExtra("imageCurrentUrlRedirect", imageCurrentUrlRedirect)
    // from travels under the same key_web_from key in all three starters.
    intent.putExtra("key_web_from", from)
    startActivity(intent)

}

fun Activity.startImagePageActivity(
  imageUrl: String, domainUrl: String, image: KPostImage,
  imageCurrentUrl: String, from: String, imageCurrentUrlRedirect: Boolean) {

    // Sends one image URL and one image, where startImageActivity sends lists.
    val intent = Intent(this, ImagePageActivity::class.java)
    intent.putExtra("imageUrl", imageUrl)
    intent.putExtra("domainUrl", domainUrl)
    // Here "image" holds one KPostImage, while ImageActivity receives a list under the same key.
    intent.putExtra("image", image)
    intent.putExtra("imageCurrentUrl", imageCurrentUrl)
    intent.putExtra("imageCurrentUrlRedirect", imageCurrentUrlRedirect)
    intent.putExtra("key_web_from", from)

    startActivity(intent)
}
