package com.lorleto.forte.ui

/** Lets an ON_RESUME observer skip the first resume event: onResume()
 *  returns false the first time and true on every later call. */
class ResumeGate {
    /**
     * Never reset, so only the first call on an instance returns false.
     */
    private var replayed = false
    fun onResume(): Boolean {
        if (!replayed) {
            replayed = true
            return false
        }
        return true
    }
}
