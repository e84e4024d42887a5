/*
 * Builds single topic rows with makeSubMenu and reads their texts to see when a row shows its
 * body, a guidance text or a purchase prompt priced from the menu. Each row's click callback
 * counts into taps.
 */
package jp.co.cylavik.momatsuda.fortune.make.classes

import android.app.Activity
import android.view.View
import jp.co.cylavik.momatsuda.fortune.AppDriver
import jp.co.cylavik.momatsuda.fortune.model.IdManager
import jp.co.cylavik.momatsuda.fortune.model.SharedPreferencesManager
import jp.co.cylavik.momatsuda.fortune.model.realm.ContentsInfoParams
import jp.co.cylavik.momatsuda.fortune.model.realm.PreResultSubMenuParams
import jp.co.cylavik.momatsuda.fortune.model.realm.ResultSubMenuParams
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MakeViewsTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).get()
    /**
     * The price 480 feeds the purchase prompt 480円で続きを見る.
     */
    private val menu = ContentsInfoParams().apply { price = "480"; oldPrice = "600" }
    /**
     * The body is sixty characters, and the recommend form must shorten it.
     */
    private val text = "本文".repeat(30)
    private var taps = 0

    private fun row(id: Int, guidanceText: String, isTrial: Boolean, isRecommend: Boolean): View {
        val subMenu = ResultSubMenuParams().apply { this.id = id; title = "トピック"; body = text }
        return makeSubMenu(activity, SharedPreferencesManager(activity), IdManager(), menu, PreResultSubMenuParams(), subMenu,
                guidanceText, false, isTrial, isRecommend) { taps++ }
    }

    @Test
    fun lockedRowsShowGuidanceOrAPurchaseTapInsteadOfTheBody() {
        // A guidance text replaces the body.
        val guided = row(1, "3日後公開", false, false)
        assertEquals(listOf("トピック", "3日後公開"), AppDriver.texts(guided))
        // With isTrial set, id 3 is locked behind the price and tapping it calls the callback
        // once, while id 2 below shows its body.
        val trialLocked = row(3, "", true, false)
        assertEquals(listOf("トピック", "480円で続きを見る"), AppDriver.texts(trialLocked))
        trialLocked.performClick()
        assertEquals(1, taps)
    }

    @Test
    fun openRowsShowTheBodyAndPreviewsAShortenedOne() {
        assertEquals(listOf("トピック", text), AppDriver.texts(row(2, "", true, false)))
        val plain = row(5, "", false, false)
        assertEquals(listOf("トピック", text), AppDriver.texts(plain))
        // performClick returns false, so a plain open row has no click listener.
        assertFalse(plain.performClick())
        // The recommend form keeps the start of the body but cuts it short.
        val preview = AppDriver.texts(row(5, "", true, true))[1]
        assertTrue(preview.length < text.length && preview.startsWith(text.take(10)))
    }
}
