/*
 * This is the final pendulum step. It sends the recommended item code for the chosen menu to the
 * activity, reaching the activity through the rotation action, its click listener and the setup.
 */
package jp.co.cylavik.momatsuda.fortune.activity

import android.widget.Button
import jp.co.cylavik.momatsuda.fortune.Prefix
import jp.co.cylavik.momatsuda.fortune.R

class PendulumResultAction(private val rotationAction: PendulumRotationAction) : () -> Unit {
    override fun invoke() {
        sendPendulumResult()
    }

    fun sendPendulumResult() {
        // The menu button's tag is turned into a string and parsed as an Int, which indexes
        // Prefix.pendulumRecommendItemcd. For example, tag 2 picks the table's third entry. A null
        // tag becomes "null" and fails to parse, so it throws, as does any other non-numeric tag.
        rotationAction.clickListener.pendulumSetup.activity.sendResult(
                Prefix.pendulumRecommendItemcd[rotationAction.clickListener.pendulumSetup.activity.findViewById<Button>(R.id.topPendulumSelectedMenu).tag.toString().toInt()],
                rotationAction.clickListener.pendulumSetup.profileDatas,
                "TopActivity"
        )
    }
}
