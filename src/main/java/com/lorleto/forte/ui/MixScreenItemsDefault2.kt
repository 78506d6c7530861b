package com.lorleto.forte.ui

class MixScreenItemsDefault2(
    private val key: (kotlin.Any?) -> kotlin.Any,
    private val items: List<kotlin.Any?>
) : Function1<Int, kotlin.Any?> {
    /**
     * Throws when index is outside items; key must return non-null.
     */
    override fun invoke(index: Int): kotlin.Any = key(items[index])
}
