package com.selvolio.android.vpn.helper

/**
 * Collects the settings handed to the native daemon and serializes them into one string: a
 * "key=value" line per key, in the order first set, a later value replacing an earlier one.
 * In values, a backslash is written `\\` and a line break `\n`.
 */
class VpnSettingsWriter {
    private val values = LinkedHashMap<String, String>()

    fun setValue(key: String, value: String) {
        values[key] = value
    }

    fun serialize() = values.entries.joinToString("\n") { (key, value) ->
        key + "=" + value.replace("\\", "\\\\").replace("\n", "\\n")
    }
}
