package jp.co.cylavik.momatsuda.fortune.activity

import android.view.View

/**
 * Runs the given function on every click; the clicked view is ignored.
 */
class ShowNextButtonClickListener(touchProc: () -> Unit) : View.OnClickListener {

    private val touchProcess = touchProc

    override fun onClick(it: View) {
        touchProcess()
    }
}
