/*
 * Shared UI helpers: alert dialogs that can't be cancelled, in two-button and one-button forms, a
 * fade on any view, and a color lookup from resources.
 */
package jp.co.cylavik.momatsuda.fortune.commons

import android.app.AlertDialog
import android.content.Context
import android.view.View
import android.view.animation.AlphaAnimation

/**
 * A two-button dialog: action runs on the first button, actionAtCancel on the second.
 */
fun showAlertDialog(context: Context, mainTitle: String, subTitle: String, actionBtnCaption: String, cancelBtnCaption: String,
                    action: () -> Unit, actionAtCancel: () -> Unit) {
    // setCancelable(false) stops the back key and outside taps from closing the dialog, so the
    // user has to pick a button and one of the two callbacks runs.
    AlertDialog.Builder(context)
            .setTitle(mainTitle)
            .setMessage(subTitle)
            .setCancelable(false)
            .setPositiveButton(actionBtnCaption) { _, _ -> action() }
            .setNegativeButton(cancelBtnCaption) { _, _ -> actionAtCancel() }
            .show()
}

/**
 * A one-button dialog whose button runs action.
 */
fun showAlertDialog(context: Context, mainTitle: String, subTitle: String, actionBtnCaption: String, action: () -> Unit) {
    AlertDialog.Builder(context)
            .setTitle(mainTitle)
            .setMessage(subTitle)
            .setCancelable(false)
            .setPositiveButton(actionBtnCaption) { _, _ -> action() }
            .show()
}

/**
 * Fades view from one alpha to another, keeping the end value.
 */
fun setAlphaAnimation(view: View, from: Float, to: Float, duration: Long, startOffset: Long = 0L) {
    // AlphaAnimation changes only how the view is drawn, and the view's alpha property stays as it
    // was set; startOffset delays the fade by that many milliseconds.
    view.startAnimation(AlphaAnimation(from, to).also {
        it.duration = duration
        it.startOffset = startOffset
        it.fillAfter = true
    })
}

/**
 * Passing a null theme reads the resource color as defined, with no theme attributes resolved.
 */
fun getColor(context: Context, id: Int): Int = context.resources.getColor(id, null)
