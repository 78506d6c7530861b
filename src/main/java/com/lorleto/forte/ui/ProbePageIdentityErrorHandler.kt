/*
 * Receives a Throwable and does nothing with it, so errors are dropped.
 */
package com.lorleto.forte.ui

object ProbePageIdentityErrorHandler : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {}
}
