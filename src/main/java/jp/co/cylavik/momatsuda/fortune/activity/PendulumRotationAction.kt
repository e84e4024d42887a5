/*
 * This is the second pendulum step, run after the click listener's 3000 ms delay. It fades in the
 * light image and enlarges it over two seconds, then schedules PendulumResultAction to run after
 * another two seconds.
 */
package jp.co.cylavik.momatsuda.fortune.activity

import android.animation.ObjectAnimator
import android.widget.ImageView
import jp.co.cylavik.momatsuda.fortune.R
import jp.co.cylavik.momatsuda.fortune.commons.CommonMethods

class PendulumRotationAction(val clickListener: PendulumClickListener): () -> Unit {
    override fun invoke() {
        revealPendulumLight()
    }

    fun revealPendulumLight() {
        // Alpha is given both a start and an end value, so the light always begins fully
        // transparent and reaches full opacity.
        val objectAnimatorLightAlpha = ObjectAnimator.ofFloat(clickListener.pendulumSetup.activity.findViewById<ImageView>(R.id.topPendulumAnimationLight), "alpha", 0.0f, 1.0f)
        objectAnimatorLightAlpha.duration = 2000
        objectAnimatorLightAlpha.start()

        // Both axes grow from their current scale to 1000 times over 2000 ms, at the same pace as
        // the fade.
        val objectAnimatorLightScaleX = ObjectAnimator.ofFloat(clickListener.pendulumSetup.activity.findViewById<ImageView>(R.id.topPendulumAnimationLight), "scaleX", 1000.0f)
        objectAnimatorLightScaleX.duration = 2000
        objectAnimatorLightScaleX.start()

        val objectAnimatorLightScaleY = ObjectAnimator.ofFloat(clickListener.pendulumSetup.activity.findViewById<ImageView>(R.id.topPendulumAnimationLight), "scaleY", 1000.0f)
        objectAnimatorLightScaleY.duration = 2000
        // The 2000 ms delay below equals these durations, so the result is sent as the light
        // animation ends.
        objectAnimatorLightScaleY.start()

        //2秒後に実行
        CommonMethods.delayProcess(2000, PendulumResultAction(this))
    }
}
