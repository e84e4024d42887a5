/*
 * RealmManager.saveAppraisalHistory stores one of these per appCode, itemcd and profileId, with
 * purchasedAt in epoch milliseconds.
 */
package jp.co.cylavik.momatsuda.fortune.model.realm

import io.realm.RealmObject

/**
 * A purchased appraisal of one profile.
 */
open class AppraisalHistoryParams : RealmObject() {
    var appCode: String = ""
    var itemcd: String = ""
    var profileId: Int = 0
    var purchasedAt: String = ""
}
