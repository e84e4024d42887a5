/*
 * Adapts a plain () -> Unit into a click listener that runs it on every tap.
 */
package jp.co.cylavik.momatsuda.fortune.activity

import android.view.View

class ShowNextButtonClickListener(private val touchProcess: () -> Unit) : View.OnClickListener {

    override fun onClick(it: View) {
        touchProcess()
    }
}
