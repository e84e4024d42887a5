/*
 * Checks two RealmManager lookups. Appraisal history is found only when the app code, itemcd and
 * profile id all match. Profiles are numbered from 1 in save order.
 */
package jp.co.cylavik.momatsuda.fortune.model

import jp.co.cylavik.momatsuda.fortune.model.realm.ProfileParams
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RealmManagerTest {

    /**
     * A new RealmManager is made for each test instance, and the id checks expect that no profiles
     * were saved before the test.
     */
    private val realmManager = RealmManager(RuntimeEnvironment.getApplication())

    @Test
    fun appraisalHistoryMatchesAppCodeItemcdAndProfile() {
        realmManager.saveAppraisalHistory("MTD", "love001", 1)
        assertTrue(realmManager.getAppraisalHistoryFound("MTD", "love001", 1))
        assertFalse(realmManager.getAppraisalHistoryFound("MTD", "love001", 2))
        assertFalse(realmManager.getAppraisalHistoryFound("MTD", "love002", 1))
        assertFalse(realmManager.getAppraisalHistoryFound("MTO", "love001", 1))
    }

    @Test
    fun profilesTakeIncreasingIdsAndTheLastIsTheNewest() {
        realmManager.saveProfile(ProfileParams().apply { fullName = "一人目" })
        realmManager.saveProfile(ProfileParams().apply { fullName = "二人目" })
        // Ids 1 and 2 follow save order; lastProfile is the newest, and getProfile(1) fetches by
        // id.
        assertEquals(listOf(1, 2), realmManager.getProfile().map { it.id })
        assertEquals("二人目", realmManager.lastProfile.fullName)
        assertEquals("一人目", realmManager.getProfile(1).fullName)
    }
}
