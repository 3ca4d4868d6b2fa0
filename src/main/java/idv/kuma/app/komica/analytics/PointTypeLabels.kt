package idv.kuma.app.komica.analytics

class PointTypeLabels {

    companion object {
        /**
         * Keys cover 0–4 and 101–105. Any other type looks up to null.
         */
        val labels = hashMapOf<Int, String>(
                Pair(0, "系統贈送"),
                Pair(1, "贊助獲得"), Pair(2, "購買移除廣告附贈"),
                Pair(3, "點擊廣告隨機獲得"), Pair(4, "分享討論串或圖片獲得"),
                Pair(101, "付費移除廣告"),
                Pair(102, "前往動畫禁區"), Pair(103, "前往漫畫禁區"),
                Pair(104, "前往危險動畫禁區"), Pair(105, "前往危險漫畫禁區"))

        /** The media lookup service's address (a setting; tests point it at a local server). */
        var infoUrlPrefix = "https://media-lookup.example/api/info?url="

        /**
         * Places the given url between the fixed prefix and the flatten parameter.
         */
        fun buildInfoUrl(url: String): String {
            return infoUrlPrefix + url + "&flatten=true"
        }
    }
}
