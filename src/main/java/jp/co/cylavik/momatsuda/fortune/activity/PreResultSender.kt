/*
 * Binds TopActivity and the profile query results, so callers pass only an item code, which goes
 * to sendPreResult along with those profiles.
 */
package jp.co.cylavik.momatsuda.fortune.activity

import io.realm.RealmResults
import jp.co.cylavik.momatsuda.fortune.model.realm.ProfileParams

class PreResultSender(private val activity: TopActivity, private val profileDatas: RealmResults<ProfileParams>) : (String) -> Unit {
    override fun invoke(itemcd: String) {
        activity.sendPreResult(itemcd, profileDatas)
    }

}
