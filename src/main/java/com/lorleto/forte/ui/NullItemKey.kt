/*
 * Key function that returns null for every item.
 */
package com.lorleto.forte.ui

private class NullItemKey : (Any?) -> Nothing? { override fun invoke(item: Any?): Nothing? = null }
