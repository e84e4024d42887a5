/*
 * Builds and runs the top screen. onCreate inflates the layout and wires a right-side navigation
 * drawer and shortcut images, which either open other activities or scroll the main ScrollView to
 * a section. It then fills the content sections from realmManager queries over app codes "MTD" and
 * "MTO". Most sections follow one pattern: walk a sorted query, skip unreleased items, and add a
 * makeMenuTitle view whose tap calls sendPreResult. After a count limit they append a "続きを見る"
 * button that stores a list category in spm and opens MenuListActivity. Views placed in
 * RelativeLayouts are chained through idManager: each is positioned against idManager.beforeId and
 * then takes idManager.newId, so the order of those calls decides the vertical order. onStart runs
 * the release counter, the review prompt and the new-app-info check; onResume restarts the slider
 * marquee and reruns the tarot and pendulum setups with freshly read profiles.
 */
package jp.co.cylavik.momatsuda.fortune.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.widget.DrawerLayout
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import com.bumptech.glide.Glide

import io.realm.RealmResults
import io.realm.Sort

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.Random
import java.util.TimeZone

import jp.co.cylavik.momatsuda.fortune.Prefix
import jp.co.cylavik.momatsuda.fortune.R
import jp.co.cylavik.momatsuda.fortune.commons.CommonMethods
import jp.co.cylavik.momatsuda.fortune.commons.showAlertDialog
import jp.co.cylavik.momatsuda.fortune.make.classes.calculationWebViewFitIncreaseWidth
import jp.co.cylavik.momatsuda.fortune.make.classes.convertDpToPixel
import jp.co.cylavik.momatsuda.fortune.make.classes.makeImage
import jp.co.cylavik.momatsuda.fortune.make.classes.makeMenuTitle
import jp.co.cylavik.momatsuda.fortune.make.classes.makeText
import jp.co.cylavik.momatsuda.fortune.model.realm.ContentsInfoParams
import jp.co.cylavik.momatsuda.fortune.model.realm.ProfileParams

import kotlin.jvm.internal.Ref

/**
 * Every view lookup in this class casts findViewById to a concrete widget type, so the layout must
 * keep those exact types; a mismatch throws ClassCastException when the line runs, which for
 * onCreate is at startup.
 */
class TopActivity : CustomActivity() {

    /**
     * Filled during the category loop in onCreate with the id given to each category title image,
     * one entry per element of menuCategories and in the same order.
     */
    var categoryTitleViewTags = arrayListOf<Int>()

    /**
     * Each entry serves three roles in the category loop: a substring filter on the Realm
     * "category" field, the index that picks the title drawable "top_tab_category_title<index>" (0
     * to 8 for these nine entries), and the value passed to spm.setShownMenuListCategory for the
     * section's more button.
     */
    private val menuCategories: List<String> = listOf(
            "あの人の気持ち",
            "結婚",
            "片想い",
            "不倫",
            "出会い",
            "人生",
            "復縁",
            "仕事",
            "2人の宿縁"
    )

    /**
     * Runs once per creation of the activity. It builds all sections in layout order and leaves
     * later updates to the click listeners, onStart and onResume.
     */
    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before any findViewById below, because every lookup depends on the inflated
        // activity_top layout.
        setContentView(R.layout.activity_top)
        val mProgressBar = findViewById(R.id.progressBar) as ProgressBar

        // Called before anything reads spm, realmManager or idManager, and before the progress bar
        // is used as a busy flag in sendResult.
        initialize(mProgressBar)

        //利用期間と契約期間の表示
        val navigationContractDescriptionTextView = findViewById(R.id.navigationContractDescription) as TextView
        navigationContractDescriptionTextView.text = CommonMethods.getMonthlyContractDateToString(spm)

        //ナビゲーションオープン
        val topBarNavigationButton = findViewById(R.id.topBarNavigationButton) as Button
        // openDrawer with Gravity.END needs the DrawerLayout to hold a drawer on the end side;
        // DrawerLayout throws IllegalArgumentException when no drawer matches that gravity.
        topBarNavigationButton.setOnClickListener {
            val drawerLayout = findViewById(R.id.drawer) as DrawerLayout
            drawerLayout.openDrawer(Gravity.END)
        }
        //更新ボタン設置
        val topBarUpdateButton = findViewById(R.id.topBarUpdateButton) as Button
        topBarUpdateButton.setOnClickListener {
            // Starts LaunchActivity again with the same false flag and "right" argument used by
            // the drawer entries.
            presentNextActivity(this, Intent(this, LaunchActivity::class.java), false, "right")
        }


        //ナビゲーションの設定
        val naviCloseButton = findViewById(R.id.naviCloseButton) as Button
        naviCloseButton.setOnClickListener {
            (findViewById(R.id.drawer) as DrawerLayout).closeDrawer(Gravity.END)
        }
        // The drawer entries below share one pattern: close the drawer first, then start the
        // target activity with direction "right". The shortcut images further down open the same
        // targets with "left" and leave the drawer alone.
        val fortuneTellerButton = findViewById(R.id.fortuneTellerButton) as TextView
        fortuneTellerButton.setOnClickListener {
            (findViewById(R.id.drawer) as DrawerLayout).closeDrawer(Gravity.END)
            presentNextActivity(this, Intent(this, FortuneTellerActivity::class.java), false, "right")
        }
        val divinationIntroductionButton = findViewById(R.id.divinationIntroductionButton) as TextView
        divinationIntroductionButton.setOnClickListener {
            (findViewById(R.id.drawer) as DrawerLayout).closeDrawer(Gravity.END)
            presentNextActivity(this, Intent(this, DivinationIntroductionActivity::class.java), false, "right")
        }
        val profileButton = findViewById(R.id.profileButton) as TextView
        profileButton.setOnClickListener {
            // Stores an empty selection (two empty strings and -1) under "MTD" before
            // RegisterActivity starts. The profile shortcut image makes the same call before
            // opening the same activity.
            realmManager.saveSelectedData("MTD", "", "", -1)
            (findViewById(R.id.drawer) as DrawerLayout).closeDrawer(Gravity.END)
            presentNextActivity(this, Intent(this, RegisterActivity::class.java), false, "right")
        }
        val appraisalHistoryButton = findViewById(R.id.appraisalHistoryButton) as TextView
        appraisalHistoryButton.setOnClickListener {
            (findViewById(R.id.drawer) as DrawerLayout).closeDrawer(Gravity.END)
            presentNextActivity(this, Intent(this, AppraisalHistoryActivity::class.java), false, "right")
        }
        val fortuneAppNaviButton = findViewById(R.id.fortuneAppNaviButton) as TextView
        fortuneAppNaviButton.setOnClickListener {
            (findViewById(R.id.drawer) as DrawerLayout).closeDrawer(Gravity.END)
            presentNextActivity(this, Intent(this, FortuneAppNaviActivity::class.java), false, "right")
        }

        // This shortcut image and the four after it open the same activities as the drawer
        // entries, passing "left" as the direction.
        val topVariousTellerInfoButton = findViewById(R.id.topVariousTellerInfoButton) as ImageView
        topVariousTellerInfoButton.setOnClickListener {
            presentNextActivity(this, Intent(this, FortuneTellerActivity::class.java), false, "left")
        }

        val topVariousTelingInfoButton = findViewById(R.id.topVariousTelingInfoButton) as ImageView
        topVariousTelingInfoButton.setOnClickListener {
            presentNextActivity(this, Intent(this, DivinationIntroductionActivity::class.java), false, "left")
        }

        val topVariousAppraisalHistoryButton = findViewById(R.id.topVariousAppraisalHistoryButton) as ImageView
        topVariousAppraisalHistoryButton.setOnClickListener {
            presentNextActivity(this, Intent(this, AppraisalHistoryActivity::class.java), false, "left")
        }

        val topVariousProfileButton = findViewById(R.id.topVariousProfileButton) as ImageView
        topVariousProfileButton.setOnClickListener {
            // Same selection reset as the drawer's profile entry, so both routes reach
            // RegisterActivity with the same stored state.
            realmManager.saveSelectedData("MTD", "", "", -1)
            presentNextActivity(this, Intent(this, RegisterActivity::class.java), false, "left")
        }

        val topVariousOsusumeButton = findViewById(R.id.topVariousOsusumeButton) as ImageView
        topVariousOsusumeButton.setOnClickListener {
            presentNextActivity(this, Intent(this, FortuneAppNaviActivity::class.java), false, "left")
        }

        // The FAQ, terms and specified-commerce links pass "left" and do not close the drawer,
        // unlike the drawer entries.
        val faqButton = findViewById(R.id.faqButton) as TextView
        faqButton.setOnClickListener {
            presentNextActivity(this, Intent(this, QuestionsActivity::class.java), false, "left")
        }
        val termsButton = findViewById(R.id.termsButton) as TextView
        termsButton.setOnClickListener {
            presentNextActivity(this, Intent(this, TermsActivity::class.java), false, "left")
        }
        val specifiedButton = findViewById(R.id.specifiedButton) as TextView
        specifiedButton.setOnClickListener {
            presentNextActivity(this, Intent(this, SpecifiedCommerceActivity::class.java), false, "left")
        }
        // Closes the drawer, then scrolls back to the very top of the ScrollView.
        val navigationTopButton = findViewById(R.id.navigationTopButton) as TextView
        navigationTopButton.setOnClickListener {
            (findViewById(R.id.drawer) as DrawerLayout).closeDrawer(Gravity.END)
            (findViewById(R.id.scrollView) as ScrollView).smoothScrollTo(0, 0)
        }
        // Each section jump reads the target view's y when tapped, after layout, so it reflects
        // any sections onCreate removed. y is measured from the target's own parent, so it equals
        // a scroll offset only while that parent begins at the top of the scrolled content.
        val navigationNewButton = findViewById(R.id.navigationNewButton) as TextView
        navigationNewButton.setOnClickListener {
            (findViewById(R.id.drawer) as DrawerLayout).closeDrawer(Gravity.END)
            val scrollView = findViewById(R.id.scrollView) as ScrollView
            scrollView.smoothScrollTo(0, (findViewById(R.id.topNewMenu) as LinearLayout).y.toInt())
        }
        val navigationOnayamiButton = findViewById(R.id.navigationOnayamiButton) as TextView
        navigationOnayamiButton.setOnClickListener {
            (findViewById(R.id.drawer) as DrawerLayout).closeDrawer(Gravity.END)
            val scrollView = findViewById(R.id.scrollView) as ScrollView
            scrollView.smoothScrollTo(0, (findViewById(R.id.topOnayami) as RelativeLayout).y.toInt())
        }
        val navigationFreeMenusButton = findViewById(R.id.navigationFreeMenusButton) as TextView
        navigationFreeMenusButton.setOnClickListener {
            (findViewById(R.id.drawer) as DrawerLayout).closeDrawer(Gravity.END)
            val scrollView = findViewById(R.id.scrollView) as ScrollView
            scrollView.smoothScrollTo(0, (findViewById(R.id.topFreeMenu) as LinearLayout).y.toInt())
        }
        val navigationAdditionalUpdateButton = findViewById(R.id.navigationAdditionalUpdateButton) as TextView
        navigationAdditionalUpdateButton.setOnClickListener {
            (findViewById(R.id.drawer) as DrawerLayout).closeDrawer(Gravity.END)
            val scrollView = findViewById(R.id.scrollView) as ScrollView
            scrollView.smoothScrollTo(0, (findViewById(R.id.topAdditionalUpdateMenu) as LinearLayout).y.toInt())
        }
        val navigationSpecialButton = findViewById(R.id.navigationSpecialButton) as TextView
        navigationSpecialButton.setOnClickListener {
            (findViewById(R.id.drawer) as DrawerLayout).closeDrawer(Gravity.END)
            val scrollView = findViewById(R.id.scrollView) as ScrollView
            scrollView.smoothScrollTo(0, (findViewById(R.id.topSpecialMenu) as LinearLayout).y.toInt())
        }
        val navigationTarotButton = findViewById(R.id.navigationTarotButton) as TextView
        navigationTarotButton.setOnClickListener {
            (findViewById(R.id.drawer) as DrawerLayout).closeDrawer(Gravity.END)
            val scrollView = findViewById(R.id.scrollView) as ScrollView
            scrollView.smoothScrollTo(0, (findViewById(R.id.topTarotMain) as RelativeLayout).y.toInt())
        }
        val navigationPendulumButton = findViewById(R.id.navigationPendulumButton) as TextView
        navigationPendulumButton.setOnClickListener {
            (findViewById(R.id.drawer) as DrawerLayout).closeDrawer(Gravity.END)
            val scrollView = findViewById(R.id.scrollView) as ScrollView
            scrollView.smoothScrollTo(0, (findViewById(R.id.topPendulumMain) as RelativeLayout).y.toInt())
        }
        val navigationRankingButton = findViewById(R.id.navigationRankingButton) as TextView
        navigationRankingButton.setOnClickListener {
            (findViewById(R.id.drawer) as DrawerLayout).closeDrawer(Gravity.END)
            val scrollView = findViewById(R.id.scrollView) as ScrollView
            scrollView.smoothScrollTo(0, (findViewById(R.id.topRankingMenu) as LinearLayout).y.toInt())
        }
        val navigationPremiumButton = findViewById(R.id.navigationPremiumButton) as TextView
        navigationPremiumButton.setOnClickListener {
            (findViewById(R.id.drawer) as DrawerLayout).closeDrawer(Gravity.END)
            val scrollView = findViewById(R.id.scrollView) as ScrollView
            scrollView.smoothScrollTo(0, (findViewById(R.id.topPremiumMenu) as LinearLayout).y.toInt())
        }
        // After this last section jump, every child of naviCategoryList receives a
        // CategoryMenuClickListener built with this activity; children are visited by index 0
        // until childCount.
        val navigationCategoryButton = findViewById(R.id.navigationCategoryButton) as TextView
        navigationCategoryButton.setOnClickListener {
            (findViewById(R.id.drawer) as DrawerLayout).closeDrawer(Gravity.END)
            val scrollView = findViewById(R.id.scrollView) as ScrollView
            scrollView.smoothScrollTo(0, (findViewById(R.id.topCategoryMenu) as LinearLayout).y.toInt())
        }
        (findViewById(R.id.naviCategoryList) as LinearLayout).let { naviCategoryList ->
            (0 until naviCategoryList.childCount).forEach { i ->
                (findViewById(R.id.naviCategoryList) as LinearLayout).getChildAt(i).setOnClickListener(CategoryMenuClickListener(this))
            }
        }

        //プロフィールデータの取得
        val profileDatas = realmManager.getProfile()

        //デイリーフリーの取得(100がスライダー、001が呼び出しボタン)
        val slideDailyResultSubMenuDatas = realmManager.getResultSubMenu(Prefix.slideDailyFortuneItemcd)
        // Both lists are read at index 0 below without a size check, so each query must return at
        // least one row or onCreate throws.
        val dailyResultSubMenuDatas = realmManager.getResultSubMenu(Prefix.dailyFortuneItemcd)

        //スライド表示文字列の設定
        val topDailySliderText = findViewById(R.id.topDailySliderText) as TextView
        topDailySliderText.text = slideDailyResultSubMenuDatas[0].body
        //スライド表示幅の設定
        val topDailySliderTextParams = (findViewById(R.id.topDailySliderText) as TextView).layoutParams as RelativeLayout.LayoutParams
        // The width is the character count times the text size in pixels, so the whole string fits
        // on one row. For example, 40 characters at a 42 px text size give a width of 1680 px.
        // onResume sets isSelected, which a TextView needs before a marquee scrolls.
        topDailySliderTextParams.width = ((findViewById(R.id.topDailySliderText) as TextView).text.length * (findViewById(R.id.topDailySliderText) as TextView).textSize).toInt()

        //テキスト表示ボタンの設定
        val topDailyShowNext = findViewById(R.id.topDailyShowNext) as TextView
        // Opens the full daily result for Prefix.dailyFortuneItemcd with an empty beforeViewName.
        // The shortened preview below only teases that text.
        topDailyShowNext.setOnClickListener { sendResult(Prefix.dailyFortuneItemcd, profileDatas, "") }

        //結果の表示
        val shownTextMaxLength = 100
        // Long bodies are cut to 100 characters. Shorter ones show 80% of their length, rounded
        // down. Traces: 250 characters show 100; 60 show 48; 1 shows 0, leaving just "...".
        val topDailyTextShownLength = if (dailyResultSubMenuDatas[0].body.length > shownTextMaxLength) shownTextMaxLength else (dailyResultSubMenuDatas[0].body.length * 0.8).toInt()
        val topDailyText = findViewById(R.id.topDailyText) as TextView
        topDailyText.text = StringBuilder().append(dailyResultSubMenuDatas[0].body.substring(0, topDailyTextShownLength)).append("...").toString()

        //結果画面サイズ調整のための倍率
        val magnification = Prefix.displaySize.x / 1080.0f
        //トピック表示リストの設定
        val topDailyTextRelativeLayoutParams = (findViewById(R.id.topDailyTextRelativeLayout) as RelativeLayout).layoutParams as RelativeLayout.LayoutParams
        // All sizes scale from the display width, with magnification = width / 1080. For a 720 px
        // width, magnification is about 0.667, giving a start margin of 288, a top margin of 100,
        // a width of 432 and a height of 566.
        topDailyTextRelativeLayoutParams.setMarginStart((Prefix.displaySize.x * 0.4).toInt())
        topDailyTextRelativeLayoutParams.topMargin = (magnification * 150).toInt()
        topDailyTextRelativeLayoutParams.width = (Prefix.displaySize.x * 0.6).toInt()
        topDailyTextRelativeLayoutParams.height = (magnification * 850).toInt()
        // A ladder on display width in pixels: under 400 gives 30, under 600 gives 25, under 800
        // gives 21, and the model string "SCV46" also gives 21. Widths up to 1099 give 15 and
        // wider screens 12. The three separate 15f branches behave as one.
        val topDailyTextSize = Prefix.displaySize.x.let { x ->
            if (x < 400) 30f
            else if (x < 600) 25f
            else if (x < 800) 21f
            else if (Build.MODEL == "SCV46") 21f
            else if (Prefix.displaySize.x < 900) 15f
            else if (Prefix.displaySize.x < 1000) 15f
            else if (Prefix.displaySize.x < 1100) 15f
            else 12f
        }
        // Widths above 2000 px shrink fonts to 80%. For example, width 2160 gives 12 × 2.0 × 0.8 =
        // 19.2 as the setTextSize value, against 12 × 1.333 = 16 for width 1440.
        val fontMagnification = if (Prefix.displaySize.x > 2000) 0.8f else 1.0f

        //テキストの表示設定
        (findViewById(R.id.topDailyText) as TextView).setTextSize(topDailyTextSize * magnification * fontMagnification)
        // The text box is sized from the container computed above: 80% of its width, 70% of its
        // height, 15% side margins and a 10% top margin. With the 432 × 566 container this yields
        // 345 × 396 with margins 64, 56 and 64.
        val topDailyTextParams = (findViewById(R.id.topDailyText) as TextView).layoutParams as RelativeLayout.LayoutParams
        topDailyTextParams.width = (topDailyTextRelativeLayoutParams.width * 0.8).toInt()
        topDailyTextParams.height = (topDailyTextRelativeLayoutParams.height * 0.7).toInt()
        topDailyTextParams.setMargins((topDailyTextRelativeLayoutParams.width * 0.15).toInt(), (topDailyTextRelativeLayoutParams.height * 0.1).toInt(), (topDailyTextRelativeLayoutParams.width * 0.15).toInt(), 0)
        (findViewById(R.id.topDailyShowNext) as TextView).setTextSize(15 * magnification * fontMagnification)
        val topDailyShowNextParams = (findViewById(R.id.topDailyShowNext) as TextView).layoutParams as RelativeLayout.LayoutParams
        // The right margin of the show-next label uses 10% of the container height (56 in the 720
        // px example), not of its width.
        topDailyShowNextParams.setMargins(0, 0, (topDailyTextRelativeLayoutParams.height * 0.1).toInt(), 0)

        //無料占いの取得
        val topFreeMenuContentsInfoDatas = realmManager.getContentsInfoQuery("MTD").contains("category", "完全無料").or().contains("category", "限定無料").findAll().sort("orderNum", Sort.DESCENDING)
        //無料占い新着情報
        val noticeMenus = arrayListOf<String>()
        // Collects the itemcds of free menus that checkMenuReleased reports as not yet released.
        // Because the source is sorted by orderNum descending, the list ends with the lowest
        // orderNum.
        for (contentsInfoParams in topFreeMenuContentsInfoDatas) {
            if (contentsInfoParams.checkMenuReleased()) continue
            noticeMenus.add(contentsInfoParams.itemcd)
        }
        // Slot 1 shows the last collected item and slot 2 the one before it. For noticeMenus [A,
        // B, C], slot 1 gets C and slot 2 gets B. Both slots convert "<br>" and "<BR>" in the name
        // to newlines.
        if (noticeMenus.size > 0) {
            var contentsInfoParams = realmManager.getContentsInfo("MTD", noticeMenus[noticeMenus.size - 1])
            (findViewById(R.id.noticeFreeMenu1Notice) as TextView).text = contentsInfoParams.convertContentsInfoOpenedAtToReleaseDateString() + "公開予定"
            (findViewById(R.id.noticeFreeMenu1Text) as TextView).text = contentsInfoParams.name.replace("<br>", "\n").replace("<BR>", "\n")
            // With exactly one upcoming menu, the second slot view is removed from its parent
            // instead of being left empty.
            if (noticeMenus.size > 1) {
                contentsInfoParams = realmManager.getContentsInfo("MTD", noticeMenus[noticeMenus.size - 2])
                (findViewById(R.id.noticeFreeMenu2Notice) as TextView).text = contentsInfoParams.convertContentsInfoOpenedAtToReleaseDateString() + "公開予定"
                (findViewById(R.id.noticeFreeMenu2Text) as TextView).text = contentsInfoParams.name.replace("<br>", "\n").replace("<BR>", "\n")
            } else {
                (findViewById(R.id.noticeFreeMenuMenuBackgroundCenter) as LinearLayout).run {
                    removeView(findViewById(R.id.noticeFreeMenu2) as RelativeLayout)
                }
            }
        } else {
            (findViewById(R.id.noticeFreeMenuMenuBackgroundCenter) as LinearLayout).run {
                // With no upcoming menus, both slots and then the whole notice section are
                // removed, so the section jump targets below it shift up.
                removeView(findViewById(R.id.noticeFreeMenu1) as RelativeLayout)
                removeView(findViewById(R.id.noticeFreeMenu2) as RelativeLayout)
            }
            (findViewById(R.id.mainLinearLayout) as LinearLayout).run {
                removeView(findViewById(R.id.noticeFreeMenu) as LinearLayout)
            }
        }

        //基本無料占いのボタン設置
        val touchFreeBasicFortuneButton = PreResultSender(this, profileDatas)
        (findViewById(R.id.topFreeBasicFortuneButton1) as ImageView).setOnClickListener(FreeBasicClickListener002(touchFreeBasicFortuneButton))
        (findViewById(R.id.topFreeBasicFortuneButton2) as ImageView).setOnClickListener(FreeBasicClickListener003(touchFreeBasicFortuneButton))

        //無料占いメニューの設定
        for (contentsInfoParams in topFreeMenuContentsInfoDatas) {
            // Items shown elsewhere are skipped here: the daily and slide-daily items, the two
            // basic items and every tarot or pendulum recommend itemcd.
            if (contentsInfoParams.itemcd == Prefix.dailyFortuneItemcd || contentsInfoParams.itemcd == Prefix.slideDailyFortuneItemcd || contentsInfoParams.itemcd == Prefix.basicFortuneItemcd1 || contentsInfoParams.itemcd == Prefix.basicFortuneItemcd2 || Prefix.tarotRecommendItemcds.contains(contentsInfoParams.itemcd) || Prefix.pendulumRecommendItemcd.contains(contentsInfoParams.itemcd)) continue
            if (contentsInfoParams.checkMenuReleased().not()) continue
            // Purchase state is checked against the last profile's id only. With no profiles every
            // menu counts as not purchased.
            val isPurchase = if (profileDatas.size > 0) realmManager.getAppraisalHistoryFound("MTD", contentsInfoParams.itemcd, profileDatas.last().id) else false
            // Each title's tap goes through sendPreResult with this item's itemcd. The lambda
            // captures the loop variable, so every title keeps its own item.
            makeMenuTitle(spm, this, idManager, contentsInfoParams, Prefix.displaySize.x, true, isPurchase, false, 0, 0) { sendPreResult(contentsInfoParams.itemcd, profileDatas) }.let { menuTitle -> (findViewById(R.id.topFreeMenuList) as LinearLayout).addView(menuTitle) }
            // childCount counts every child of the list, including any the layout already holds.
            // From an empty list, the fifth added title triggers the button and the loop stops,
            // leaving at most five titles plus the button.
            if ((findViewById(R.id.topFreeMenuList) as LinearLayout).childCount < 5) continue
            // The category "free" is stored in spm before MenuListActivity starts, so the stored
            // value is in place when the activity is launched.
            createShowNextButton { spm.setShownMenuListCategory("free"); presentNextActivity(this, Intent(this, MenuListActivity::class.java), false, "right") }.let { button ->
                LinearLayout.LayoutParams(convertDpToPixel(this, 120f), getWrapContent()).also { params ->
                    params.gravity = Gravity.CENTER
                    params.topMargin = convertDpToPixel(this, 10f)
                    (findViewById(R.id.topFreeMenuList) as LinearLayout).addView(button, params)
                }
            }
            break
        }

        //新着鑑定の取得
        for (contentsInfoParams in realmManager.getContentsInfo("MTD").sort("openedAt", Sort.DESCENDING)) {
            // This section has no more button. Each released item adds two views, a date line and
            // a title, so the stop at childCount 10 gives five items when the container starts
            // empty.
            if (contentsInfoParams.checkMenuReleased().not()) continue
            val isPurchase = if (profileDatas.size > 0) realmManager.getAppraisalHistoryFound("MTD", contentsInfoParams.itemcd, profileDatas.last().id) else false
            // openedAt is cut to its first 19 characters with "T" replaced by a space, then parsed
            // as Tokyo time. A string shorter than 19 characters makes substring throw.
            val openedAtCalendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN).also {
                var openedAtStr = contentsInfoParams.openedAt.substring(0, 19).replace("T", " ")
                it.time = SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.JAPAN).apply { timeZone = it.timeZone }.parse(openedAtStr)
            }
            val year = openedAtCalendar.get(Calendar.YEAR).toString()
            // Calendar.MONTH is zero-based, hence the +1 before display.
            val month = (openedAtCalendar.get(Calendar.MONTH) + 1).toString()
            val day = openedAtCalendar.get(Calendar.DATE).toString()
            makeText(this, "$year" + "年" + "$month" + "月" + "$day" + "日公開【new】", 14f, Color.WHITE).let { tv ->
                val tvMargin = convertDpToPixel(this, 10f)
                (findViewById(R.id.topNewMenuBackgroundCenter) as LinearLayout).addView(tv)
                (tv.layoutParams as LinearLayout.LayoutParams).setMargins(tvMargin, tvMargin, tvMargin, tvMargin)
            }
            makeMenuTitle(spm, this, idManager, contentsInfoParams, Prefix.displaySize.x, true, isPurchase, false, 0, 0) { sendPreResult(contentsInfoParams.itemcd, profileDatas) }.let {
                (findViewById(R.id.topNewMenuBackgroundCenter) as LinearLayout).addView(it)
            }
            if ((findViewById(R.id.topNewMenuBackgroundCenter) as LinearLayout).childCount < 10) continue
            break
        }
        //お悩み解消の取得
        val osusumeContentsInfoDatas = realmManager.getContentsInfo("MTO")
        // The Ref wrappers let OnayamiRefreshAction and the three click lambdas share one list.
        // Each lambda reads element at tap time, so a redraw also changes where the buttons lead.
        // Tapping needs at least three entries at indexes 0 to 2.
        var isOnayamiRefleshing = Ref.BooleanRef()
        // Starts as false and is shared with OnayamiRefreshAction through the same Ref object.
        isOnayamiRefleshing.element = false
        var onayamiContentsInfos = Ref.ObjectRef<ArrayList<ContentsInfoParams>>()
        onayamiContentsInfos.element = arrayListOf<ContentsInfoParams>()

        //お悩みボタン再抽選
        val refleshOnayamiButtons = OnayamiRefreshAction(this, isOnayamiRefleshing, onayamiContentsInfos, osusumeContentsInfoDatas)
        // The first draw happens here, before the three buttons get listeners, so the shared list
        // is already filled on the first tap.
        refleshOnayamiButtons.invoke()

        //お悩み解消リフレッシュボタン
        (findViewById(R.id.topOnayamiRefleshButton) as Button).setOnClickListener(RefreshOnayamiClickListener(refleshOnayamiButtons))
        (findViewById(R.id.topOnayamiButton1) as Button).setOnClickListener { sendPreResult(onayamiContentsInfos.element!![0].itemcd, profileDatas) }
        (findViewById(R.id.topOnayamiButton2) as Button).setOnClickListener { sendPreResult(onayamiContentsInfos.element!![1].itemcd, profileDatas) }
        (findViewById(R.id.topOnayamiButton3) as Button).setOnClickListener { sendPreResult(onayamiContentsInfos.element!![2].itemcd, profileDatas) }

        //追加鑑定の取得
        var additionalUpdateShownCount = 0
        // Only items whose flags string contains "hot" take part, newest openedAt first.
        val additionalUpdateContentsInfoDatas = realmManager.getContentsInfoQuery("MTD").contains("flags", "hot").findAll().sort("openedAt", Sort.DESCENDING)
        // Caps topic blocks at two: the check against 1 lets counts 0 and 1 through.
        var additionalUpdateSubMenuShownCount = 0
        // The icon side is 5% of display width (54 px at 1080), and the same value is used as the
        // icon's start margin.
        val subMenuIconWidth = (Prefix.displaySize.x * 0.05).toInt()
        // Trace: paid, released items are counted as shown. Shown counts 1 to 4 take the continue
        // path, and only the first two of those get topic blocks. The fifth shown item adds its
        // title, then the more button, then breaks, giving five titles at most.
        for (contentsInfoParams in additionalUpdateContentsInfoDatas) {
            // Items priced "0" are left out, so free items never appear here.
            if (contentsInfoParams.price == "0") continue
            if (contentsInfoParams.checkMenuReleased().not()) continue
            val isPurchase = if (profileDatas.size > 0) realmManager.getAppraisalHistoryFound("MTD", contentsInfoParams.itemcd, profileDatas.last().id) else false
            makeMenuTitle(spm, this, idManager, contentsInfoParams, Prefix.displaySize.x, true, isPurchase, false, 0, 0) {
                sendPreResult(contentsInfoParams.itemcd, profileDatas)
            }.let { (findViewById(R.id.topAdditionalUpdateMenuBackgroundCenter) as LinearLayout).addView(it) }
            additionalUpdateShownCount += 1
            if (additionalUpdateShownCount < 5) {
                //追加鑑定サブメニューの設定（トピックの表示数の指定）
                if (additionalUpdateSubMenuShownCount <= 1) {
                    //トピックの取得
                    val preResultSubMenuDatas = realmManager.getPreResult(contentsInfoParams.itemcd)

                    //トピックリストメニューへの追加
                    LinearLayout(this, null).let { topicLinearLayout ->
                        topicLinearLayout.orientation = LinearLayout.VERTICAL
                        // Each topic becomes one RelativeLayout row: an icon, an optional red
                        // guidance line, and the title placed right of the icon and below the
                        // guidance when it exists.
                        for (subMenuIndex in 0 until preResultSubMenuDatas.size) {
                            //トピック
                            val preResultSubMenuParams = preResultSubMenuDatas[subMenuIndex]
                            RelativeLayout(this, null).let { relativeLayout ->
                                LinearLayout.LayoutParams(-1, -2).also { relativeLayoutParams ->
                                    //トピックのアイコン
                                    ImageView(this, null).apply {
                                        adjustViewBounds = true
                                        scaleType = ImageView.ScaleType.FIT_XY
                                        setImageResource(R.drawable.top_additional_update_sub_menu_icon)
                                        // The RIGHT_OF rules below name idManager.beforeId, so the
                                        // id given here must be what beforeId returns while this
                                        // row's guidance and title are placed.
                                        id = idManager.newId
                                    }.also { subMenuImageView ->
                                        RelativeLayout.LayoutParams(subMenuIconWidth, subMenuIconWidth).also { subMenuImageViewParams ->
                                            subMenuImageViewParams.setMarginStart(subMenuIconWidth)
                                            relativeLayout.addView(subMenuImageView, subMenuImageViewParams)
                                        }
                                    }
                                    //トピックの表示時期
                                    val differenceDays = getSubMenuOpenedAtDifferenceDays(preResultSubMenuParams.openedAt)
                                    var guidanceText = differenceDays.toString() + "日後公開"
                                    if (differenceDays <= 0) {
                                        guidanceText = if (spm.contractDate == "") {
                                            "月額会員登録で閲覧可能"
                                        } else ""

                                        //先頭トピックには案内文を出さない
                                        if (subMenuIndex == 0) {
                                            guidanceText = ""
                                        }
                                    }

                                    //案内文
                                    makeText(this, preResultSubMenuParams.subMenuTitle.replace("<br>", "\n"), 14f, Color.WHITE).also { textView ->
                                        RelativeLayout.LayoutParams(-1, -2).also { param ->
                                            param.addRule(RelativeLayout.RIGHT_OF, idManager.beforeId)
                                            //案内文を表示
                                            if (guidanceText != "" && isPurchase.not()) {
                                                makeText(this, guidanceText, 14f, Color.RED).also {
                                                    RelativeLayout.LayoutParams(-1, -2).also { relativeBuyShoukaiParams ->
                                                        relativeBuyShoukaiParams.addRule(RelativeLayout.RIGHT_OF, idManager.beforeId)
                                                        it.id = idManager.newId
                                                        relativeLayout.addView(it, relativeBuyShoukaiParams)
                                                        param.addRule(RelativeLayout.BELOW, idManager.beforeId)
                                                    }
                                                }
                                            }
                                            // The title is added last, after any guidance, so its
                                            // BELOW rule refers to a view already in the row.
                                            relativeLayout.addView(textView, param)
                                        }
                                    }
                                    topicLinearLayout.addView(relativeLayout, relativeLayoutParams)
                                }
                            }
                        }
                        (findViewById(R.id.topAdditionalUpdateMenuBackgroundCenter) as LinearLayout).addView(topicLinearLayout)
                    }
                    // Counts topic blocks built, not menus shown, so it only rises while a block
                    // is added.
                    additionalUpdateSubMenuShownCount += 1
                }
                // Skips the button and break until the fifth shown item.
                continue
            }

            // Stores "additional" as the list category before opening MenuListActivity.
            createShowNextButton { spm.setShownMenuListCategory("additional"); presentNextActivity(this, Intent(this, MenuListActivity::class.java), false, "right") }.let { button ->
                LinearLayout.LayoutParams(convertDpToPixel(this, 120f), getWrapContent()).also { params ->
                    params.gravity = Gravity.CENTER
                    params.topMargin = convertDpToPixel(this, 10f)
                    (findViewById(R.id.topAdditionalUpdateMenuBackgroundCenter) as LinearLayout).addView(button, params)
                }
            }
            break
        }

        //大人気鑑定の取得
        for (contentsInfoParams in realmManager.getContentsInfoQuery("MTD").contains("flags", "popular").findAll().sort("openedAt", Sort.DESCENDING)) {
            if (contentsInfoParams.checkMenuReleased().not()) continue
            val isPurchase = if (profileDatas.size > 0) realmManager.getAppraisalHistoryFound("MTD", contentsInfoParams.itemcd, profileDatas.last().id) else false
            // Popular items use the same limit as the free section: the fifth title in an empty
            // container adds the button, then the loop ends.
            makeMenuTitle(spm, this, idManager, contentsInfoParams, Prefix.displaySize.x, true, isPurchase, false, 0, 0) { sendPreResult(contentsInfoParams.itemcd, profileDatas) }.let { (findViewById(R.id.topSpecialMenuBackgroundCenter) as LinearLayout).addView(it) }
            if ((findViewById(R.id.topSpecialMenuBackgroundCenter) as LinearLayout).childCount < 5) continue
            createShowNextButton { spm.setShownMenuListCategory("special"); presentNextActivity(this, Intent(this, MenuListActivity::class.java), false, "right") }.let { button ->
                LinearLayout.LayoutParams(convertDpToPixel(this, 120f), getWrapContent()).also { params ->
                    params.gravity = Gravity.CENTER
                    params.topMargin = convertDpToPixel(this, 10f)
                    (findViewById(R.id.topSpecialMenuBackgroundCenter) as LinearLayout).addView(button, params)
                }
            }
            break
        }
        //gif画像の取得
        val gifNumber = Random().nextInt(4)
        // nextInt(4) gives 0 to 3, so the drawable name ends in 1 to 4. The same gifNumber indexes
        // Prefix.gifMenuFirstText and gifMenuSecondText and is passed to GifMenuTouchAction, so
        // both text arrays need at least four entries. getIdentifier returns 0 when no drawable
        // has that name.
        Glide.with(this).load(resources.getIdentifier("top_recommend_animation${gifNumber + 1}", "drawable", packageName)).into(findViewById(R.id.topGifMenuAnimationGif) as ImageView)
        //gifメニューへの紐付け
        val touchGifMenu = GifMenuTouchAction(this, gifNumber, profileDatas)
        (findViewById(R.id.topGitMenuRecommendWord1) as TextView).paintFlags = Paint.UNDERLINE_TEXT_FLAG
        (findViewById(R.id.topGitMenuRecommendWord2) as TextView).paintFlags = Paint.UNDERLINE_TEXT_FLAG
        (findViewById(R.id.topGitMenuRecommendWord1) as TextView).text = Prefix.gifMenuFirstText[gifNumber]
        (findViewById(R.id.topGitMenuRecommendWord2) as TextView).text = Prefix.gifMenuSecondText[gifNumber]
        (findViewById(R.id.topGifMenuAnimationGif) as ImageView).setOnClickListener(GifMenuClickListener(touchGifMenu))
        (findViewById(R.id.topGitMenuRecommendWord1) as TextView).setOnClickListener(GifMenuSecondClickListener(touchGifMenu))
        (findViewById(R.id.topGitMenuRecommendWord2) as TextView).setOnClickListener(GifMenuThirdClickListener(touchGifMenu))

        //タロットメニューの設置
        (findViewById(R.id.topTarotSelectedMenu) as Button).setOnClickListener {
            (findViewById(R.id.topTarotAnimationSelectMenuList) as LinearLayout).run {
                // Opening the list raises it above its siblings and makes it opaque. The alpha
                // value then serves as the list's open or closed state.
                bringToFront()
                alpha = 1.0f
            }
        }
        // One text row and one divider are added for each itemcd in Prefix.tarotRecommendItemcds,
        // in array order.
        for (index in 0 until Prefix.tarotRecommendItemcds.size) {
            val contentsInfoParam = realmManager.getContentsInfo("MTD", Prefix.tarotRecommendItemcds[index])
            makeText(this, contentsInfoParam.name.replace("<br>", "\n"), 20f, Color.GRAY).let { tv ->
                tv.setOnClickListener {
                    // An alpha-0 view still receives touches, so this check ignores taps on the
                    // hidden list and accepts a choice only while it is open.
                    if ((findViewById(R.id.topTarotAnimationSelectMenuList) as LinearLayout).alpha >= 1.0f) {
                        (findViewById(R.id.topTarotSelectedMenu) as Button).run {
                            text = contentsInfoParam.name.replace("<br>", "\n")
                            // The tag holds the chosen index into Prefix.tarotRecommendItemcds.
                            // The label shows the name with "<br>" turned into newlines.
                            tag = index
                        }
                        (findViewById(R.id.topTarotSelectedMenu) as Button).bringToFront()
                        (findViewById(R.id.topTarotAnimationArea) as RelativeLayout).bringToFront()
                        (findViewById(R.id.topTarotAnimationSelectMenuList) as LinearLayout).alpha = 0.0f
                    }
                }
                val padding = convertDpToPixel(this, 10f)
                tv.setPadding(padding, padding, padding, padding)
                (findViewById(R.id.topTarotAnimationSelectMenuList) as LinearLayout).addView(tv)

                // A 2 px dark gray divider spans the list width under each row.
                val line = View(this, null)
                val lp = LinearLayout.LayoutParams(getMatchParent(), 2)
                line.setBackgroundColor(Color.DKGRAY)
                (findViewById(R.id.topTarotAnimationSelectMenuList) as LinearLayout).addView(line, lp)
            }
        }

        //ペンデュラムメニューの設置
        (findViewById(R.id.topPendulumSelectedMenu) as Button).setOnClickListener {
            (findViewById(R.id.topPendulumAnimationSelectMenuList) as LinearLayout).run {
                // Same open pattern as the tarot list, with alpha again marking the list as open.
                bringToFront()
                alpha = 1.0f
            }
        }
        for (index in 0 until Prefix.pendulumRecommendItemcd.size) {
            val contentsInfoParam = realmManager.getContentsInfo("MTD", Prefix.pendulumRecommendItemcd[index])
            makeText(this, contentsInfoParam.name.replace("<br>", "\n"), 20f, Color.GRAY).let { tv ->
                tv.setOnClickListener {
                    // Same guard as the tarot list: taps count only while the list is opaque. The
                    // button, then the animation area, are brought to the front and the list is
                    // faded to 0.
                    if ((findViewById(R.id.topPendulumAnimationSelectMenuList) as LinearLayout).alpha >= 1.0f) {
                        (findViewById(R.id.topPendulumSelectedMenu) as Button).run {
                            text = contentsInfoParam.name.replace("<br>", "\n")
                            tag = index
                        }
                        (findViewById(R.id.topPendulumSelectedMenu) as Button).bringToFront()
                        (findViewById(R.id.topPendulumAnimationArea) as RelativeLayout).bringToFront()
                        (findViewById(R.id.topPendulumAnimationSelectMenuList) as LinearLayout).alpha = 0.0f
                    }
                }
                // Rows use 10 dp padding on every side, matching the tarot list.
                val padding = convertDpToPixel(this, 10f)
                tv.setPadding(padding, padding, padding, padding)
                (findViewById(R.id.topPendulumAnimationSelectMenuList) as LinearLayout).addView(tv)

                View(this, null).let { line ->
                    LinearLayout.LayoutParams(getMatchParent(), 2).let { lp ->
                        line.setBackgroundColor(Color.DKGRAY)
                        (findViewById(R.id.topPendulumAnimationSelectMenuList) as LinearLayout).addView(line, lp)
                    }
                }
            }
        }

        //ランキングメニューの設置
        for (contentsInfoParams in realmManager.getContentsInfoQuery("MTD").contains("flags", "bri").findAll().sort("orderNum", Sort.ASCENDING)) {
            // The icon number follows the container's current child count. The first item gets
            // "top_ranking_icon1", the second "top_ranking_icon2", and so on, with no cap on how
            // many items are added.
            val iconName = "top_ranking_icon" + ((findViewById(R.id.topRankingMenuBackgroundCenter) as LinearLayout).childCount + 1)
            // Uses the makeMenuTitle variant that takes an icon name instead of the purchase and
            // layout arguments.
            makeMenuTitle(this, idManager, contentsInfoParams, Prefix.displaySize.x, iconName) { sendPreResult(contentsInfoParams.itemcd, profileDatas) }.let { menu ->
                (findViewById(R.id.topRankingMenuBackgroundCenter) as LinearLayout).addView(menu)
            }
        }

        //プレミアムメニューの設置
        val premiumLoveContentsInfoDatas = realmManager.getContentsInfoQuery("MTD").contains("category", "不倫").or().contains("category", "恋愛").or().contains("category", "復縁").or().contains("category", "片想い").or().contains("category", "2人の宿縁").or().contains("category", "官能").or().contains("category", "恋の行方").or().contains("category", "苦しい恋").or().contains("category", "あの人の気持ち").findAll().sort("orderNum", Sort.ASCENDING)
        // Realm's contains is a substring match on "category". An item whose category text holds
        // names from two groups can appear in more than one of the three premium lists.
        val premiumMarriageContentsInfoDatas = realmManager.getContentsInfoQuery("MTD").contains("category", "結婚").or().contains("category", "出会い").findAll().sort("orderNum", Sort.ASCENDING)
        val premiumLifeContentsInfoDatas = realmManager.getContentsInfoQuery("MTD").contains("category", "仕事").or().contains("category", "人生").findAll().sort("orderNum", Sort.ASCENDING)

        // The two lists are parallel: index 0 is love, 1 is marriage and 2 is life. The same index
        // later selects the list category name.
        val premiumContentsInfoDatas = listOf(premiumLoveContentsInfoDatas, premiumMarriageContentsInfoDatas, premiumLifeContentsInfoDatas)
        val premiumParentViews = listOf((findViewById(R.id.topPremiumMenuLove) as LinearLayout), (findViewById(R.id.topPremiumMenuMarriage) as LinearLayout), (findViewById(R.id.topPremiumMenuLife) as LinearLayout))
        for (premiumContentsInfoIndex in 0 until premiumContentsInfoDatas.size) {
            for (contentsInfoParams in premiumContentsInfoDatas[premiumContentsInfoIndex]) {
                // Items are skipped when appCode is "MTO", when flags lack "recommend", or when
                // they are not released.
                if (contentsInfoParams.appCode == "MTO") continue
                if (contentsInfoParams.flags.contains("recommend").not()) continue
                if (contentsInfoParams.checkMenuReleased().not()) continue
                val isPurchase = if (profileDatas.size > 0) realmManager.getAppraisalHistoryFound("MTD", contentsInfoParams.itemcd, profileDatas.last().id) else false
                makeMenuTitle(spm, this, idManager, contentsInfoParams, Prefix.displaySize.x, true, isPurchase, true, 0, 0) { sendPreResult(contentsInfoParams.itemcd, profileDatas) }.let { menu ->
                    premiumParentViews[premiumContentsInfoIndex].addView(menu)
                }
                // The check is "<= 5", not "< 5", so the button comes after the sixth title in an
                // empty container, one more than in the other sections.
                if (premiumParentViews[premiumContentsInfoIndex].childCount <= 5) continue
                // Maps the group index to "love", "marriage" or "life" for the list screen; any
                // index other than 0 or 1 maps to "life".
                createShowNextButton { spm.setShownMenuListCategory(when (premiumContentsInfoIndex) { 0 -> "love"; 1 -> "marriage"; else -> "life"}); presentNextActivity(this, Intent(this, MenuListActivity::class.java), false, "right") }.let { button ->
                    LinearLayout.LayoutParams(convertDpToPixel(this, 120f), getWrapContent()).also { params ->
                        params.gravity = Gravity.CENTER
                        params.topMargin = convertDpToPixel(this, 10f)
                        premiumParentViews[premiumContentsInfoIndex].addView(button, params)
                    }
                }
                break
            }
        }

        //カテゴリメニューの設置
        for (category in menuCategories) {
            // Each category's items come oldest first, by ascending openedAt.
            val categoryContentsInfoDatas = realmManager.getContentsInfoQuery("MTD").contains("category", category).findAll().sort("openedAt", Sort.ASCENDING)

            // The title image is placed BELOW whatever beforeId names at this moment, which is the
            // previous category's last view. The first title follows whatever beforeId yields
            // before any category view exists.
            makeImage(this, "top_tab_category_title${menuCategories.indexOf(category)}", Point(Prefix.displaySize.x, -2), idManager.beforeId, RelativeLayout.BELOW).apply {
                id = idManager.newId
                // Records the id read back right after the new id was assigned.
                categoryTitleViewTags.add(idManager.beforeId)
            }.let { categoryTitle ->
                (findViewById(R.id.topCategoryMenuList) as RelativeLayout).addView(categoryTitle)

                var categoryShowCount = 0
                for (contentsInfoParams in categoryContentsInfoDatas) {
                    if (contentsInfoParams.checkMenuReleased())  {
                        val isPurchase = if (profileDatas.size > 0) realmManager.getAppraisalHistoryFound("MTD", contentsInfoParams.itemcd, profileDatas.last().id) else false
                        // Each menu title is placed below the previous view and then takes a new
                        // id, so the next title stacks below it.
                        makeMenuTitle(spm, this, idManager, contentsInfoParams, Prefix.displaySize.x, false, isPurchase, false, idManager.beforeId, RelativeLayout.BELOW) { sendPreResult(contentsInfoParams.itemcd, profileDatas) }.also { menuTitle ->
                            menuTitle.id = idManager.newId
                            (menuTitle.layoutParams as RelativeLayout.LayoutParams).topMargin = convertDpToPixel(this, 10f)
                            (findViewById(R.id.topCategoryMenuList) as RelativeLayout).addView(menuTitle)
                        }
                        categoryShowCount += 1
                    }
                    // The check sits outside the released branch, so the button appears on the
                    // iteration where the fifth released item is added. A category with fewer than
                    // five released items gets no button.
                    if (categoryShowCount < 5) continue
                    createShowNextButton { spm.setShownMenuListCategory(category); presentNextActivity(this, Intent(this, MenuListActivity::class.java), false, "right") }.also { button ->
                        RelativeLayout.LayoutParams(convertDpToPixel(this, 120f), getWrapContent()).also { params ->
                            params.addRule(RelativeLayout.CENTER_HORIZONTAL)
                            // The button takes a new id after being placed below the last title,
                            // so the next category title stacks below the button.
                            params.addRule(RelativeLayout.BELOW, idManager.beforeId)
                            params.topMargin = convertDpToPixel(this, 10f)
                            button.id = idManager.newId
                            (findViewById(R.id.topCategoryMenuList) as RelativeLayout).addView(button, params)
                        }
                    }
                    break
                }
            }
        }

        //広告部分の設定
        if (spm.showAdFlag == "1") {
            // On SDK 21 and later, 0 is the value of WebSettings.MIXED_CONTENT_ALWAYS_ALLOW,
            // applied to both WebViews.
            if (Build.VERSION.SDK_INT >= 21) {
                (findViewById(R.id.advertising1) as WebView).settings.mixedContentMode = 0
                (findViewById(R.id.advertising2) as WebView).settings.mixedContentMode = 0
            }

            (findViewById(R.id.advertising1) as WebView).settings.javaScriptEnabled = true
            (findViewById(R.id.advertising2) as WebView).settings.javaScriptEnabled = true

            // Both ad WebViews get match-parent width and a height from
            // calculationWebViewFitIncreaseWidth with factor 1.0 and a 640 × 96 size.
            val advertising1Params = (findViewById(R.id.advertising1) as WebView).layoutParams as LinearLayout.LayoutParams
            val advertising2Params = (findViewById(R.id.advertising2) as WebView).layoutParams as LinearLayout.LayoutParams
            advertising1Params.width = getMatchParent()
            advertising1Params.height = calculationWebViewFitIncreaseWidth(this, 1.0f, Point(640,96)).y
            (findViewById(R.id.advertising1) as WebView).layoutParams = advertising1Params
            advertising2Params.width = getMatchParent()
            advertising2Params.height = calculationWebViewFitIncreaseWidth(this, 1.0f, Point(640,96)).y
            (findViewById(R.id.advertising2) as WebView).layoutParams = advertising2Params

            (findViewById(R.id.advertising1) as WebView).loadUrl(Prefix.advertisingUrl(1))
            (findViewById(R.id.advertising2) as WebView).loadUrl(Prefix.advertisingUrl(2))
        } else {
            //広告削除
            (findViewById(R.id.mainLinearLayout) as LinearLayout).run {
                // When spm.showAdFlag is anything other than "1", both WebViews are removed
                // instead of being hidden, so nothing is loaded into them.
                removeView(findViewById(R.id.advertising1) as WebView)
            }
            (findViewById(R.id.mainLinearLayout) as LinearLayout).run {
                removeView(findViewById(R.id.advertising2) as WebView)
            }
        }

    }

    /**
     * Runs on every return to this screen. The profiles are re-read each time, so the pendulum and
     * tarot setups see the current list.
     */
    override fun onResume() {
        super.onResume()

        //鑑定履歴のデータ取得
        val profileDatas = realmManager.getProfile()

        //デイリースライダーの設定
        (findViewById(R.id.topDailySliderText) as TextView).isSelected = true

        //ペンデュラムアニメーションの動作設定
        PendulumSetup(this, profileDatas).invoke()

        //タロットアニメーションの動作設定
        TarotSetup(this, profileDatas).invoke()
    }

    /**
     * These three checks run on every start, in this order, and each one may show a dialog.
     */
    override fun onStart() {
        super.onStart()
        checkReleasedItemcds()
        checkReviewRequest()
        checkNewAppInfoGenerator()
    }

    /**
     * Reads the stored version before calling CommonMethods.saveNewAppInfoGenerator, so
     * NewAppInfoAlert receives the version from before this save.
     */
    private fun checkNewAppInfoGenerator() {
        val oldNewAppInfoGeneratorParams = realmManager.getNewAppInfoGenerator()
        val oldVersion = oldNewAppInfoGeneratorParams.version
        CommonMethods.saveNewAppInfoGenerator(realmManager, NewAppInfoAlert(this, oldVersion), NewAppInfoEmptyAction)

    }

    //アプリレビュー催促の実装
    private fun checkReviewRequest() {
        // The prompt appears only while activationCount is exactly 10 and no answer is recorded.
        // Either button sets activationCountReviewd, so it does not return after a choice.
        if (spm.activationCount == 10 && spm.activationCountReviewd == false) {
            showAlertDialog(this, "レビューのお願い", "いつもご利用いただき誠にありがとうございます。\nよろしければレビューにご協力いただけないでしょうか。\n先生の励みになりますので是非よろしくお願いいたします。", "レビューする", "絶対しない", {
                spm.activationCountReviewd = true
                // Opens the store page with an ACTION_VIEW intent on a market URI, after recording
                // the answer.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=jp.co.cylavik.momatsuda.fortune")))
            }, {
                spm.activationCountReviewd = true
            })
        }
    }

    /**
     * The progress bar's visibility works as a busy flag: while it is visible, further calls
     * return at once. This method never hides it again itself.
     */
    fun sendResult(itemcd: String, profileDatas: RealmResults<*>, beforeViewName: String) {
        if ((findViewById(R.id.progressBar) as ProgressBar).visibility == View.VISIBLE) return
        (findViewById(R.id.progressBar) as ProgressBar).visibility = View.VISIBLE

        // The request is saved under "MTD", and the outcome is handled by SendResultSuccess or
        // SendResultFailure, each built with this activity.
        CommonMethods.savePreResult(realmManager, spm, "MTD", itemcd, SendResultSuccess(this, itemcd, profileDatas, beforeViewName), SendResultFailure(this))
    }

    /**
     * Opens the menu's preview, or the registration alerts when its profiles are missing.
     */
    fun sendPreResult(itemcd: String, profileDatas: RealmResults<*>) {
        // Passes "TopActivity" as the caller name to openPreResult.
        openPreResult(itemcd, profileDatas, "TopActivity")
    }

    /**
     * Counts the "MTD" items whose open period includes the current time, and compares the count
     * with the one saved in spm to announce newly opened menus.
     */
    private fun checkReleasedItemcds() {
        var releasedItemcds = 0
        for (contentsInfoParams in realmManager.getContentsInfo("MTD")) {
            val todayCalendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN)
            val openedAtCalendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN)
            val closedAtCalendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN)
            // Both timestamps are cut to 19 characters with "T" replaced by a space, so each
            // string must be at least that long or substring throws.
            var openedAtStr = contentsInfoParams.openedAt.substring(0, 19).replace("T", " ")
            var closedAtStr = contentsInfoParams.closedAt.substring(0, 19).replace("T", " ")
            val openedAtDate = SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.JAPAN).apply { timeZone = todayCalendar.timeZone }.parse(openedAtStr)
            val closedAtDate = SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.JAPAN).apply { timeZone = todayCalendar.timeZone }.parse(closedAtStr)
            todayCalendar.time = Date()
            openedAtCalendar.time = openedAtDate
            closedAtCalendar.time = closedAtDate

            //1000年台の公開日はインストール日からの経過日数として扱う
            if (openedAtCalendar.get(Calendar.YEAR) / 1000 == 1) {
                val differenceDays = openedAtCalendar.get(Calendar.YEAR) % 1000
                val installDateString = spm.installDate
                val installDate = SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.JAPAN).apply { timeZone = todayCalendar.timeZone }.parse(installDateString)
                val installDateCalender = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN)
                installDateCalender.time = installDate
                installDateCalender.add(Calendar.DATE, differenceDays)
                val openedAtDate = installDateCalender.time
                openedAtCalendar.time = openedAtDate
            }

            //公開期間中のメニュー数を数える
            if (openedAtCalendar.time.before(todayCalendar.time) && todayCalendar.time.before(closedAtCalendar.time)) {
                releasedItemcds ++
            }
        }
        // A notice is shown only when the count rose and a nonzero count was stored before. Trace:
        // stored 12 and now 15 gives "3 new menus" and stores 15. The first run, with 0 stored, or
        // any drop just stores the new count silently.
        if (spm.oldReleasedItemcds < releasedItemcds && spm.oldReleasedItemcds != 0) {
            val newReleaseItemcds = releasedItemcds - spm.oldReleasedItemcds
            showAlertDialog(this, "お知らせ", "新しく" + newReleaseItemcds.toString() + "メニューが公開されました。", "OK", ReleasedItemcdsEmptyAction)
            spm.oldReleasedItemcds = releasedItemcds
        } else {
            spm.oldReleasedItemcds = releasedItemcds
        }

    }

    /**
     * Builds an unplaced button with white text, 10 dp padding and a ShowNextButtonClickListener
     * that wraps touchProcess. Each caller sets its own layout params when adding it.
     */
    private fun createShowNextButton(touchProcess: () -> Unit): Button {
        return Button(this, null).apply {
            text = "続きを見る"
            setTextColor(Color.WHITE)
            setBackgroundResource(R.drawable.button_background_shape)
            val padding = convertDpToPixel(this@TopActivity, 10f)
            setPadding(padding, padding, padding, padding)
            setOnClickListener(ShowNextButtonClickListener(touchProcess))
        }
    }
}
