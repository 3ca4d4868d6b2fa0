package idv.kuma.app.komica.auth.provider

/**
 * Where the current sign-in result is routed.
 */
enum class LoginProvider {
    FIREBASE, FACEBOOK, TWITTER, GOOGLE
}
