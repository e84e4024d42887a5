package jp.co.cylavik.momatsuda.fortune.activity

import android.os.Bundle
import jp.co.cylavik.momatsuda.fortune.R

/** The notice under the Specified Commercial Transactions Act: the title and a back button. */
class SpecifiedCommerceActivity : CustomActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        openScreen(R.layout.activity_specified_commerce, "特定商取引法に基づく表記")
    }
}
