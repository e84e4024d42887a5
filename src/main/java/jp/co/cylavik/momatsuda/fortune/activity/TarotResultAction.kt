package jp.co.cylavik.momatsuda.fortune.activity

import android.widget.Button
import jp.co.cylavik.momatsuda.fortune.Prefix
import jp.co.cylavik.momatsuda.fortune.R

class TarotResultAction(private val outer: TarotRevealAction): () -> Unit {
    override fun invoke() {
        sendTarotResult()
    }

    fun sendTarotResult() {
        // The menu button's tag must be an integer string indexing tarotRecommendItemcds, or toInt
        // or the lookup throws.
        outer.outer.outer.activity.sendResult(
                Prefix.tarotRecommendItemcds[outer.outer.outer.activity.findViewById<Button>(R.id.topTarotSelectedMenu).tag.toString().toInt()],
                outer.outer.outer.profileDatas,
                "TopActivity"
        )
    }
}
