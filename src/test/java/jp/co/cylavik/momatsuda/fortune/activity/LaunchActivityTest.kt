package jp.co.cylavik.momatsuda.fortune.activity

import jp.co.cylavik.momatsuda.fortune.AppDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LaunchActivityTest {

    @Before
    fun setUp() = AppDriver.startServer()

    @Test
    fun freshInstallSyncsAndOpensRegistration() {
        val launch = AppDriver.launch(LaunchActivity::class.java) as LaunchActivity
        val next = AppDriver.follow()
        assertEquals(RegisterActivity::class.java, next!!.javaClass)
        assertTrue(launch.isFinishing)
        assertTrue(launch.realmManager.getContentsInfo("MTD").size > 40)
        assertEquals("LaunchToRegister", launch.realmManager.selectedData.beforeViewName)
    }
}
