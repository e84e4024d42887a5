/*
 * Writes the names of the three picked contents onto the three top worry buttons.
 * OnayamiRefreshAction schedules it after the fade-out, so the text changes while the buttons are
 * invisible.
 */
package jp.co.cylavik.momatsuda.fortune.activity

import android.widget.Button
import jp.co.cylavik.momatsuda.fortune.R

class OnayamiButtonTextUpdate(val refreshAction: OnayamiRefreshAction) : () -> Unit {

    override fun invoke() {
        refreshAction.activity.findViewById<Button>(R.id.topOnayamiButton1).let{
            // The "<br>" markup in a name becomes a newline. The shared list must hold at least
            // three entries.
            it.text = refreshAction.onayamiContentsInfos.element!![0].name.replace("<br>", "\n")
        }
        refreshAction.activity.findViewById<Button>(R.id.topOnayamiButton2).let{
            it.text = refreshAction.onayamiContentsInfos.element!![1].name.replace("<br>", "\n")
        }
        refreshAction.activity.findViewById<Button>(R.id.topOnayamiButton3).let{
            it.text = refreshAction.onayamiContentsInfos.element!![2].name.replace("<br>", "\n")
        }
    }
}
