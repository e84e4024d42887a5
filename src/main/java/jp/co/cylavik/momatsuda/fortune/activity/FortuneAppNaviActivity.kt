/*
 * A screen with the standard top bar whose WebView loads the recommended-apps page address kept in
 * Prefix. Nothing else happens on it, and back only finishes the screen.
 */
package jp.co.cylavik.momatsuda.fortune.activity

import android.os.Bundle
import android.webkit.WebView
import jp.co.cylavik.momatsuda.fortune.Prefix
import jp.co.cylavik.momatsuda.fortune.R

/** The vendor's page of recommended fortune apps, in a WebView. */
class FortuneAppNaviActivity : CustomActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        openScreen(R.layout.activity_fortune_app_navi, "おすすめ占いアプリ")
        findViewById<WebView>(R.id.fortuneAppNaviWebView).loadUrl(Prefix.fortuneAppNaviUrl)
    }
}
