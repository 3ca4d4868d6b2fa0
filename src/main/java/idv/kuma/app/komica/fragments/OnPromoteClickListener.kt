/*
 * Receives the menu member behind a tapped promote cell, which may be null.
 */
package idv.kuma.app.komica.fragments

import idv.kuma.app.komica.entities.KomicaMenuMember

interface OnPromoteClickListener {
  fun onPromoteClick(member: KomicaMenuMember?)
}
