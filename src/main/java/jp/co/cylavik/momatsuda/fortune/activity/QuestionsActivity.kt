/*
 * Offers one button that hands a prefilled inquiry mail to a mail app through a mailto link.
 */
package jp.co.cylavik.momatsuda.fortune.activity

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.widget.Button
import jp.co.cylavik.momatsuda.fortune.Prefix
import jp.co.cylavik.momatsuda.fortune.R

/** Inquiries: a button that writes a mail to the vendor, with the device line filled in. */
class QuestionsActivity : CustomActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        openScreen(R.layout.activity_questions, "お問い合わせ")
        findViewById<Button>(R.id.mailButton).setOnClickListener {
            // Built at tap time from the model name and Android release, then put where the body
            // text has its <description> placeholder.
            val device = Build.MODEL + " / Android " + Build.VERSION.RELEASE
            startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + Prefix.inquiryAddress))
                    .putExtra(Intent.EXTRA_SUBJECT, Prefix.mailTitle)
                    .putExtra(Intent.EXTRA_TEXT, Prefix.mailBody.replace("<description>", device)))
        }
    }
}
