/*
 * Read per itemcd sorted by orderNum, and replaced together with the result rows.
 */
package jp.co.cylavik.momatsuda.fortune.model.realm

import io.realm.RealmObject

/**
 * One motif image of a fetched result, in the server's order.
 */
open class ResultImageParams : RealmObject() {
    var itemcd: String = ""
    var orderNum: Int = 0
    var url: String = ""
}
