/*
 * A content-type function that returns null for whatever value it is given.
 */
package com.lorleto.forte.ui

private object ArtistItemsDefaultContentType : (Any) -> Any? {
    override fun invoke(value: Any) = null
}
