/*
 * Refreshes the three top worry buttons with three random picks from osusumeContentsInfoDatas. The
 * buttons fade out over one second, OnayamiButtonTextUpdate swaps their text at 1 s, they fade
 * back in, and OnayamiRefreshReset clears the busy flag at 2 s. The busy flag and the picked list
 * are Ref holders shared with those two classes.
 */
package jp.co.cylavik.momatsuda.fortune.activity

import android.widget.Button
import io.realm.RealmResults
import java.util.Random
import jp.co.cylavik.momatsuda.fortune.R
import jp.co.cylavik.momatsuda.fortune.commons.CommonMethods
import jp.co.cylavik.momatsuda.fortune.commons.setAlphaAnimation
import jp.co.cylavik.momatsuda.fortune.model.realm.ContentsInfoParams
import kotlin.jvm.internal.Ref

class OnayamiRefreshAction(
        val activity: TopActivity,
        val isOnayamiRefleshing: Ref.BooleanRef,
        val onayamiContentsInfos: Ref.ObjectRef<ArrayList<ContentsInfoParams>>,
        val osusumeContentsInfoDatas: RealmResults<ContentsInfoParams>) : () -> Unit {

    override fun invoke() {
        // The busy flag drops any tap that arrives during the two-second cycle.
        if (!isOnayamiRefleshing.element) {
            isOnayamiRefleshing.element = true
            setAlphaAnimation(activity.findViewById(R.id.topOnayamiButton1) as Button, 1f, 0f, 1000L)
            setAlphaAnimation(activity.findViewById(R.id.topOnayamiButton2) as Button, 1f, 0f, 1000L)
            setAlphaAnimation(activity.findViewById(R.id.topOnayamiButton3) as Button, 1f, 0f, 1000L)

            // A fresh list replaces the previous picks, so OnayamiButtonTextUpdate reads only this
            // round's entries.
            onayamiContentsInfos.element = ArrayList<ContentsInfoParams>()
            // pick three distinct entries at random
            do {
                    // The loop ends only once three distinct entries are found, so a result with
                    // fewer than three items never finishes, and an empty result makes nextInt
                    // throw.
                    val rand = Random().nextInt(osusumeContentsInfoDatas.size)
                    if (!onayamiContentsInfos.element!!.contains(osusumeContentsInfoDatas[rand]!!)) {
                        onayamiContentsInfos.element!!.add(osusumeContentsInfoDatas[rand]!!)
                    }
            } while(onayamiContentsInfos.element!!.size < 3)

            // At 1000 ms the fade-out has just ended, which is when the new text is applied.
            CommonMethods.delayProcess(1000L, OnayamiButtonTextUpdate(this))

            CommonMethods.delayProcess(2000L, OnayamiRefreshReset(this))
            setAlphaAnimation(activity.findViewById(R.id.topOnayamiButton1) as Button, 0f, 1f, 1000L, 1000L )
            setAlphaAnimation(activity.findViewById(R.id.topOnayamiButton2) as Button, 0f, 1f, 1000L, 1000L )
            setAlphaAnimation(activity.findViewById(R.id.topOnayamiButton3) as Button, 0f, 1f, 1000L, 1000L )

        }
    }

}
