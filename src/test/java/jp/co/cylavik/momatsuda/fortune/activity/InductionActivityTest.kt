/*
 * Drives the membership screen's two contract buttons against StandInStore. Without an approved
 * product nothing changes. With the monthly product approved, the contract date is set and the app
 * returns to the additional-update preview. setUp saves selected data that names
 * AdditionalUpdateInduction as the screen that led here.
 */
package jp.co.cylavik.momatsuda.fortune.activity

import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import com.android.billingclient.api.StandInStore
import jp.co.cylavik.momatsuda.fortune.AppDriver
import jp.co.cylavik.momatsuda.fortune.R
import jp.co.cylavik.momatsuda.fortune.model.RealmManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InductionActivityTest {

    private lateinit var realmManager: RealmManager

    @Before
    fun setUp() {
        AppDriver.startServer()
        realmManager = AppDriver.installWithProfile()
        realmManager.saveSelectedData("MTD", "love003", "AdditionalUpdateInduction", -1)
    }

    @After
    fun tearDown() = StandInStore.reset()

    @Test
    fun unpaidMembershipLeavesAllAsItWas() {
        val induction = AppDriver.launch(InductionActivity::class.java) as InductionActivity
        induction.findViewById<Button>(R.id.contractButton1).performClick()
        AppDriver.settle(1000)
        // Once the declined purchase settles, the progress bar is hidden again and contractDate
        // stays empty.
        assertEquals(View.INVISIBLE, induction.findViewById<ProgressBar>(R.id.progressBar).visibility)
        assertEquals("", induction.spm.contractDate)
        assertNull(AppDriver.follow(500))
    }

    @Test
    fun paidMembershipSetsTheContractAndReturnsToThePreview() {
        StandInStore.approve("jp.co.cylavik.momatsuda.fortune.monthly")
        val induction = AppDriver.launch(InductionActivity::class.java) as InductionActivity
        induction.findViewById<Button>(R.id.contractButton2).performClick()
        assertEquals(AdditionalUpdateActivity::class.java, AppDriver.follow()!!.javaClass)
        // The stored contract date carries a fixed noon time with a +09:00 offset.
        assertTrue(induction.spm.contractDate.endsWith(" 12:00:00.000+09:00"))
        // beforeViewName is rewritten from AdditionalUpdateInduction to AdditionalUpdate.
        assertEquals("AdditionalUpdate", realmManager.selectedData.beforeViewName)
    }
}
