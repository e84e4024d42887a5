/*
 * Lists the appraisals bought for the newest profile, newest first, as menu title rows. A tap
 * refetches that menu's topics and then its result, and opens ResultActivity with the row's
 * history index. When nothing qualifies, a single notice row is shown instead.
 */
package jp.co.cylavik.momatsuda.fortune.activity

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import jp.co.cylavik.momatsuda.fortune.Prefix
import jp.co.cylavik.momatsuda.fortune.R
import jp.co.cylavik.momatsuda.fortune.commons.CommonMethods
import jp.co.cylavik.momatsuda.fortune.make.classes.makeMenuTitle
import jp.co.cylavik.momatsuda.fortune.make.classes.makeText

/** The newest profile's purchased appraisals, newest first; a tap opens that result. */
class AppraisalHistoryActivity : CustomActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        openScreen(R.layout.activity_appraisal_history, "鑑定履歴")
        val list = findViewById<LinearLayout>(R.id.historyList)
        // With no profile, every entry is skipped and only the empty notice appears.
        val profile = realmManager.lastProfile
        val histories = realmManager.appraisalHistories
        // ResultActivity reads the entry back by its index among all stored appraisals.
        for (index in histories.indices.reversed()) {
            val itemcd = histories[index]!!.itemcd
            if (profile == null || histories[index]!!.profileId != profile.id) continue
            // Entries whose menu is no longer stored are dropped silently.
            val menu = realmManager.getContentsInfo("MTD", itemcd) ?: continue
            list.addView(makeMenuTitle(spm, this, idManager, menu, Prefix.displaySize.x, true, true, false, 0, 0) {
                // The progress bar doubles as a busy flag, so a second tap during the fetches does
                // nothing.
                if (findViewById<ProgressBar>(R.id.progressBar).visibility != View.VISIBLE) {
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                    // ResultActivity pairs each result row with its topic, so the topics come first.
                    CommonMethods.savePreResult(realmManager, spm, "MTD", itemcd, {
                        openResult(menu, profile.id, "AppraisalHistory", index)
                    }, SendResultFailure(this))
                }
            })
        }
        // childCount stays 0 only when the loop added no row.
        if (list.childCount == 0) list.addView(makeText(this, "鑑定履歴はありません", 16f, Color.WHITE).apply { setPadding(40, 40, 40, 40) })
    }
}
