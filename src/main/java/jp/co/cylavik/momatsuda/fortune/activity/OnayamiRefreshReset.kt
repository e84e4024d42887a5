package jp.co.cylavik.momatsuda.fortune.activity

/**
 * Clears the busy flag so the next refresh can start.
 */
class OnayamiRefreshReset(val holder: OnayamiRefreshAction) : () -> Unit {

    override fun invoke() {
        holder.isOnayamiRefleshing.element = false
    }

}
