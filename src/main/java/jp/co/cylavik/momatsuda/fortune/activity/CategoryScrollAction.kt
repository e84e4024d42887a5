/*
 * Scrolls the top page to the category title chosen in the menu, then closes the drawer. It also
 * hides the progress bar that CategoryMenuClickListener showed, which lets the menu accept taps
 * again.
 */
package jp.co.cylavik.momatsuda.fortune.activity

import android.support.v4.widget.DrawerLayout
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import jp.co.cylavik.momatsuda.fortune.R

class CategoryScrollAction(private val clickListener: CategoryMenuClickListener, private val tag: Int) : () -> Unit {

    override fun invoke() {
        val activity = clickListener.activity
        // categoryTitleViewTags maps the tag index to a view id. An index past the end of the list
        // throws, and that is the case CategoryTagCondition tests for.
        val categoryTitleView = activity.findViewById(activity.categoryTitleViewTags.get(tag)) as ImageView
        val scrollView = activity.findViewById(R.id.scrollView) as ScrollView
        val topCategoryMenu = activity.findViewById(R.id.topCategoryMenu) as LinearLayout
        val topCategoryMenuBackgroundCenter = activity.findViewById(R.id.topCategoryMenuBackgroundCenter) as LinearLayout
        // Each y is relative to its parent, so the offsets are summed: title 40, menu 300, center
        // 20 scrolls to 360.
        val topCategoryMenuY = topCategoryMenu.y.toInt()
        val topCategoryMenuBackgroundCenterY = topCategoryMenuBackgroundCenter.y.toInt()
        val categoryTitleY = categoryTitleView.y.toInt()
        scrollView.smoothScrollTo(0, categoryTitleY + topCategoryMenuY + topCategoryMenuBackgroundCenterY)

        val drawer = activity.findViewById(R.id.drawer) as DrawerLayout
        drawer.closeDrawer(Gravity.END)
        (activity.findViewById(R.id.progressBar) as ProgressBar).visibility = ProgressBar.INVISIBLE

    }

}
