package com.lorleto.forte.ui

private class NullItemKey : (Any?) -> Nothing? { override fun invoke(it: Any?): Nothing? = null }
