package com.selvolio.android.features.main.card

/**
 * A card below the main screen's content; [initialize] fills it.
 */
interface BottomCard {
    fun initialize()
}
