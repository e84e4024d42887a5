/*
 * Clears the shared busy flag so that OnayamiRefreshAction accepts the next refresh.
 */
package jp.co.cylavik.momatsuda.fortune.activity

class OnayamiRefreshReset(val refreshAction: OnayamiRefreshAction) : () -> Unit {

    override fun invoke() {
        refreshAction.isOnayamiRefleshing.element = false
    }

}
