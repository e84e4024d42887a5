/*
 * Handles a tap on any tarot card. While the shared flag is set and a menu is chosen, it stops
 * every card's bob and slides every card to the center of the parent layout over two seconds. It
 * then schedules TarotRevealAction and clears the flag. With no menu chosen it only shows an alert
 * and leaves the flag set.
 */
package jp.co.cylavik.momatsuda.fortune.activity

import android.animation.ObjectAnimator
import android.graphics.Point
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import jp.co.cylavik.momatsuda.fortune.R
import jp.co.cylavik.momatsuda.fortune.commons.CommonMethods
import jp.co.cylavik.momatsuda.fortune.commons.showAlertDialog
import kotlin.jvm.internal.Ref

/**
 * The flag and the animator list are shared by every card's listener from one TarotSetup call. The
 * list needs an animator for every child index.
 */
class TarotTouchListener(val tarotSetup: TarotSetup,
                         private val isNeverTouch: Ref.BooleanRef,
                         private val neverTouchedAnimators: ArrayList<ObjectAnimator>) : View.OnClickListener {

    override fun onClick(view: View?) {
        //一度だけ作動させる
        if (isNeverTouch.element) {
            // Placeholder text on this button means no menu has been chosen. In that case the flag
            // stays true, so a later tap can still go ahead.
            val selectedMenu = tarotSetup.activity.findViewById<Button>(R.id.topTarotSelectedMenu)

            if (selectedMenu.text == "メニューを選択してください▼") {

                showAlertDialog(tarotSetup.activity, "メニューを選択してください。", "", "OK", NoTarotMenuSelectedAction)

            } else {
                //全部止める
                for (i in 0..tarotSetup.activity.findViewById<RelativeLayout>(R.id.topTarotParentView).childCount - 1) {
                    val tarotButton: View = tarotSetup.activity.findViewById<RelativeLayout>(R.id.topTarotParentView).getChildAt(i)
                    // end() jumps the bob to its end value of 10 px before the card's position is
                    // measured, so the measurement includes that offset.
                    neverTouchedAnimators[i].end()

                    // This is the parent's center in its own coordinates. Integer division drops
                    // the half pixel on odd sizes.
                    var center = Point(tarotSetup.activity.findViewById<RelativeLayout>(R.id.topTarotParentView).width / 2, tarotSetup.activity.findViewById<RelativeLayout>(R.id.topTarotParentView).height / 2)
                    // The card's center comes from x and y, which already include any translation.
                    // For example, x 40 and width 100 give a center x of 90.
                    var tarotButtonCenterPos = Point((tarotButton.x + tarotButton.width / 2).toInt(), (tarotButton.y + tarotButton.height / 2).toInt())
                    // This is the offset from the card's center to the parent's center. For
                    // example, a parent 400 wide has center x 200, so the card above must move 110
                    // to the right.
                    var moveDistance = Point(center.x - tarotButtonCenterPos.x, center.y - tarotButtonCenterPos.y)
                    //移動アニメーション
                    //左右アニメから

                    val objectAnimatorX = ObjectAnimator.ofFloat(tarotButton, "translationX", tarotButton.translationX + moveDistance.x)
                    // The target is the current translation plus the offset, so the card's center
                    // lands on the parent's center. The X and Y moves run together over 2000 ms.
                    objectAnimatorX.duration = 2000
                    objectAnimatorX.start()

                    //上下アニメ
                    val objectAnimatorY = ObjectAnimator.ofFloat(tarotButton, "translationY", tarotButton.translationY + moveDistance.y)
                    objectAnimatorY.duration = 2000
                    objectAnimatorY.start()

                }
                //2秒後に実行
                CommonMethods.delayProcess(2000, TarotRevealAction(this))
                // The flag is cleared only after every card has been moved and the next step
                // scheduled. Because every card's listener shares it, no card reacts to taps
                // again.
                isNeverTouch.element = false
            }
        }
    }
}
