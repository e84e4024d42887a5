/*
 * Starts a small bob on every child of the tarot parent layout and gives each child its own
 * TarotTouchListener. All of these listeners share one mutable flag and one animator list, so the
 * first accepted tap on any card disables every card. Animators are stored in child order, so the
 * touch listener can stop each card's bob by its child index.
 */
package jp.co.cylavik.momatsuda.fortune.activity

import android.animation.ObjectAnimator
import android.view.View
import android.widget.RelativeLayout
import io.realm.RealmResults
import jp.co.cylavik.momatsuda.fortune.R
import kotlin.jvm.internal.Ref

class TarotSetup(val activity: TopActivity, val profileDatas: RealmResults<*>): () -> Unit {
    override fun invoke() {
        setUpTarot()
    }

    fun setUpTarot() {
        //一度だけ作動させる
        var isNeverTouch = Ref.BooleanRef()
        // A BooleanRef gives every listener the same mutable flag, so a change made by one
        // listener is seen by all of them.
        isNeverTouch.element = true

        //未タッチ時の上下アニメ
        var neverTouchedAnimators = ArrayList<ObjectAnimator>()

        // The loop covers child indices 0 to childCount - 1. With no children the range is empty
        // and nothing is set up.
        for (i in 0..activity.findViewById<RelativeLayout>(R.id.topTarotParentView).childCount - 1) {
            //アニメーションを作成
            val tarotButton: View = activity.findViewById<RelativeLayout>(R.id.topTarotParentView).getChildAt(i)
            // Each animator is appended in loop order, so list index i always holds the animator
            // for child i.
            neverTouchedAnimators.add(ObjectAnimator.ofFloat(tarotButton, "translationY", 10.0f))
            neverTouchedAnimators[i].duration = 1000
            neverTouchedAnimators[i].repeatCount = ObjectAnimator.INFINITE
            neverTouchedAnimators[i].repeatMode = ObjectAnimator.REVERSE
            // Each card's listener, set below, gets the same flag and list objects rather than
            // copies.
            neverTouchedAnimators[i].start()

            //onClickListener
            tarotButton.setOnClickListener(TarotTouchListener(this, isNeverTouch, neverTouchedAnimators))
        }
    }
}
