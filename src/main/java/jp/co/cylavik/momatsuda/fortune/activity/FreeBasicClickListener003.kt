package jp.co.cylavik.momatsuda.fortune.activity

import android.view.View

/**
 * Sends "free003" as the itemcd whatever view was clicked.
 */
class FreeBasicClickListener003(touchFreeBasicFortuneButton: PreResultSender) : View.OnClickListener {

    private val touchFreeBasicFortuneButton = touchFreeBasicFortuneButton

    override fun onClick(it: View) {
        touchFreeBasicFortuneButton("free003")
    }
}
