/*
 * Declares a listener that receives a nullable, mutable list of menu members.
 */
package idv.kuma.app.komica.auth.callback

import idv.kuma.app.komica.entities.KomicaMenuMember

interface MenuLoadListener {
    fun onMenuLoaded(members: MutableList<KomicaMenuMember>?)
}
