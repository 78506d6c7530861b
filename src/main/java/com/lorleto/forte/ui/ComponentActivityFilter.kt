/*
 * Predicate object that returns true only for values that are a ComponentActivity.
 */
package com.lorleto.forte.ui

import androidx.activity.ComponentActivity

private class ComponentActivityFilter : (Any?) -> Boolean {
    override fun invoke(value: Any?): Boolean = value is ComponentActivity
}
