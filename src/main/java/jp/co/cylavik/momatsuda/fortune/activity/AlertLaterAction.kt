/*
 * A no-op action that NewAppInfoAlert hands to the dialog as its cancel action.
 */
package jp.co.cylavik.momatsuda.fortune.activity

object AlertLaterAction : () -> Unit {
    override fun invoke() {}
}
