package com.lorleto.forte.data

/** The size a track thumbnail is needed at. */
enum class ArtSize { ROW, CARD, HERO }
