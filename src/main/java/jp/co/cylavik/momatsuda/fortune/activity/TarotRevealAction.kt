/*
 * This is the second tarot step, run after the cards finish moving. It fades in the light image
 * and enlarges it over two seconds, then schedules TarotResultAction to run after another two
 * seconds.
 */
package jp.co.cylavik.momatsuda.fortune.activity

import android.animation.ObjectAnimator
import android.widget.ImageView
import jp.co.cylavik.momatsuda.fortune.R
import jp.co.cylavik.momatsuda.fortune.commons.CommonMethods

class TarotRevealAction(val touchListener: TarotTouchListener) : () -> Unit {
    override fun invoke() {
        revealTarotLight()
    }

    fun revealTarotLight() {
        // Alpha is given both a start and an end value, so the light always begins fully
        // transparent.
        val objectAnimatorLightAlpha = ObjectAnimator.ofFloat(touchListener.tarotSetup.activity.findViewById<ImageView>(R.id.topTarotAnimationLight), "alpha", 0.0f, 1.0f)
        objectAnimatorLightAlpha.duration = 2000
        objectAnimatorLightAlpha.start()

        // Both axes grow to 1000 times their scale over 2000 ms, at the same pace as the fade.
        val objectAnimatorLightScaleX = ObjectAnimator.ofFloat(touchListener.tarotSetup.activity.findViewById<ImageView>(R.id.topTarotAnimationLight), "scaleX", 1000.0f)
        objectAnimatorLightScaleX.duration = 2000
        objectAnimatorLightScaleX.start()

        val objectAnimatorLightScaleY = ObjectAnimator.ofFloat(touchListener.tarotSetup.activity.findViewById<ImageView>(R.id.topTarotAnimationLight), "scaleY", 1000.0f)
        objectAnimatorLightScaleY.duration = 2000
        // The 2000 ms delay below equals these durations, so the result is sent when the light
        // finishes growing.
        objectAnimatorLightScaleY.start()

        //2秒後に実行
        CommonMethods.delayProcess(2000, TarotResultAction(this))
    }
}
