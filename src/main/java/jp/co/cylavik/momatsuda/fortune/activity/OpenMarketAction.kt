package jp.co.cylavik.momatsuda.fortune.activity

import android.content.Intent
import android.net.Uri
import jp.co.cylavik.momatsuda.fortune.model.realm.NewAppInfoGeneratorParams

/**
 * Opens the store listing for packageName through the market: URI when the download button is
 * pressed.
 */
class OpenMarketAction(private val alert: NewAppInfoAlert, private val newAppInfoGeneratorParams: NewAppInfoGeneratorParams) : () -> Unit {

    override fun invoke() {
        val uri = Uri.parse("market://details?id="+newAppInfoGeneratorParams.packageName)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        alert.activity.startActivity(intent)
    }
}
