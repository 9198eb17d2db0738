package com.selvolio.android.vpn.imc

/**
 * The verdict of the server's device checks (IMC/IMV), as numbered by the native bridge.
 */
enum class ImcState(val value: Int) {
    UNKNOWN(0),
    ALLOW(1),
    BLOCK(2),
    ISOLATE(3);

    companion object {
        fun fromValue(value: Int) = values().firstOrNull { it.value == value }
    }
}
