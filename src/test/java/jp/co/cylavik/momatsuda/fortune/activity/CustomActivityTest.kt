/*
 * Checks the menu release rule. A normal openedAt and closedAt pair is compared with now, while an
 * openedAt in year 1000 counts days after the install date. The static checks on CustomActivity
 * must agree with the activity's instance form and the menu's own form.
 */
package jp.co.cylavik.momatsuda.fortune.activity

import jp.co.cylavik.momatsuda.fortune.model.realm.ContentsInfoParams
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class CustomActivityTest {

    private val day = 24L * 60 * 60 * 1000

    /**
     * Returns now shifted by whole days, in Tokyo time with a fixed +09:00 offset. offsetDays *
     * day widens to Long, so -40 gives minus 3,456,000,000 ms.
     */
    private fun date(offsetDays: Int): String = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss+09:00", Locale.JAPAN)
            .apply { timeZone = TimeZone.getTimeZone("Asia/Tokyo") }.format(Date(System.currentTimeMillis() + offsetDays * day))

    /**
     * closedAt defaults to 30 days ahead, so openedAt alone decides unless a test passes a past
     * closedAt.
     */
    private fun menu(openedAt: String, closedAt: String = date(30)) = ContentsInfoParams().apply { this.openedAt = openedAt; this.closedAt = closedAt }

    @Test
    fun releaseRuleFollowsTheOpenPeriod() {
        // Install date is today's yyyy-MM-dd plus midnight, the same form that is assigned to
        // spm.installDate below.
        val installDate = date(0).substring(0, 10) + " 00:00:00"
        assertFalse(CustomActivity.isMenuReleased(menu(date(2)), installDate))
        assertTrue(CustomActivity.isMenuReleased(menu(date(-2)), installDate))
        assertFalse(CustomActivity.isMenuReleased(menu(date(-5), date(-1)), installDate))
    }

    @Test
    fun thousandYearOpenedAtCountsDaysAfterInstall() {
        val installedLongAgo = date(-40).substring(0, 10) + " 00:00:00"
        val installedToday = date(0).substring(0, 10) + " 00:00:00"
        // Year 1030 means 30 days after install: installed today the menu stays locked, and
        // installed 40 days ago it is open.
        assertTrue(CustomActivity.isMenuReleased(menu("1000-01-01T00:00:00+09:00"), installedToday))
        assertFalse(CustomActivity.isMenuReleased(menu("1030-01-01T00:00:00+09:00"), installedToday))
        assertTrue(CustomActivity.isMenuReleased(menu("1030-01-01T00:00:00+09:00"), installedLongAgo))
        assertEquals(30, CustomActivity.openedAtDifferenceDays("1030-01-01T00:00:00+09:00", installedToday, Date()))
    }

    @Test
    fun bothFormsOfTheCheckAndTheTopicDaysAgree() {
        val activity = Robolectric.buildActivity(TermsActivity::class.java).get()
        activity.initialize(android.widget.ProgressBar(activity))
        activity.spm.installDate = date(-10).substring(0, 10) + " 00:00:00"
        val thousandYear = menu("1005-01-01T00:00:00+09:00")
        assertTrue(activity.checkMenuReleased(thousandYear))
        assertTrue(thousandYear.checkMenuReleased())
        assertEquals(3, activity.getSubMenuOpenedAtDifferenceDays(date(3)))
        // 1005 opens 5 days after an install 10 days ago, so the difference is 5 - 10 = -5.
        assertEquals(-5, activity.getSubMenuOpenedAtDifferenceDays("1005-01-01T00:00:00+09:00"))
    }
}
