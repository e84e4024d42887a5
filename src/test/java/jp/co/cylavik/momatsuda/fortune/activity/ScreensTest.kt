/*
 * Walks the screens behind TopActivity with the taps the app responds to: registration, free, paid
 * and hot previews, a category menu list, appraisal history and the info screens. installed
 * relaunches a profile install to Top, and preview taps a menu from there; most tests then follow
 * the activities that get started. texts and click are shorthands on any Activity.
 */
package jp.co.cylavik.momatsuda.fortune.activity

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import jp.co.cylavik.momatsuda.fortune.AppDriver
import jp.co.cylavik.momatsuda.fortune.Prefix
import jp.co.cylavik.momatsuda.fortune.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The screens after launch, each reached as the app reaches it, on a fresh install synced from the
 * stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
class ScreensTest {

    @Before
    fun setUp() = AppDriver.startServer()

    /** A synced install with a profile, relaunched to TopActivity. */
    private fun installed(): TopActivity {
        AppDriver.installWithProfile()
        // The relaunch syncs with a profile present, which leads to TopActivity.
        AppDriver.launch(LaunchActivity::class.java)
        return AppDriver.follow() as TopActivity
    }

    /** itemcd's preview, opened as a tap on the Top screen opens it. */
    private fun preview(itemcd: String): CustomActivity {
        val top = installed()
        // openPreResult gets the itemcd, the profiles and TopActivity as the screen that led here.
        // The screen it opens depends on the menu, so callers check the exact class.
        top.openPreResult(itemcd, top.realmManager.getProfile(), "TopActivity")
        return AppDriver.follow() as CustomActivity
    }

    private fun Activity.texts() = AppDriver.texts(window.decorView)

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    @Test
    fun registerRefusesAnEmptyNameThenSavesAndRelaunches() {
        AppDriver.launch(LaunchActivity::class.java)
        val register = AppDriver.follow() as RegisterActivity
        // Birthday and gender are filled but the name is left empty, so saving shows a dialog and
        // stores no profile.
        register.findViewById<EditText>(R.id.birthday).setText("19900115")
        (register.findViewById<RadioGroup>(R.id.gender).getChildAt(0) as RadioButton).performClick()
        register.click(R.id.saveButton)
        assertTrue(AppDriver.latestDialog()!!.isShowing)
        assertNull(register.realmManager.lastProfile)

        AppDriver.latestDialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        register.findViewById<EditText>(R.id.fullName).setText("山田花子")
        register.click(R.id.saveButton)
        val profile = register.realmManager.lastProfile!!
        // The first gender button stores 女性, and targetFullName stays empty.
        assertEquals(listOf("山田花子", "19900115", "女性", ""), listOf(profile.fullName, profile.birthday, profile.gender, profile.targetFullName))
        assertTrue(register.isFinishing)
        // Saving finishes registration and relaunches. The relaunch, now with a profile, opens Top
        // and fetches free001's result.
        assertEquals(LaunchActivity::class.java, AppDriver.follow()!!.javaClass)
        assertEquals(TopActivity::class.java, AppDriver.follow()!!.javaClass)
        assertTrue(register.realmManager.getResultSubMenu("free001").isNotEmpty())
    }

    @Test
    fun freePreviewOpensItsResult() {
        val preview = preview("free006")
        assertEquals(PreResultActivity::class.java, preview.javaClass)
        // free006's preview is a PreResultActivity, and its result button opens the full result
        // with three topics.
        assertTrue(preview.texts().contains("・無意識に惹かれる相手"))
        preview.click(R.id.resultButton)
        assertEquals(ResultActivity::class.java, AppDriver.follow()!!.javaClass)
        assertEquals(3, preview.realmManager.getResultSubMenu("free006").size)
    }

    @Test
    fun paidPreviewStaysUnpaidWhenTheStoreDeclines() {
        val preview = preview("love002")
        // A paid preview hides the result button. A declined purchase shows the progress bar,
        // opens nothing within 1000 ms, hides the bar again and records no appraisal history.
        assertEquals(View.GONE, preview.findViewById<View>(R.id.resultButton).visibility)
        val bar = preview.findViewById<ProgressBar>(R.id.progressBar)
        preview.click(R.id.purchaseButton)
        assertEquals(View.VISIBLE, bar.visibility)
        assertNull(AppDriver.follow(1000))
        assertEquals(View.INVISIBLE, bar.visibility)
        assertTrue(preview.realmManager.appraisalHistories.isEmpty())
        // The member button leads to InductionActivity and rewrites beforeViewName to
        // TopActivityInduction.
        preview.click(R.id.memberButton)
        assertEquals(InductionActivity::class.java, AppDriver.follow()!!.javaClass)
        assertEquals("TopActivityInduction", preview.realmManager.selectedData.beforeViewName)
    }

    @Test
    fun hotPreviewTellsWhenTopicsOpen() {
        val preview = preview("love003")
        assertEquals(AdditionalUpdateActivity::class.java, preview.javaClass)
        val texts = preview.texts()
        // love003's preview is an AdditionalUpdateActivity that tells when topics open in 3, 7 and
        // 14 days, with exactly one topic locked behind membership.
        assertTrue(texts.containsAll(listOf("3日後公開", "7日後公開", "14日後公開")))
        assertEquals(1, texts.count { it == "月額会員登録で閲覧可能" })
    }

    @Test
    fun menuListShowsTheCategorysReleasedMenusAndOpensAPreview() {
        // The category to list is put in spm before MenuListActivity is launched.
        installed().spm.shownMenuListCategory = "仕事"
        val menuList = AppDriver.launch(MenuListActivity::class.java)
        val rows = menuList.findViewById<LinearLayout>(R.id.menuList)
        // Four 仕事 menus are listed, and 独立と成功 is absent.
        assertEquals(4, rows.childCount)
        assertTrue(menuList.texts().any { it.startsWith("あなたの天職") })
        assertTrue(menuList.texts().none { it.startsWith("独立と成功") })
        rows.getChildAt(0).performClick()
        assertEquals(PreResultActivity::class.java, AppDriver.follow()!!.javaClass)
        // Tapping the first row opens work001's preview and records it as the selected itemcd.
        assertEquals("work001", (menuList as CustomActivity).realmManager.selectedData.itemcd)
    }

    @Test
    fun appraisalHistoryListsABoughtMenuAndOpensItsResult() {
        val realmManager = installed().realmManager
        // With no history the screen shows 鑑定履歴はありません. After a purchase is recorded, the screen is
        // launched again to list it.
        assertTrue(AppDriver.launch(AppraisalHistoryActivity::class.java).texts().contains("鑑定履歴はありません"))
        realmManager.saveAppraisalHistory("MTD", "love002", realmManager.lastProfile!!.id)
        val history = AppDriver.launch(AppraisalHistoryActivity::class.java)
        assertTrue(history.texts().contains("あの人が言えずにいる気持ち\n購入済み"))
        history.findViewById<LinearLayout>(R.id.historyList).getChildAt(0).performClick()
        assertEquals(ResultActivity::class.java, AppDriver.follow()!!.javaClass)
        // Tapping the entry opens its result, with AppraisalHistory as the screen that led there
        // and index 0 as the chosen history entry.
        assertEquals(listOf("love002", "AppraisalHistory"), realmManager.selectedData.let { listOf(it.itemcd, it.beforeViewName) })
        assertEquals(0, realmManager.selectedData.selectedAppraisalHistoryIndexNumber)
    }

    @Test
    fun infoScreensShowAndGoBack() {
        val top = installed()
        // mapOf keeps insertion order, so the buttons are tapped in this order, and each opens an
        // info screen whose texts must include the title.
        val titles = mapOf(R.id.topVariousTellerInfoButton to "占い師紹介", R.id.topVariousTelingInfoButton to "占術紹介",
                R.id.topVariousOsusumeButton to "おすすめ占いアプリ", R.id.faqButton to "お問い合わせ", R.id.termsButton to "利用規約",
                R.id.specifiedButton to "特定商取引法に基づく表記")
        for ((button, title) in titles) {
            top.click(button)
            val activity = AppDriver.follow()!!
            assertTrue(activity.texts().contains(title))
            // Screen-specific checks cover the introduction text, the inquiry address ending the
            // terms texts, the loaded URL and the mail intent with the device model and Android
            // release.
            when (activity) {
                is DivinationIntroductionActivity -> assertTrue(activity.texts().contains(Prefix.divinationIntroduction1))
                is TermsActivity, is SpecifiedCommerceActivity -> assertTrue(activity.texts().any { it.endsWith("■お問い合わせ\n" + Prefix.inquiryAddress) })
                is FortuneAppNaviActivity -> assertEquals(Prefix.fortuneAppNaviUrl, shadowOf(activity.findViewById<WebView>(R.id.fortuneAppNaviWebView)).lastLoadedUrl)
                is QuestionsActivity -> {
                    activity.click(R.id.mailButton)
                    val mail = shadowOf(activity).nextStartedActivity
                    assertEquals(listOf(Intent.ACTION_SENDTO, "mailto:" + Prefix.inquiryAddress, Prefix.mailTitle),
                            listOf(mail.action, mail.dataString, mail.getStringExtra(Intent.EXTRA_SUBJECT)))
                    assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.contains("◆端末情報：" + Build.MODEL + " / Android " + Build.VERSION.RELEASE + "\n"))
                }
            }
            // Back finishes each info screen, so the loop taps the next button on the same Top.
            activity.click(R.id.backButton)
            assertTrue(activity.isFinishing)
        }
    }
}
