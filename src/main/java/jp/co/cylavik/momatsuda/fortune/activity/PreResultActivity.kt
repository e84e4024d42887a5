/*
 * Preview screen, opened after openPreResult has stored the selection and the menu's topics. It
 * shows the menu title, each topic with optional guidance, and a set of buttons chosen by isOpen.
 * An open menu offers only the result; a closed one offers purchase, a partial trial and, for
 * non-members, the membership screen. Subclasses change this gate through isOpen, guidance and
 * inductionViewName.
 */
package jp.co.cylavik.momatsuda.fortune.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import jp.co.cylavik.momatsuda.fortune.Prefix
import jp.co.cylavik.momatsuda.fortune.R
import jp.co.cylavik.momatsuda.fortune.commons.CommonMethods
import jp.co.cylavik.momatsuda.fortune.make.classes.makeMenuTitle
import jp.co.cylavik.momatsuda.fortune.make.classes.makeText
import jp.co.cylavik.momatsuda.fortune.model.realm.ContentsInfoParams

/** The selected menu's preview: its title, price, topics and the ways to its result. */
open class PreResultActivity : CustomActivity() {
    private lateinit var beforeViewName: String
    private lateinit var menu: ContentsInfoParams
    private var profileId = 0

    /** The beforeViewName the membership button records. */
    protected open val inductionViewName get() = beforeViewName + "Induction"

    /**
     * Queried on every read, so it reflects a purchase recorded after the screen was built.
     */
    protected val isPurchased get() = realmManager.getAppraisalHistoryFound("MTD", menu.itemcd, profileId)

    /** Whether the result opens without buying. */
    protected open val isOpen get() = menu.price == "0" || isPurchased

    /** The guidance under topic index, which opens at openedAt; "" for none. */
    protected open fun guidance(index: Int, openedAt: String) = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        openScreen(R.layout.activity_pre_result, "鑑定内容")
        val selected = realmManager.selectedData
        beforeViewName = selected.beforeViewName
        menu = realmManager.getContentsInfo(selected.appCode, selected.itemcd)
        // Assumes a profile exists; openPreResult refuses to open this screen without one.
        profileId = realmManager.lastProfile.id
        val list = findViewById<LinearLayout>(R.id.preResultList)
        // The empty tap action leaves the title row inert.
        list.addView(makeMenuTitle(spm, this, idManager, menu, Prefix.displaySize.x, true, isPurchased, false, 0, 0) {})
        realmManager.getPreResult(menu.itemcd).forEachIndexed { index, topic ->
            list.addView(makeText(this, "・" + topic.subMenuTitle.replace("<br>", "\n"), 14f, Color.WHITE))
            guidance(index, topic.openedAt).let { if (it != "") list.addView(makeText(this, it, 14f, Color.RED)) }
        }
        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        // A completed purchase is first recorded in the history, which makes isPurchased true, and
        // then opens the result. The second callback hides the progress bar that the purchase
        // button showed.
        billingManager.initialize(this, {
            realmManager.saveAppraisalHistory("MTD", menu.itemcd, profileId)
            openResult(menu, profileId, beforeViewName, -1)
        }, { progressBar.visibility = View.INVISIBLE })

        button(R.id.resultButton, isOpen) { openResult(menu, profileId, beforeViewName, -1) }
        button(R.id.purchaseButton, !isOpen) {
            progressBar.visibility = View.VISIBLE
            // The product id is the itemcd in lower case.
            billingManager.startPurchase(this, menu.itemcd.lowercase(), false)
        }
        // The trial opens the same result, with Partly appended to the source screen name.
        button(R.id.trialButton, !isOpen) { openResult(menu, profileId, beforeViewName + "Partly", -1) }
        button(R.id.memberButton, !isOpen && !CommonMethods.isMonthlyContracted(spm)) {
            realmManager.saveSelectedData(menu.appCode, menu.itemcd, inductionViewName, -1)
            presentNextActivity(this, Intent(this, InductionActivity::class.java), false, "right")
        }
    }

    /** Shows the button only when shown; taps wait while the progress bar shows. */
    private fun button(id: Int, shown: Boolean, action: () -> Unit) {
        // The busy check runs at tap time, so a purchase or fetch in progress blocks every button.
        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        findViewById<Button>(id).visibility = if (shown) View.VISIBLE else View.GONE
        findViewById<Button>(id).setOnClickListener { if (progressBar.visibility != View.VISIBLE) action() }
    }
}
