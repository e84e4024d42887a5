package jp.co.cylavik.momatsuda.fortune.activity

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import jp.co.cylavik.momatsuda.fortune.R

/** The terms of use: the title and a back button. */
class TermsActivity : CustomActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        openScreen(R.layout.activity_terms, "利用規約")
    }
}

/**
 * Shows layout (its top_bar titled title), hides its progress bar and makes its back button
 * finish the screen.
 */
internal fun CustomActivity.openScreen(layout: Int, title: String) {
    setContentView(layout)
    initialize(findViewById(R.id.progressBar))
    findViewById<TextView>(R.id.topBarTitle).text = title
    findViewById<Button>(R.id.backButton).setOnClickListener { finish() }
}
