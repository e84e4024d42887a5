/*
 * Rows are stored per appCode and replaced as a whole by RealmManager.saveContentsInfo. price and
 * oldPrice are text that the row builders read as whole yen, and a value that isn't a number
 * counts as 0.
 */
package jp.co.cylavik.momatsuda.fortune.model.realm

import io.realm.RealmObject
import jp.co.cylavik.momatsuda.fortune.activity.CustomActivity
import jp.co.cylavik.momatsuda.fortune.activity.OpenedAtFormatter
import jp.co.cylavik.momatsuda.fortune.model.SharedPreferencesManager

/**
 * One menu of contents_info. flags holds comma-separated words such as "hot", "popular", "bri"
 * and "recommend"; recommends holds itemcds joined by "_".
 */
open class ContentsInfoParams : RealmObject() {
    var appCode: String = ""
    var itemcd: String = ""
    var name: String = ""
    var category: String = ""
    var flags: String = ""
    var price: String = ""
    var oldPrice: String = ""
    var person: String = ""
    var orderNum: Int = 0
    var openedAt: String = ""
    var closedAt: String = ""
    var recommends: String = ""

    /**
     * Reads the install date through SharedPreferencesManager.current(), which needs a
     * SharedPreferencesManager to have been built earlier.
     */
    fun checkMenuReleased(): Boolean = CustomActivity.isMenuReleased(this, SharedPreferencesManager.current().installDate)

    fun convertContentsInfoOpenedAtToReleaseDateString(): String = OpenedAtFormatter(this)
}
