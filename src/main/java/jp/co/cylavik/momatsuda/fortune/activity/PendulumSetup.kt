/*
 * Starts the pendulum's idle up-and-down bob and installs its click listener. Each invocation
 * repeats both steps, so every call creates a new listener with a fresh one-shot flag.
 */
package jp.co.cylavik.momatsuda.fortune.activity

import android.animation.ObjectAnimator
import android.widget.ImageView
import io.realm.RealmResults
import jp.co.cylavik.momatsuda.fortune.R

class PendulumSetup(val activity: TopActivity,
                    val profileDatas: RealmResults<*>) : () -> Unit {
    override fun invoke() {
        setUpPendulum()
    }

    fun setUpPendulum() {

        val pendulumButton = activity.findViewById<ImageView>(R.id.topPendulum)

        // The image moves 80 px down and back every 2000 ms, forever. The same animator is handed
        // to the listener.
        val objectAnimatorY = ObjectAnimator.ofFloat(pendulumButton, "translationY", 80.0f)
        objectAnimatorY.duration = 2000
        objectAnimatorY.repeatCount = ObjectAnimator.INFINITE
        objectAnimatorY.repeatMode = ObjectAnimator.REVERSE
        objectAnimatorY.start()

        // The new PendulumClickListener replaces any earlier listener on the view, so taps are
        // accepted again with a reset flag.
        activity.findViewById<ImageView>(R.id.topPendulum).setOnClickListener(PendulumClickListener(this, objectAnimatorY))
    }
}
