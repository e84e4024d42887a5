/*
 * Handles taps on the pendulum image. While no menu is chosen, a tap only shows an alert. The
 * first tap after a menu is chosen spins the pendulum and shrinks it away over three seconds, then
 * schedules PendulumRotationAction. That action schedules PendulumResultAction, so the chain runs
 * click, spin, light reveal, result. The one-shot flag belongs to this listener, so this listener
 * ignores every tap after the spin starts.
 */
package jp.co.cylavik.momatsuda.fortune.activity

import android.animation.ObjectAnimator
import android.view.View
import android.widget.Button
import android.widget.ImageView
import jp.co.cylavik.momatsuda.fortune.R
import jp.co.cylavik.momatsuda.fortune.commons.CommonMethods
import jp.co.cylavik.momatsuda.fortune.commons.showAlertDialog

/**
 * The setup object lets later steps reach the activity and the profile results. objectAnimatorY is
 * the bobbing animation that PendulumSetup already started.
 */
class PendulumClickListener(val pendulumSetup: PendulumSetup,
                            private val objectAnimatorY: ObjectAnimator) : View.OnClickListener {

    //一度だけ作動させる
    private var isNeverTouch = true

    /**
     * Only the first click with a menu selected starts the spin and schedules the result; the
     * listener is made anew on each resume.
     */
    override fun onClick(view: View?) {
        // The button is looked up on every click, so the check sees the menu button's current
        // text.
        val selectedMenu = pendulumSetup.activity.findViewById<Button>(R.id.topPendulumSelectedMenu)

        // While the menu button still shows its placeholder prompt, no menu has been chosen. The
        // flag is left untouched in this case, so a later tap can still start the spin.
        if (selectedMenu.text == "メニューを選択してください▼") {

            showAlertDialog(pendulumSetup.activity, "メニューを選択してください。", "", "OK", NoPendulumMenuSelectedAction)
        } else if (isNeverTouch) {
            // The flag is cleared before the animations start, so a second tap during the
            // three-second spin cannot start another chain.
            isNeverTouch = false
            //回転アニメーション
            val objectAnimatorRotation = ObjectAnimator.ofFloat(pendulumSetup.activity.findViewById<ImageView>(R.id.topPendulum), "rotation", 1080.0f)
            // Each 3000 ms cycle turns the image to 1080 degrees, which is three full turns, and
            // the cycle repeats without end.
            objectAnimatorRotation.duration = 3000
            objectAnimatorRotation.repeatCount = ObjectAnimator.INFINITE

            // The vertical bob from PendulumSetup keeps running in reverse mode alongside the
            // spin.
            objectAnimatorY.repeatMode = ObjectAnimator.REVERSE
            objectAnimatorRotation.start()

            // Both scale animators shrink the pendulum to zero over 3000 ms, the same length as
            // one rotation cycle.
            val objectAnimatorScaleX = ObjectAnimator.ofFloat(pendulumSetup.activity.findViewById<ImageView>(R.id.topPendulum), "scaleX", 0.0f)
            objectAnimatorScaleX.duration = 3000
            objectAnimatorScaleX.start()
            val objectAnimatorScaleY = ObjectAnimator.ofFloat(pendulumSetup.activity.findViewById<ImageView>(R.id.topPendulum), "scaleY", 0.0f)
            objectAnimatorScaleY.duration = 3000
            // The 3000 ms delay below matches these durations, so PendulumRotationAction runs once
            // the pendulum has shrunk away. It receives this listener as its way back to the
            // setup.
            objectAnimatorScaleY.start()

            //3秒後に実行
            CommonMethods.delayProcess(3000, PendulumRotationAction(this))

        }
    }

}
