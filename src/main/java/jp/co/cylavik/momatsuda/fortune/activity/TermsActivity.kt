/*
 * Shows the terms of use as one fixed text, inserting the app name and contact address from
 * Prefix. The file also defines openScreen, the setup every screen runs first in onCreate.
 */
package jp.co.cylavik.momatsuda.fortune.activity

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import jp.co.cylavik.momatsuda.fortune.Prefix
import jp.co.cylavik.momatsuda.fortune.R

/** The terms of use: what the app does with the profile, the purchases and where to ask. */
class TermsActivity : CustomActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        openScreen(R.layout.activity_terms, "利用規約")
        findViewById<TextView>(R.id.termsText).text = "■本アプリについて\n" +
                "本アプリ（${Prefix.appName}）は、入力されたプロフィールをもとに提供元のサーバーが算出した占い結果を表示します。占い結果は娯楽としてお楽しみください。\n\n" +
                "■プロフィールの取り扱い\n" +
                "入力されたプロフィールは端末内に保存され、占い結果を受け取るためにのみ送信されます。\n\n" +
                "■有料メニュー\n" +
                "有料メニューは、各メニューに表示された価格で一つずつご購入いただけます。\n\n" +
                "■月額会員\n" +
                "月額会員は Google Play の定期購入で、毎月自動で更新されます。解約は Google Play の定期購入から行えます。\n\n" +
                "■お問い合わせ\n" +
                Prefix.inquiryAddress
    }
}

/**
 * Shows layout (its top_bar titled title), hides its progress bar and makes its back button
 * finish the screen.
 */
internal fun CustomActivity.openScreen(layout: Int, title: String) {
    setContentView(layout)
    // initialize needs the layout's progress bar, so it must follow setContentView. Every layout
    // used here has to contain progressBar, topBarTitle and backButton.
    initialize(findViewById(R.id.progressBar))
    findViewById<TextView>(R.id.topBarTitle).text = title
    // Back just closes this screen, returning to whatever is below it.
    findViewById<Button>(R.id.backButton).setOnClickListener { finish() }
}
