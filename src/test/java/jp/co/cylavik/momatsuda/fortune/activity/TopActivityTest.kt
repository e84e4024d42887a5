/*
 * Checks TopActivity as reached by relaunching a profile install through LaunchActivity. The tests
 * cover every section filled from the synced content, menu taps into previews, the tarot and
 * pendulum picks, the navigation drawer and the notices shown on start. setUp leaves top on the
 * Top screen that each test drives.
 */
package jp.co.cylavik.momatsuda.fortune.activity

import android.app.AlertDialog
import android.support.v4.widget.DrawerLayout
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import jp.co.cylavik.momatsuda.fortune.AppDriver
import jp.co.cylavik.momatsuda.fortune.R
import jp.co.cylavik.momatsuda.fortune.model.realm.NewAppInfoGeneratorParams
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class TopActivityTest {

    private lateinit var top: TopActivity

    @Before
    fun setUp() {
        AppDriver.startServer()
        AppDriver.installWithProfile()
        AppDriver.launch(LaunchActivity::class.java)
        top = AppDriver.follow() as TopActivity
    }

    /**
     * Looks up a LinearLayout on top by id; most checks count its children.
     */
    private fun list(id: Int) = top.findViewById<LinearLayout>(id)

    @Test
    fun everySectionFillsFromTheSyncedContent() {
        assertTrue(top.findViewById<TextView>(R.id.topDailyText).text.contains("山田太郎"))
        assertEquals(6, list(R.id.topFreeMenuList).childCount)
        assertEquals(10, list(R.id.topNewMenuBackgroundCenter).childCount)
        assertTrue(list(R.id.topAdditionalUpdateMenuBackgroundCenter).childCount > 5)
        assertEquals(6, list(R.id.topSpecialMenuBackgroundCenter).childCount)
        assertEquals(5, list(R.id.topRankingMenuBackgroundCenter).childCount)
        listOf(R.id.topPremiumMenuLove, R.id.topPremiumMenuMarriage, R.id.topPremiumMenuLife).forEach { assertEquals(7, list(it).childCount) }
        // Nine category titles are tagged, and the category list holds more than thirty views.
        assertEquals(9, top.categoryTitleViewTags.size)
        assertTrue(top.findViewById<RelativeLayout>(R.id.topCategoryMenuList).childCount > 30)
        // The three onayami buttons are read only after 1500 ms, and their labels must all differ.
        AppDriver.settle(1500)
        val onayami = listOf(R.id.topOnayamiButton1, R.id.topOnayamiButton2, R.id.topOnayamiButton3).map { top.findViewById<Button>(it).text.toString() }
        assertEquals(3, onayami.toSet().size)
    }

    @Test
    fun menuTapsOpenTheirPreview() {
        list(R.id.topFreeMenuList).getChildAt(0).performClick()
        assertEquals(PreResultActivity::class.java, AppDriver.follow()!!.javaClass)
        // Lets the first preview's start finish before the second tap on Top.
        AppDriver.settle(500)
        list(R.id.topAdditionalUpdateMenuBackgroundCenter).getChildAt(0).performClick()
        assertEquals(AdditionalUpdateActivity::class.java, AppDriver.follow()!!.javaClass)
    }

    /**
     * Taps the given button, then the third child (index 2) of the given list, which is how both
     * the tarot and pendulum picks start.
     */
    private fun pick(selected: Int, menuList: Int) {
        top.findViewById<Button>(selected).performClick()
        list(menuList).getChildAt(2).performClick()
    }

    @Test
    fun tarotPickOpensItsResult() {
        pick(R.id.topTarotSelectedMenu, R.id.topTarotAnimationSelectMenuList)
        // Tapping the first card view then opens free010's result, fetched on the way.
        top.findViewById<RelativeLayout>(R.id.topTarotParentView).getChildAt(0).performClick()
        val result = AppDriver.follow() as ResultActivity
        assertEquals("free010", result.realmManager.selectedData.itemcd)
        assertTrue(result.realmManager.getResultSubMenu("free010").size > 0)
    }

    @Test
    fun pendulumSpinOpensItsResult() {
        pick(R.id.topPendulumSelectedMenu, R.id.topPendulumAnimationSelectMenuList)
        top.findViewById<View>(R.id.topPendulum).performClick()
        val result = AppDriver.follow() as ResultActivity
        assertEquals("free009", result.realmManager.selectedData.itemcd)
        // A second spin within 6000 ms opens nothing.
        top.findViewById<View>(R.id.topPendulum).performClick()
        assertNull(AppDriver.follow(6000))
    }

    @Test
    fun drawerOpensClosesAndNavigates() {
        val drawer = top.findViewById<DrawerLayout>(R.id.drawer)
        top.findViewById<Button>(R.id.topBarNavigationButton).performClick()
        // frames runs the drawer's animation so that isDrawerOpen reflects the tap.
        AppDriver.frames(drawer)
        assertTrue(drawer.isDrawerOpen(Gravity.END))
        // The fourth category entry closes the drawer.
        top.findViewById<LinearLayout>(R.id.naviCategoryList).getChildAt(3).performClick()
        AppDriver.frames(drawer)
        assertFalse(drawer.isDrawerOpen(Gravity.END))
        top.findViewById<TextView>(R.id.fortuneTellerButton).performClick()
        assertEquals(FortuneTellerActivity::class.java, AppDriver.follow()!!.javaClass)
    }

    @Test
    fun startShowsReleaseReviewAndNewAppNotices() {
        // Lets the first start settle before the flags change.
        AppDriver.settle(1000)
        // oldReleasedItemcds 1, activationCount 9 and a new-app version of 2 make the next start
        // show the release, review and new-app notices.
        top.spm.oldReleasedItemcds = 1
        top.spm.activationCount = 9
        top.realmManager.saveNewAppInfoGenerator(NewAppInfoGeneratorParams().apply { version = "2" })
        // The update button relaunches through LaunchActivity back to Top.
        top.findViewById<Button>(R.id.topBarUpdateButton).performClick()
        assertEquals(LaunchActivity::class.java, AppDriver.follow()!!.javaClass)
        assertEquals(TopActivity::class.java, AppDriver.follow()!!.javaClass)
        AppDriver.settle(1000)
        // Lists every dialog shown in the test, in order, and exactly these three must appear.
        val titles = ShadowDialog.getShownDialogs().map { shadowOf(it as AlertDialog).title.toString() }
        assertEquals(listOf("お知らせ", "レビューのお願い", "新着アプリ"), titles)
    }
}
