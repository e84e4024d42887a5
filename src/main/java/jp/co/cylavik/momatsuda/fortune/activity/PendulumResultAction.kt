package jp.co.cylavik.momatsuda.fortune.activity

import android.widget.Button
import jp.co.cylavik.momatsuda.fortune.Prefix
import jp.co.cylavik.momatsuda.fortune.R

class PendulumResultAction(private val outer: PendulumRotationAction) : () -> Unit {
    override fun invoke() {
        sendPendulumResult()
    }

    fun sendPendulumResult() {
        // The menu button's tag must be an integer string indexing pendulumRecommendItemcd, or
        // toInt or the lookup throws.
        outer.outer.outer.activity.sendResult(
                Prefix.pendulumRecommendItemcd[outer.outer.outer.activity.findViewById<Button>(R.id.topPendulumSelectedMenu).tag.toString().toInt()],
                outer.outer.outer.profileDatas,
                "TopActivity"
        )
    }
}
