package com.lorleto.forte.ui

import androidx.activity.ComponentActivity

private class ComponentActivityFilter : (Any?) -> Boolean {
    override fun invoke(it: Any?): Boolean = it is ComponentActivity
}
