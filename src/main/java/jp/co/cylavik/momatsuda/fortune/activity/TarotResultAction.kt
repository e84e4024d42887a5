/*
 * This is the final tarot step. It sends the recommended item code for the chosen menu to the
 * activity, reaching the activity through the reveal action, the touch listener and the setup.
 */
package jp.co.cylavik.momatsuda.fortune.activity

import android.widget.Button
import jp.co.cylavik.momatsuda.fortune.Prefix
import jp.co.cylavik.momatsuda.fortune.R

class TarotResultAction(private val revealAction: TarotRevealAction): () -> Unit {
    override fun invoke() {
        sendTarotResult()
    }

    fun sendTarotResult() {
        // The menu button's tag is parsed as an Int and indexes Prefix.tarotRecommendItemcds. For
        // example, tag 0 picks the first entry. A null or non-numeric tag throws when parsed.
        revealAction.touchListener.tarotSetup.activity.sendResult(
                Prefix.tarotRecommendItemcds[revealAction.touchListener.tarotSetup.activity.findViewById<Button>(R.id.topTarotSelectedMenu).tag.toString().toInt()],
                revealAction.touchListener.tarotSetup.profileDatas,
                "TopActivity"
        )
    }
}
