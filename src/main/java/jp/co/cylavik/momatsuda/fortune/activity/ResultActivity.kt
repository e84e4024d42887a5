/*
 * Builds the fortune result screen from the stored selection. It reads the selected item and the
 * profile from the realm manager, then fills in the title, the profile fields and the motif
 * images. Next it adds one sub-menu row for each stored sub-menu and one title for each
 * recommended item. Sub-menu taps start a purchase, and the first billing callback records an
 * appraisal history entry and reopens this screen. The progress bar's visibility acts as a busy
 * flag that every tap handler checks before doing work.
 */
package jp.co.cylavik.momatsuda.fortune.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Point
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import jp.co.cylavik.momatsuda.fortune.Prefix
import jp.co.cylavik.momatsuda.fortune.R
import jp.co.cylavik.momatsuda.fortune.commons.CommonMethods
import jp.co.cylavik.momatsuda.fortune.make.classes.makeIconAd
import jp.co.cylavik.momatsuda.fortune.make.classes.loadImage
import jp.co.cylavik.momatsuda.fortune.make.classes.makeMenuTitle
import jp.co.cylavik.momatsuda.fortune.make.classes.makeSubMenu
import jp.co.cylavik.momatsuda.fortune.make.classes.calculationWebViewFitIncreaseWidth
import jp.co.cylavik.momatsuda.fortune.model.realm.ResultSubMenuParams
import jp.co.cylavik.momatsuda.fortune.model.realm.SelectedDataParams

class ResultActivity : CustomActivity() {

    /**
     * Assigned once at the start of onCreate from the realm's selected data, so reading it earlier
     * throws because it is lateinit.
     */
    private lateinit var selectedDataParams: SelectedDataParams

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_result)
        val bar = findViewById<ProgressBar>(R.id.progressBar)
        initialize(bar)
        selectedDataParams = getRealmManager().selectedData
        val itemcd = selectedDataParams.itemcd
        val appCode = selectedDataParams.appCode
        // Trial mode is detected only from the previous screen's name. It hides the recommendation
        // previews, is passed to every sub-menu, and lets the ad branch below run even for paid
        // items.
        val isTrial = selectedDataParams.beforeViewName.contains("Partly")
        val contentsInfoParams = getRealmManager().getContentsInfo(appCode, selectedDataParams.itemcd)
        // The empty trailing lambda means tapping this screen's own title does nothing.
        val menuTitle = makeMenuTitle(getSpm(), this@ResultActivity, getIdManager(),
                contentsInfoParams, Prefix.displaySize.x, true, true, true, 0, 0)
        {
        }
        findViewById<RelativeLayout>(R.id.titleRelativeLayout).addView(menuTitle)

        // An index above -1 takes the profile from that appraisal history entry, and the !! throws
        // if that profile is gone. The value -1, which the tap handlers below save, falls back to
        // the last profile.
        val profileParams = if (selectedDataParams.selectedAppraisalHistoryIndexNumber > -1) {
            val appraisalHistoryParams = getRealmManager().getAppraisalHistory(selectedDataParams.selectedAppraisalHistoryIndexNumber)
            getRealmManager().getProfile(appraisalHistoryParams.profileId)!!
        } else {
            getRealmManager().getLastProfile()
        }
        findViewById<TextView>(R.id.fullName).text = profileParams.fullName
        // The birthday must be an 8-character yyyyMMdd string, for example "19900521" becomes
        // "1990年05月21日". A shorter string throws StringIndexOutOfBoundsException.
        findViewById<TextView>(R.id.birthday).text = profileParams.birthday.substring(0, 4) + "年" + profileParams.birthday.substring(4, 6) + "月" + profileParams.birthday.substring(6, 8) + "日"
        findViewById<TextView>(R.id.gender).text = profileParams.gender

        // Target fields are filled only when a target profile was entered; otherwise the layout's
        // own text stays.
        if (CommonMethods.isInputtedTargetProfile(profileParams)) {
            findViewById<TextView>(R.id.targetFullName).text = profileParams.targetFullName
            findViewById<TextView>(R.id.targetBirthday).text = profileParams.targetBirthday.substring(0, 4) + "年" + profileParams.targetBirthday.substring(4, 6) + "月" + profileParams.targetBirthday.substring(6, 8) + "日"
            findViewById<TextView>(R.id.targetGender).text = profileParams.targetGender
        }

        val resultImageDatas = getRealmManager().getResultImage(itemcd)
        // Only the last entry is null-checked. The indexes below need at least 5 entries, and 10
        // for two-person content. An empty list makes last() throw NoSuchElementException.
        if (resultImageDatas.last() != null) {
            loadImage(this, findViewById<ImageView>(R.id.motif_title1_1), resultImageDatas[0]!!.url)//自分の星タイトル
            loadImage(this, findViewById<ImageView>(R.id.motif1_1), resultImageDatas[1]!!.url)      //自分の星
            loadImage(this, findViewById<ImageView>(R.id.motif_title1_2), resultImageDatas[2]!!.url)//自分のタロットタイトル
            loadImage(this, findViewById<ImageView>(R.id.motif1_2), resultImageDatas[3]!!.url)      //タロット左絵
            loadImage(this, findViewById<ImageView>(R.id.motif1_3), resultImageDatas[4]!!.url)      //タロット右絵
            // Tarot and pendulum recommendation items show no profile or motif blocks, so all four
            // blocks are removed for both people.
            if (Prefix.tarotRecommendItemcds.contains(contentsInfoParams!!.itemcd) ||
                    Prefix.pendulumRecommendItemcd.contains(contentsInfoParams.itemcd))
            {
                findViewById<RelativeLayout>(R.id.profileMeRelativeLayout).removeView(findViewById<LinearLayout>(R.id.profileMeLinearLayout))
                findViewById<RelativeLayout>(R.id.profileMeRelativeLayout).removeView(findViewById<LinearLayout>(R.id.myMotifLinearLayout))
                findViewById<RelativeLayout>(R.id.profileTargetRelativeLayout).removeView(findViewById<LinearLayout>(R.id.profileTargetLinearLayout))
                findViewById<RelativeLayout>(R.id.profileTargetRelativeLayout).removeView(findViewById<LinearLayout>(R.id.youMotifLinearLayout))
            } else {
                // When person is "1" the target blocks are removed. Otherwise the target's five
                // images are loaded from entries 5 to 9.
                if (contentsInfoParams.person == "1") {
                    findViewById<RelativeLayout>(R.id.profileTargetRelativeLayout).removeView(findViewById<LinearLayout>(R.id.profileTargetLinearLayout))
                    findViewById<RelativeLayout>(R.id.profileTargetRelativeLayout).removeView(findViewById<LinearLayout>(R.id.youMotifLinearLayout))
                } else {
                    loadImage(this, findViewById<ImageView>(R.id.motif_title2_1), resultImageDatas[5]!!.url)//相手の星タイトル
                    loadImage(this, findViewById<ImageView>(R.id.motif2_1), resultImageDatas[6]!!.url)      //相手の星
                    loadImage(this, findViewById<ImageView>(R.id.motif_title2_2), resultImageDatas[7]!!.url)//相手のタロットタイトル
                    loadImage(this, findViewById<ImageView>(R.id.motif2_2), resultImageDatas[8]!!.url)      //タロット左絵
                    loadImage(this, findViewById<ImageView>(R.id.motif2_3), resultImageDatas[9]!!.url)      //タロット右絵
                }
            }
        }

        // The first callback hides the progress bar and saves an "MTD" history entry for the
        // currently saved item and the last profile. It then reopens ResultActivity and finishes
        // this instance, so isPurchased is evaluated again. The second callback only hides the
        // progress bar.
        getBillingManager().initialize(this,
                {
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
                    // The selection is read again here, so the item code is the one the sub-menu
                    // tap saved just before starting the purchase.
                    val sdp = getRealmManager().getSelectedData()
                    val pd = getRealmManager().getProfile()
                    getRealmManager().saveAppraisalHistory("MTD", sdp.itemcd, pd.last()!!.id)
                    presentNextActivity(this, Intent(this, ResultActivity::class.java), true, "right")
                    finish()
                },
                {
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
                })

        val isMonthlyContracted = CommonMethods.isMonthlyContracted(getSpm())
        // 追加公開メニューか否か
        val isAdditionalUpdateMenu = contentsInfoParams.flags.contains("hot")
        // ユーザー購入有無
        val isPurchased = getRealmManager().getAppraisalHistoryFound("MTD", contentsInfoParams.itemcd, profileParams.id)
        // プレ結果を取得
        val preResultDatas = getRealmManager().getPreResult(itemcd)
        // サブメニュー内容を取得
        val resultSubMenuDatas = getRealmManager().getResultSubMenu(itemcd)
        // Pre-results are indexed in parallel with sub-menus, so preResultDatas must have at least
        // as many entries or this throws.
        for (i in 0 until resultSubMenuDatas.size) {
            val relativeLayout = RelativeLayout(this@ResultActivity, null)
            relativeLayout.layoutParams = RelativeLayout.LayoutParams(getMatchParent(), getWrapContent())

            val resultSubMenuParams = resultSubMenuDatas[i]
            var preResultParams = preResultDatas[i]
            // サブメニュー解禁
            val rsParams = ResultSubMenuParams()
            rsParams.id = resultSubMenuParams!!.id
            rsParams.itemcd = resultSubMenuParams.itemcd
            rsParams.title = resultSubMenuParams.title
            rsParams.body = resultSubMenuParams.body
            rsParams.cardId = resultSubMenuParams.cardId
            rsParams.imageUrl = resultSubMenuParams.imageUrl
            rsParams.imageMarginLeft = resultSubMenuParams.imageMarginLeft
            rsParams.imageMarginTop = resultSubMenuParams.imageMarginTop
            rsParams.imageMode = resultSubMenuParams.imageMode
            rsParams.imageWidth = resultSubMenuParams.imageWidth
            rsParams.imageHeight = resultSubMenuParams.imageHeight
            var guidanceText = ""
            // Guidance text is computed only for "hot" menus. Example: not purchased and 3 days to
            // go gives "3日後公開" and a blank body. At 0 or fewer days, non-members get "月額会員登録で閲覧可能"
            // and members get no text.
            if (isAdditionalUpdateMenu) {
                // Stays -1 when the item is purchased, which turns into empty text through the
                // checks below.
                var differenceDays = -1
                if (isAdditionalUpdateMenu && !isPurchased) {
                    differenceDays = getSubMenuOpenedAtDifferenceDays(preResultParams!!.openedAt)
                }
                guidanceText = differenceDays.toString() + "日後公開"
                if (differenceDays <= 0) {
                    guidanceText = if (isMonthlyContracted) {
                        ""
                    } else {
                        "月額会員登録で閲覧可能"
                    }
                }
                // Sub-menu id 0, purchased items and the first row always show their body with no
                // guidance.
                if (resultSubMenuParams.id == 0 || isPurchased) {
                    guidanceText = ""
                }
                if (i == 0) {
                    guidanceText = ""
                }
                // Any remaining guidance hides the body, so locked content is replaced by the
                // notice.
                if (guidanceText != "") {
                    rsParams.body = ""
                }
            }
            val subMenu = makeSubMenu(this@ResultActivity, getSpm(), getIdManager(),
                    contentsInfoParams, preResultParams!!, rsParams, guidanceText, isAdditionalUpdateMenu, isTrial, false) {
                // A visible progress bar means a purchase is already running, so repeated taps are
                // ignored until a billing callback hides it.
                if (findViewById<ProgressBar>(R.id.progressBar).visibility != View.VISIBLE) {
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                    // Saves this item with beforeViewName "ResultToResult" and index -1. The first
                    // billing callback reads this item code, and the reopened screen then shows
                    // the last profile.
                    getRealmManager().saveSelectedData(appCode, itemcd, "ResultToResult", -1)
                    // The purchase id is the lowercased item code, for example "ABC01" becomes
                    // "abc01". A discounted recommend item bought by a monthly member becomes
                    // "member.abc01". toInt throws if either price is not numeric.
                    var purchaseId = itemcd.toLowerCase()
                    if (contentsInfoParams!!.flags.contains("recommend")) {
                        if (contentsInfoParams.price.toInt() < contentsInfoParams.oldPrice.toInt()) {
                            if (isMonthlyContracted) {
                                purchaseId = "member.$purchaseId"
                            }
                        }
                    }
                    getBillingManager().startPurchase(this, purchaseId, false)
                }
            }
            // Each sub-menu gets a new id from the id manager, so the repeated views do not share
            // an id.
            subMenu.id = getIdManager().getNewId()
            relativeLayout.addView(subMenu)
            findViewById<LinearLayout>(R.id.subMenuLinearLayout).addView(relativeLayout)
        }

        // おすすめ鑑定リスト
        val recommendItemcds = contentsInfoParams.recommends.split("_").toTypedArray()
        // Recommended item codes come from one "_"-separated string, for example "A01_B02" yields
        // two titles.
        for (i in recommendItemcds.indices) {
            // Shared by the recommend title and its preview. It saves the pre-result for that
            // item, then saves it as "ResultRecommend" with index -1 and opens PreResultActivity;
            // a failure only hides the progress bar.
            val getPreResultWithTransActivity = {
                if (findViewById<ProgressBar>(R.id.progressBar).visibility != View.VISIBLE) {
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                    CommonMethods.savePreResult(getRealmManager(), getSpm(), "MTD", recommendItemcds[i],
                            {
                                getRealmManager().saveSelectedData("MTD", recommendItemcds[i], "ResultRecommend", -1)
                                presentNextActivity(this, Intent(this, PreResultActivity::class.java), false, "right")
                                findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
                            }, {
                        findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
                    })
                }
            }
            val recommendContentsInfoParams = getRealmManager().getContentsInfo(appCode, recommendItemcds[i])
            val recommendMenuTitle = makeMenuTitle(
                    getSpm(),
                    this,
                    getIdManager(),
                    recommendContentsInfoParams,
                    Prefix.displaySize.x,
                    true,
                    false, false, 0, 0,
                    getPreResultWithTransActivity
            )
            findViewById<LinearLayout>(R.id.recommendLinearLayout).addView(recommendMenuTitle)
            // Only the first two recommendations get a preview sub-menu, and none do in trial
            // mode. The preview uses the second entry of both lists, so it shows only when each
            // has at least two entries.
            if (i < 2 && !isTrial) {
                val recommendSubMenuDatas = getRealmManager().getResultSubMenu(recommendItemcds[i])
                val recommendPreResultDatas = getRealmManager().getPreResult(recommendItemcds[i])
                if (recommendSubMenuDatas.size > 1 && recommendPreResultDatas.size > 1) {
                    // Shows the second sub-menu with the second pre-result as the preview, using
                    // the same tap handler as the title.
                    val recommendSubMenu = makeSubMenu(this, getSpm(), getIdManager(),
                            recommendContentsInfoParams, recommendPreResultDatas[1]!!, recommendSubMenuDatas[1]!!, "", false, true, true, getPreResultWithTransActivity)
                    findViewById<LinearLayout>(R.id.recommendLinearLayout).addView(recommendSubMenu)
                }
            }
        }
        val iconAdView = makeIconAd(getIdManager(), getRealmManager(), this)
        // Bottom padding of 100 pixels is added under the icon ad.
        iconAdView.setPadding(0, 0, 0, 100)
        findViewById<RelativeLayout>(R.id.iconAdRelativeLayout).addView(iconAdView)

        // Paid items outside trial mode never show the third ad. The ad web view and its bottom
        // spacer are removed.
        if (!isTrial && contentsInfoParams.price != "0") {
            findViewById<RelativeLayout>(R.id.subRelativeLayout).removeView(findViewById<View>(R.id.bottomMarginView))
            findViewById<RelativeLayout>(R.id.mainRelativeLayout).removeView(findViewById<WebView>(R.id.advertising3))
        } else if (getSpm().showAdFlag == "1") {
            // ３枚目広告web
            if (Build.VERSION.SDK_INT >= 21) {
                // The mixed-content setting exists only from API 21, so older devices keep the
                // default.
                findViewById<WebView>(R.id.advertising3).settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            }
            findViewById<WebView>(R.id.advertising3).settings.javaScriptEnabled = true
            val advertising3Params = findViewById<WebView>(R.id.advertising3).layoutParams as RelativeLayout.LayoutParams
            val bottomMarginViewParams = findViewById<View>(R.id.bottomMarginView).layoutParams as RelativeLayout.LayoutParams
            advertising3Params.width = getMatchParent()
            // The height comes from calculationWebViewFitIncreaseWidth for a 640 by 96 size at
            // full width.
            advertising3Params.height = calculationWebViewFitIncreaseWidth(this, 1f, Point(640, 96)).y
            findViewById<WebView>(R.id.advertising3).layoutParams = advertising3Params
            findViewById<WebView>(R.id.advertising3).loadUrl(Prefix.advertisingUrl(3))
            // The bottom spacer takes the ad's height, reserving the same space at the end of the
            // content.
            bottomMarginViewParams.height = advertising3Params.height
        } else {
            findViewById<RelativeLayout>(R.id.subRelativeLayout).removeView(findViewById<View>(R.id.bottomMarginView))
            findViewById<RelativeLayout>(R.id.mainRelativeLayout).removeView(findViewById<WebView>(R.id.advertising3))
        }
        // Goes back according to the saved beforeViewName: TopActivity or MenuList names return
        // there, and anything else goes to TopActivity. A null name throws on the !!.
        findViewById<Button>(R.id.backButton).setOnClickListener {
            val sdp = getRealmManager().getSelectedData()
            if (sdp.beforeViewName!!.contains("TopActivity")) {
                presentNextActivity(this, Intent(this, TopActivity::class.java), false, "right")
            } else if (sdp.beforeViewName!!.contains("MenuList")) {
                presentNextActivity(this, Intent(this, MenuListActivity::class.java), false, "right")
            } else {
                presentNextActivity(this, Intent(this, TopActivity::class.java), false, "right")
            }
        }
        // Always returns to TopActivity, passing true where the back button passes false.
        findViewById<Button>(R.id.backTopButton).setOnClickListener { presentNextActivity(this, Intent(this, TopActivity::class.java), true, "right") }
    }

    override fun onBackPressed() {
        // super runs first, then the screen navigates the same way as the back button, using the
        // saved beforeViewName.
        super.onBackPressed()
        val sdp = getRealmManager().getSelectedData()
        if (sdp.beforeViewName!!.contains("TopActivity")) {
            presentNextActivity(this, Intent(this, TopActivity::class.java), false, "right")
        } else if (sdp.beforeViewName!!.contains("MenuList")) {
            presentNextActivity(this, Intent(this, MenuListActivity::class.java), false, "right")
        } else {
            presentNextActivity(this, Intent(this, TopActivity::class.java), false, "right")
        }
    }
}
