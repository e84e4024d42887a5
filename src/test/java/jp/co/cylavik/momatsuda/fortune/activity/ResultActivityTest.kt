/*
 * Opens ResultActivity for a profile install after fetching an item's topics and result. The tests
 * check the profile header, the topic rows, the recommendation block and buying a locked row
 * through StandInStore. Each test passes TopActivity or TopActivityPartly as the screen that led
 * there, and approvals are cleared after each test.
 */
package jp.co.cylavik.momatsuda.fortune.activity

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.android.billingclient.api.StandInStore
import jp.co.cylavik.momatsuda.fortune.AppDriver
import jp.co.cylavik.momatsuda.fortune.R
import jp.co.cylavik.momatsuda.fortune.commons.CommonMethods
import jp.co.cylavik.momatsuda.fortune.model.RealmManager
import jp.co.cylavik.momatsuda.fortune.model.SharedPreferencesManager
import jp.co.cylavik.momatsuda.fortune.model.realm.PreResultSubMenuParams
import jp.co.cylavik.momatsuda.fortune.model.realm.ResultSubMenuParams
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ResultActivityTest {

    private lateinit var realmManager: RealmManager

    @Before
    fun setUp() {
        AppDriver.startServer()
        realmManager = AppDriver.installWithProfile()
    }

    @After
    fun tearDown() = StandInStore.reset()

    /** Fetches itemcd's topics and result as the previews do, then opens ResultActivity. */
    private fun openResult(itemcd: String, beforeViewName: String): ResultActivity {
        val spm = SharedPreferencesManager(RuntimeEnvironment.getApplication())
        // Counts the successful callbacks of the two fetches. The failure callbacks do nothing, so
        // settle waits for both successes.
        var fetched = 0
        CommonMethods.savePreResult(realmManager, spm, "MTD", itemcd, { fetched++ }, {})
        CommonMethods.saveResult(realmManager, realmManager.getContentsInfo("MTD", itemcd), realmManager.lastProfile.id, { fetched++ }, {})
        AppDriver.settle { fetched == 2 }
        // The launched screen shows this itemcd, so the selected data is saved before launch.
        realmManager.saveSelectedData("MTD", itemcd, beforeViewName, -1)
        return AppDriver.launch(ResultActivity::class.java) as ResultActivity
    }

    /**
     * Each child of subMenuLinearLayout wraps one row, and the row itself is the wrapper's first
     * child, the view that carries the texts and the click.
     */
    private fun rows(result: ResultActivity) = result.findViewById<LinearLayout>(R.id.subMenuLinearLayout).let { list ->
        (0 until list.childCount).map { (list.getChildAt(it) as ViewGroup).getChildAt(0) }
    }

    @Test
    fun freeResultShowsTheProfile() {
        val result = openResult("free002", "TopActivity")
        assertEquals("山田太郎", result.findViewById<TextView>(R.id.fullName).text)
        assertEquals("1990年04月15日", result.findViewById<TextView>(R.id.birthday).text)
        // There is one row per stored submenu of free002.
        assertEquals(realmManager.getResultSubMenu("free002").size, rows(result).size)
        assertTrue(AppDriver.texts(rows(result)[0]).joinToString().contains("牡羊座"))
        // The bottom margin takes the height of the advertising3 view, which must be non-zero.
        val adHeight = result.findViewById<View>(R.id.advertising3).layoutParams.height
        assertTrue(adHeight > 0)
        assertEquals(adHeight, result.findViewById<View>(R.id.bottomMarginView).layoutParams.height)
    }

    @Test
    fun recommendationWithOneTopicShowsNoPreview() {
        // free003 gets exactly one result topic and one pre-result topic before free002 opens, and
        // with that the recommendation block holds two children.
        realmManager.saveResult("free003", listOf(ResultSubMenuParams().apply { itemcd = "free003" }), emptyList())
        realmManager.savePreResult("free003", listOf(PreResultSubMenuParams().apply { itemcd = "free003" }))
        val result = openResult("free002", "TopActivity")
        assertEquals(2, result.findViewById<LinearLayout>(R.id.recommendLinearLayout).childCount)
    }

    @Test
    fun lockedRowPurchaseStaysUnpaid() {
        val result = openResult("love003", "TopActivityPartly")
        // Finds the row that carries the label 月額会員登録で閲覧可能.
        val locked = rows(result).first { AppDriver.texts(it).contains("月額会員登録で閲覧可能") }
        locked.performClick()
        // Tapping the row starts a purchase and shows the progress bar. With nothing approved, the
        // bar is hidden again, no appraisal history is saved and no screen opens.
        assertEquals(View.VISIBLE, result.findViewById<ProgressBar>(R.id.progressBar).visibility)
        AppDriver.settle(1000)
        assertEquals(View.INVISIBLE, result.findViewById<ProgressBar>(R.id.progressBar).visibility)
        assertFalse(realmManager.getAppraisalHistoryFound("MTD", "love003", realmManager.lastProfile.id))
        assertNull(AppDriver.follow(500))
    }

    @Test
    fun paidRowIsRecordedAndTheResultReopens() {
        // The item code itself is approved as the product, so buying the row succeeds.
        StandInStore.approve("love003")
        val result = openResult("love003", "TopActivity")
        rows(result).first { AppDriver.texts(it).contains("月額会員登録で閲覧可能") }.performClick()
        // On success the result screen is finished and reopened, and the new one has no locked
        // rows.
        val reopened = AppDriver.follow() as ResultActivity
        assertTrue(realmManager.getAppraisalHistoryFound("MTD", "love003", realmManager.lastProfile.id))
        assertTrue(result.isFinishing)
        assertTrue(rows(reopened).none { AppDriver.texts(it).contains("月額会員登録で閲覧可能") })
    }
}
