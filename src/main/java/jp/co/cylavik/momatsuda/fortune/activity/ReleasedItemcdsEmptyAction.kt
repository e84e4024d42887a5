/*
 * An action that does nothing and fits any () -> Unit parameter.
 */
package jp.co.cylavik.momatsuda.fortune.activity

object ReleasedItemcdsEmptyAction : () -> Unit {
    override fun invoke() {}
}
