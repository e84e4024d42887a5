package jp.co.cylavik.momatsuda.fortune.activity

import android.content.Intent
import android.net.Uri
import jp.co.cylavik.momatsuda.fortune.model.realm.NewAppInfoGeneratorParams

/**
 * Opens the store listing for packageName through the market: URI when the download button is
 * pressed.
 */
class OpenMarketAction(alert: NewAppInfoAlert, newAppInfoGeneratorParams: NewAppInfoGeneratorParams) : () -> Unit {

    private val alert = alert
    private val newAppInfoGeneratorParams = newAppInfoGeneratorParams

    override fun invoke() {
        val uri = Uri.parse("market://details?id="+newAppInfoGeneratorParams.packageName)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        alert.activity.startActivity(intent)
    }
}
