/*
 * Holds the analytics event names as companion properties, read as AnalyticsEvents.screenEvent and
 * so on. Some are ASCII literals and the rest are Unicode-escaped text. Each setter is private, so
 * only code inside the companion could reassign a name. The companion has no such code, so every
 * value stays as it was initialized.
 */
package idv.kuma.app.komica.analytics

class AnalyticsEvents {

    companion object {
        var screenEvent = "\u756b\u9762"
            private set
        var clickEvent = "\u9ede\u64ca\u4e8b\u4ef6"
            private set
        var searchEvent = "\u641c\u5c0b\u4e8b\u4ef6"
            private set
        var errorEvent = "\u932f\u8aa4\u4e8b\u4ef6"
            private set
        var playerPauseEvent = "PlayerPause_Impression"
            private set
        var adEvent = "\u5ee3\u544a\u4e8b\u4ef6"
            private set
        var finishEvent = "Finish"
            private set
        var actionTrackingEvent = "\u52d5\u4f5c\u4e8b\u4ef6\u8ffd\u8e64"
            private set
        var dialogEvent = "Dialog\u4e8b\u4ef6"
            private set
        var crashEvent = "\u9583\u9000\u4e8b\u4ef6"
            private set
        var animationEvent = "\u52d5\u756b\u4e8b\u4ef6"
            private set
        var adEventAlt = "\u5ee3\u544a\u4e8b\u4ef6"
            private set
        var ratingEvent = "\u8a55\u5206\u7cfb\u7d71\u8ffd\u8e64"
            private set
    }
}
