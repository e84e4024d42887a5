/*
 * Looks up the item code for one GIF menu slot and passes it, with the profile results, to the
 * activity's sendPreResult. It runs either when invoked as a function or through the click
 * listeners that hold it.
 */
package jp.co.cylavik.momatsuda.fortune.activity

import io.realm.RealmResults
import jp.co.cylavik.momatsuda.fortune.Prefix

class GifMenuTouchAction(private val activity: TopActivity,
                                 private val gifNumber: Int,
                                 private val profileDatas: RealmResults<*>): () -> Unit {
    override fun invoke() {
        sendGifMenuResult()
    }

    fun sendGifMenuResult() {
        // gifNumber is used directly as an index into Prefix.gifMenuItemcd, so a number outside
        // that table throws.
        val itemcd = Prefix.gifMenuItemcd[gifNumber]

        activity.sendPreResult(itemcd, profileDatas)
    }
}
