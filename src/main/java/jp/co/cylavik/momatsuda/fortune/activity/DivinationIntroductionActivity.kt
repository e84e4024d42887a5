/*
 * Shows the divination introduction text from Prefix under the standard top bar. openScreen runs
 * first, so the back button and managers are set up before the text view is filled.
 */
package jp.co.cylavik.momatsuda.fortune.activity

import android.os.Bundle
import android.widget.TextView
import jp.co.cylavik.momatsuda.fortune.Prefix
import jp.co.cylavik.momatsuda.fortune.R

/** The introduction of the fortune teller's divination. */
class DivinationIntroductionActivity : CustomActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        openScreen(R.layout.activity_divination_introduction, "占術紹介")
        findViewById<TextView>(R.id.divinationIntroductionText).text = Prefix.divinationIntroduction1
    }
}
