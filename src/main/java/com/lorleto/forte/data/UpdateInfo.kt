package com.lorleto.forte.data

/** Parsed stable.json manifest. */
data class UpdateInfo(val version: String, val code: Int, val notes: String, val apkUrl: String)
