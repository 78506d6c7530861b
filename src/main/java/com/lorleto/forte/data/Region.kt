/*
 * Value type of gl, name and hl; data-class equality compares all three.
 */
package com.lorleto.forte.data

data class Region(val gl: String, val name: String, val hl: String)
