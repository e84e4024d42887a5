package jp.co.cylavik.momatsuda.fortune.activity

import io.realm.RealmResults
import jp.co.cylavik.momatsuda.fortune.model.realm.ContentsInfoParams

/**
 * Binds profileDatas so click listeners pass only the itemcd.
 */
class PreResultSender(private val activity: TopActivity, private val profileDatas: RealmResults<ContentsInfoParams>) : (String) -> Unit {
    override fun invoke(itemcd: String) {
        activity.sendPreResult(itemcd, profileDatas)
    }

}
