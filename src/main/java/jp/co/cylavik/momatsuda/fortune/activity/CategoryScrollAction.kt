package jp.co.cylavik.momatsuda.fortune.activity

import android.support.v4.widget.DrawerLayout
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import jp.co.cylavik.momatsuda.fortune.R

class CategoryScrollAction(private val holder: CategoryMenuClickListener, private val tag: Int) : () -> Unit {

    override fun invoke() {
        val activity = holder.activity
        val tagview = activity.findViewById(activity.categoryTitleViewTags.get(tag)) as ImageView
        val scrollView = activity.findViewById(R.id.scrollView) as ScrollView
        val tcm = activity.findViewById(R.id.topCategoryMenu) as LinearLayout
        val tcmbc = activity.findViewById(R.id.topCategoryMenuBackgroundCenter) as LinearLayout
        // Each y is relative to its parent, so the offsets are summed: item 40, menu 300, center
        // 20 scrolls to 360.
        val tcmY = tcm.y.toInt()
        val tcmbcY = tcmbc.y.toInt()
        val item = tagview.y.toInt()
        scrollView.smoothScrollTo(0, item + tcmY + tcmbcY)

        val drawer = activity.findViewById(R.id.drawer) as DrawerLayout
        drawer.closeDrawer(Gravity.END)
        (activity.findViewById(R.id.progressBar) as ProgressBar).visibility = ProgressBar.INVISIBLE

    }

}
