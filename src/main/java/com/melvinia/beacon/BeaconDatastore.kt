package com.melvinia.beacon

import android.content.SharedPreferences
import java.util.UUID

/**
 * The beacon this app talks to and the id of this installation, made once and kept in [prefs].
 */
class BeaconDatastore(val beaconId: String, private val prefs: SharedPreferences) {
    val installId: String
        get() = prefs.getString(INSTALL_ID, null)
            ?: UUID.randomUUID().toString().also { prefs.edit().putString(INSTALL_ID, it).apply() }

    private companion object {
        const val INSTALL_ID = "install_id"
    }
}
