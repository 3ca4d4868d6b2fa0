/*
 * Declares a class whose companion object is empty and has no members.
 */
package idv.kuma.app.komica.util

class ConstantsHolder {
    companion object
}
