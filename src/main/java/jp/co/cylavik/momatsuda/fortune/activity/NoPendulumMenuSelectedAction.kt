/*
 * A callback that does nothing, handed to showAlertDialog when no pendulum menu is chosen.
 */
package jp.co.cylavik.momatsuda.fortune.activity

object NoPendulumMenuSelectedAction : () -> Unit {
    override fun invoke() {
    }
}
