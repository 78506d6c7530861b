package com.lorleto.forte.data

private class RungResolveCipher(
    private val videoId: String,
    private val quality: AudioQuality,
    private val lowData: Boolean,
    private val recovery: Boolean,
) {
    /**
     * The same binding as RungResolveVia, but through resolveViaCipher, which suspends.
     */
    suspend operator fun invoke(length: Long): ForteEngine.RungResult =
        ForteEngine.resolveViaCipher(
            videoId,
            quality,
            lowData,
            length,
            recovery,
        )
}
