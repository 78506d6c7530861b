package com.lorleto.forte.data

/**
 * Настройки приложения.
 */
data class ForteSettings(
    // --- Аудио ---
    val audioQuality: AudioQuality = AudioQuality.AUTO,       // общее качество стриминга
    val wifiQuality: AudioQuality? = null,
    val mobileQuality: AudioQuality? = null,
    val skipSilence: Boolean = false,
    val streamInfoLine: Boolean = true,
    val queueHistory: Boolean = true,
    // --- Галочки Аудио ---
    val hideStatusInPlayer: Boolean = false,                  // убрать статусную строку в плеере
    val fullScreenCover: Boolean = false,                     // обложка во весь экран
    val hideSongStatus: Boolean = false,
    val dislikedIds: Set<String> = emptySet(),
    // --- Интерфейс ---
    val reduceAnimation: Boolean = false,
    val highRefreshRate: Boolean = false,
    // --- Передача данных / Приватность ---
    val downloadQuality: AudioQuality = AudioQuality.HIGH,
    val dataSaver: Boolean = false,
    val backgroundPlay: Boolean = true,
    val wifiOnlyDownloads: Boolean = false,
    val glassEffects: Boolean = true,
    val crashReports: Boolean = true,
    // --- Регион ---
    val regionGl: String = "",
    val regionChosen: Boolean = false,                        // регион уже выбран пользователем
    // --- DJ-экран плеера ---
    val crossfadeSec: Int = 0,                                // длительность кросс-фейда, сек
    val eqEnabled: Boolean = false,                           // master тумблер эквалайзера
    val eqPreset: Int = 0,                                    // код пресета эквалайзера
    val bassBoost: Int = 0,
)
