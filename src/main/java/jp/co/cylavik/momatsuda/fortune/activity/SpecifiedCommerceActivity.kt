/*
 * Shows the commercial transactions notice as one fixed text built in code, with headed sections
 * for price, payment, delivery and contact. Only the contact address comes from Prefix, so changes
 * to the other sections are made in this string.
 */
package jp.co.cylavik.momatsuda.fortune.activity

import android.os.Bundle
import android.widget.TextView
import jp.co.cylavik.momatsuda.fortune.Prefix
import jp.co.cylavik.momatsuda.fortune.R

/** The notice under the Specified Commercial Transactions Act: price, payment, delivery and contact. */
class SpecifiedCommerceActivity : CustomActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        openScreen(R.layout.activity_specified_commerce, "特定商取引法に基づく表記")
        findViewById<TextView>(R.id.specifiedCommerceText).text = "■販売価格\n" +
                "各メニューに表示された価格です。月額会員の方は、メニューに「会員価格」として表示された価格でご利用いただけます。\n\n" +
                "■お支払い方法\n" +
                "Google Play のアプリ内課金\n\n" +
                "■引き渡し時期\n" +
                "購入が完了するとすぐに鑑定結果が表示されます。\n\n" +
                "■お問い合わせ\n" +
                Prefix.inquiryAddress
    }
}
