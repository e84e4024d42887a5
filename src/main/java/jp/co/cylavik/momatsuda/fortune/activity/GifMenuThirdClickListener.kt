/*
 * Every click calls sendGifMenuResult on the given action, whatever the view argument is.
 */
package jp.co.cylavik.momatsuda.fortune.activity

import android.view.View

class GifMenuThirdClickListener(private val touchGifMenu: GifMenuTouchAction) : View.OnClickListener {
    override fun onClick(view: View?) {
        touchGifMenu.sendGifMenuResult()
    }
}
