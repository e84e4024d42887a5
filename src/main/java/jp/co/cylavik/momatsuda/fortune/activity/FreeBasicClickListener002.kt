/*
 * Forwards a tap to PreResultSender with Prefix.basicFortuneItemcd1, so TopActivity.sendPreResult
 * runs for that item code.
 */
package jp.co.cylavik.momatsuda.fortune.activity

import android.view.View
import jp.co.cylavik.momatsuda.fortune.Prefix

class FreeBasicClickListener002(private val touchFreeBasicFortuneButton: PreResultSender) : View.OnClickListener {

    override fun onClick(it: View) {
        touchFreeBasicFortuneButton(Prefix.basicFortuneItemcd1)
    }
}
