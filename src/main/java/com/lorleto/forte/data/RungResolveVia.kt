package com.lorleto.forte.data

private class RungResolveVia(
    private val spec: ForteEngine.ClientSpec,
    private val videoId: String,
    private val quality: AudioQuality,
    private val lowData: Boolean,
    private val recovery: Boolean,
) {
    /**
     * Fixes every argument but length, so each rung is tried with only a length.
     */
    operator fun invoke(length: Long): ForteEngine.RungResult = ForteEngine.resolveVia(
        spec,
        videoId,
        quality,
        lowData,
        length,
        recovery,
    )
}
