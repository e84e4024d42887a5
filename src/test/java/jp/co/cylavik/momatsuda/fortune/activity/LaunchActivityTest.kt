/*
 * Follows LaunchActivity from StubServer data to its next screen. A fresh install syncs the menus,
 * prefetches pre-results of hot paid menus, registers the push token and opens registration. An
 * install with a profile opens Top instead. The tests also check that a contract lasts only while
 * StandInStore reports the subscription, and that a stopped server ends in an error dialog.
 * tearDown clears store approvals.
 */
package jp.co.cylavik.momatsuda.fortune.activity

import com.android.billingclient.api.StandInStore
import com.google.android.gms.iid.InstanceID
import io.realm.Sort
import jp.co.cylavik.momatsuda.fortune.AppDriver
import jp.co.cylavik.momatsuda.fortune.Prefix
import jp.co.cylavik.momatsuda.fortune.model.SharedPreferencesManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class LaunchActivityTest {

    @Before
    fun setUp() = AppDriver.startServer()

    @After
    fun tearDown() = StandInStore.reset()

    @Test
    fun freshInstallSyncsRegistersPushAndOpensRegistration() {
        val launch = AppDriver.launch(LaunchActivity::class.java) as LaunchActivity
        assertEquals(RegisterActivity::class.java, AppDriver.follow()!!.javaClass)
        assertTrue(launch.isFinishing)
        assertTrue(launch.realmManager.getContentsInfo("MTD").size > 40)
        // Hot menus are sorted newest first, and the first two that are paid and released must
        // already have pre-results.
        val hot = launch.realmManager.getContentsInfoQuery("MTD").contains("flags", "hot").findAll().sort("openedAt", Sort.DESCENDING)
        assertTrue(hot.filter { it.price != "0" && it.checkMenuReleased() }.take(2).all { launch.realmManager.getPreResult(it.itemcd).size > 0 })
        assertEquals("LaunchToRegister", launch.realmManager.selectedData.beforeViewName)
        assertEquals("1", launch.spm.showAdFlag)
        // The token InstanceID gives the app must reach the server; settle waits for it, and its
        // result is asserted.
        val token = InstanceID.getInstance(launch).getToken(Prefix.gcmSenderId, "GCM")
        assertTrue(AppDriver.settle { StubServer.registeredTokens().contains(token) })
    }

    @Test
    fun oneHotPaidMenuStillGetsItsPreResultAndOpensRegistration() {
        // menus is a static field on StubServer, read and replaced through reflection. Each row is
        // a string array whose column 1 is the itemcd and whose column 4 holds the flags.
        val field = StubServer::class.java.getDeclaredField("menus").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        val menus = field.get(null) as List<Array<String>>
        // Keeps every non-hot row plus love003, so love003 is the only hot menu left.
        field.set(null, menus.filter { !it[4].contains("hot") || it[1] == "love003" })
        try {
            val launch = AppDriver.launch(LaunchActivity::class.java) as LaunchActivity
            assertEquals(RegisterActivity::class.java, AppDriver.follow()!!.javaClass)
            assertTrue(launch.realmManager.getPreResult("love003").size > 0)
        } finally {
            // The list is static and shared, so it is put back even when an assertion fails.
            field.set(null, menus)
        }
    }

    @Test
    fun storedProfileGetsItsFreeResultsAndOpensTop() {
        val realmManager = AppDriver.installWithProfile()
        AppDriver.launch(LaunchActivity::class.java)
        assertEquals(TopActivity::class.java, AppDriver.follow()!!.javaClass)
        assertTrue(realmManager.getResultSubMenu("free001").size > 0)
        assertTrue(realmManager.getResultSubMenu("free100").size > 0)
    }

    @Test
    fun contractStaysOnlyWhileTheStoreReportsTheSubscription() {
        val spm = SharedPreferencesManager(RuntimeEnvironment.getApplication())
        StandInStore.approve("jp.co.cylavik.momatsuda.fortune.monthly")
        AppDriver.installWithProfile().saveSelectedData("MTD", "free002", "PreResultInduction", -1)
        (AppDriver.launch(InductionActivity::class.java)).findViewById<android.view.View>(jp.co.cylavik.momatsuda.fortune.R.id.contractButton1).performClick()
        AppDriver.follow()
        AppDriver.launch(LaunchActivity::class.java)
        AppDriver.follow()
        assertTrue(spm.contractDate != "")
        // With the subscription gone from StandInStore, the next launch clears contractDate.
        StandInStore.reset()
        AppDriver.launch(LaunchActivity::class.java)
        AppDriver.follow()
        assertEquals("", spm.contractDate)
    }

    @Test
    fun serverDownShowsTheConnectionErrorAndCloses() {
        StubServer.stop()
        val launch = AppDriver.launch(LaunchActivity::class.java)
        // Waits until the latest dialog is showing before its texts are read.
        AppDriver.settle { AppDriver.latestDialog()?.isShowing == true }
        val dialog = AppDriver.latestDialog()!!
        assertTrue(AppDriver.texts(dialog.window!!.decorView).contains(Prefix.connectionErrorMainMessage))
        // Confirming the error dialog finishes LaunchActivity.
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        AppDriver.settle(200)
        assertTrue(launch.isFinishing)
    }
}
