package com.selvolio.android.shared.helper.api.helper

import android.content.Context

/**
 * The packages that the app's remote flags keep out of the VPN, as stored in the "flags" preferences.
 */
class FlagsPersister(context: Context) {
    private val prefs = context.getSharedPreferences("flags", Context.MODE_PRIVATE)

    fun read(): Set<String> = prefs.getStringSet("disallowed_apps", null) ?: emptySet()
}
