package com.lorleto.forte.ui

class MixScreenItemsDefault3(
    private val contentType: (kotlin.Any?) -> kotlin.Any?,
    private val items: List<kotlin.Any?>
) : Function1<Int, kotlin.Any?> {
    /**
     * Same lookup as the key mapper, but the result may be null.
     */
    override fun invoke(index: Int): kotlin.Any? = contentType(items[index])
}
