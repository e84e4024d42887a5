/*
 * Handles a tap on a category menu item by showing the progress bar and passing
 * CategoryTagCondition and CategoryScrollAction to CommonMethods.wait. Both get this listener and
 * the tapped item's tag.
 */
package jp.co.cylavik.momatsuda.fortune.activity

import android.view.View
import android.widget.ProgressBar
import jp.co.cylavik.momatsuda.fortune.R
import jp.co.cylavik.momatsuda.fortune.commons.CommonMethods

class CategoryMenuClickListener(val activity: TopActivity) : View.OnClickListener {

    override fun onClick(it: View) {
        val progressBar = activity.findViewById(R.id.progressBar) as ProgressBar
        // A visible progress bar means a scroll is still under way, so further taps are ignored
        // until CategoryScrollAction hides it.
        if (progressBar.visibility != ProgressBar.VISIBLE) {
            progressBar.visibility = ProgressBar.VISIBLE
            // The view's tag is parsed as an index into categoryTitleViewTags, and a non-numeric
            // tag throws NumberFormatException.
            val tag: Int = it.tag.toString().toInt()

            CommonMethods.wait(CategoryTagCondition(this, tag), CategoryScrollAction(this, tag))
        }
    }

}
