/*
 * Shared flow helpers for screens built on CustomActivity. openPreResult checks the profile and
 * fetches a menu's topics before opening a preview, and openResult fetches the result before
 * opening ResultActivity. SendResultSuccess and SendResultFailure are ready-made ok and ng
 * callbacks for these fetches. Every path shows the progress bar while fetching and hides it on
 * both outcomes. Each path records the selection just before moving on, since the next screen
 * reads it back.
 */
package jp.co.cylavik.momatsuda.fortune.activity

import android.content.Intent
import android.view.View
import android.widget.ProgressBar
import io.realm.RealmResults
import jp.co.cylavik.momatsuda.fortune.Prefix
import jp.co.cylavik.momatsuda.fortune.R
import jp.co.cylavik.momatsuda.fortune.commons.CommonMethods
import jp.co.cylavik.momatsuda.fortune.commons.showAlertDialog
import jp.co.cylavik.momatsuda.fortune.model.realm.ContentsInfoParams
import jp.co.cylavik.momatsuda.fortune.model.realm.ProfileParams

/**
 * Fetches the free result of itemcd for the newest profile, records the selection and opens
 * ResultActivity.
 */
class SendResultSuccess(private val activity: CustomActivity, private val itemcd: String,
                        private val profileDatas: RealmResults<*>, private val beforeViewName: String) : () -> Unit {
    override fun invoke() {
        // With no profile, the bar is hidden here, because openResult is not called to hide it.
        if (profileDatas.isEmpty()) {
            activity.findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
            activity.showRegisterAlert(Prefix.preResultProfileNothingMainMessage, Prefix.preResultProfileNothingSubMessage)
            return
        }
        // The newest profile is the one used, matching what the other screens treat as current.
        activity.openResult(activity.realmManager.getContentsInfo("MTD", itemcd), (profileDatas.last() as ProfileParams).id, beforeViewName, -1)
    }
}

/**
 * Hides the progress bar and shows the connection error.
 */
class SendResultFailure(private val activity: CustomActivity) : () -> Unit {
    override fun invoke() {
        activity.findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
        activity.connectionError(activity) {}
    }
}

/**
 * Opens itemcd's preview after fetching its topics: AdditionalUpdateActivity for "hot" menus,
 * else PreResultActivity. With no profile, or a two-person menu without the partner, an alert
 * leads to registration instead.
 */
fun CustomActivity.openPreResult(itemcd: String, profileDatas: RealmResults<*>, beforeViewName: String) {
    val progressBar = findViewById<ProgressBar>(R.id.progressBar)
    // A visible bar marks a fetch in progress, so repeated taps are ignored.
    if (progressBar.visibility == View.VISIBLE) return
    // MTD is looked up first, then MTO; an itemcd found in neither does nothing.
    val contentsInfo = realmManager.getContentsInfo("MTD", itemcd) ?: realmManager.getContentsInfo("MTO", itemcd) ?: return
    if (profileDatas.isEmpty()) {
        showRegisterAlert(Prefix.preResultProfileNothingMainMessage, Prefix.preResultProfileNothingSubMessage)
        return
    }
    // A two-person menu needs the partner's name, birthday and gender in the newest profile.
    if (contentsInfo.person == "2" && !CommonMethods.isInputtedTargetProfile(profileDatas.last() as ProfileParams)) {
        showRegisterAlert(Prefix.preResultProfileShortageMainMessage, Prefix.preResultProfileShortageSubMessage)
        return
    }
    progressBar.visibility = View.VISIBLE
    CommonMethods.savePreResult(realmManager, spm, contentsInfo.appCode, itemcd, {
        progressBar.visibility = View.INVISIBLE
        realmManager.saveSelectedData(contentsInfo.appCode, itemcd, beforeViewName, -1)
        // Both previews read the itemcd and source name saved just above.
        val preview = if (contentsInfo.flags.contains("hot")) AdditionalUpdateActivity::class.java else PreResultActivity::class.java
        presentNextActivity(this, Intent(this, preview), false, "right")
    }, SendResultFailure(this))
}

/** Fetches the menu's result with the progress bar shown, records the selection and opens it. */
internal fun CustomActivity.openResult(menu: ContentsInfoParams, profileId: Int, beforeViewName: String, historyIndex: Int) {
    val progressBar = findViewById<ProgressBar>(R.id.progressBar)
    // Unlike openPreResult, there is no busy check here, so callers guard against repeated taps.
    progressBar.visibility = View.VISIBLE
    CommonMethods.saveResult(realmManager, menu, profileId, {
        progressBar.visibility = View.INVISIBLE
        realmManager.saveSelectedData(menu.appCode, menu.itemcd, beforeViewName, historyIndex)
        presentNextActivity(this, Intent(this, ResultActivity::class.java), false, "right")
    }, SendResultFailure(this))
}

private fun CustomActivity.showRegisterAlert(mainTitle: String, subTitle: String) {
    showAlertDialog(this, mainTitle, subTitle, "OK") {
        // An empty itemcd and source name replace the selection, so RegisterActivity does not
        // treat this as the first registration from launch.
        realmManager.saveSelectedData("MTD", "", "", -1)
        presentNextActivity(this, Intent(this, RegisterActivity::class.java), false, "right")
    }
}
