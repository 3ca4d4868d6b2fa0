/*
 * Declares three outcomes a caller is told of: success, cancel, error.
 */
package idv.kuma.app.komica.auth.callback

interface AuthCallback { fun onSuccess(); fun onCancel(); fun onError() }
