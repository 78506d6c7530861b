/*
 * Enumerates the selectable audio quality levels: automatic, high, medium and low.
 */
package com.lorleto.forte.data

enum class AudioQuality {
    AUTO,
    HIGH,
    MEDIUM,
    LOW,
}
