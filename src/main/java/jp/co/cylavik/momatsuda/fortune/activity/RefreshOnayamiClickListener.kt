/*
 * Calls the supplied function on every click and ignores the view argument.
 */
package jp.co.cylavik.momatsuda.fortune.activity

import android.view.View

class RefreshOnayamiClickListener(private val refreshOnayamiButtons: () -> Unit) : View.OnClickListener {
    override fun onClick(view: View?) {
        refreshOnayamiButtons()
    }
}
