/*
 * Shows a dialog that promotes another app, using the record in
 * activity.realmManager.newAppInfoGenerator. The dialog gets OpenMarketAction as its download
 * action and AlertLaterAction as its cancel action.
 */
package jp.co.cylavik.momatsuda.fortune.activity

import jp.co.cylavik.momatsuda.fortune.commons.showAlertDialog

class NewAppInfoAlert(val activity: TopActivity, private val oldVersion: String) : () -> Unit {

    override fun invoke() {
        val newAppInfoGeneratorParams = activity.realmManager.newAppInfoGenerator
        // The dialog appears only when oldVersion is known, differs from the stored version, and
        // this app's package is listed in showAlertApps. An empty oldVersion always skips it.
        if (oldVersion != "" && oldVersion != newAppInfoGeneratorParams.version
                && newAppInfoGeneratorParams.showAlertApps.contains("jp.co.cylavik.momatsuda.fortune")) {
            showAlertDialog(
                    context = activity,
                    mainTitle   = activity.then(newAppInfoGeneratorParams.type == "NewApp", "新着アプリ") ?: "人気アプリ",
                    subTitle    = newAppInfoGeneratorParams.name+"が"+
                            (activity.then(newAppInfoGeneratorParams.type == "NewApp", "リリース")?: "リニューアル")+"されました。",
                    actionBtnCaption    = "ダウンロード",
                    cancelBtnCaption    = "あとで",
                    action  = OpenMarketAction(this, newAppInfoGeneratorParams),
                    actionAtCancel  = AlertLaterAction
            )

        }
    }
}
