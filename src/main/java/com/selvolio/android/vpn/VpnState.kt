package com.selvolio.android.vpn

enum class VpnState {
    DISABLED,
    CONNECTING,
    CONNECTED,
    DISCONNECTING
}

/**
 * The last error the native bridge reported, until the next connection starts.
 */
enum class VpnErrorState {
    NO_ERROR,
    AUTH_FAILED,
    PEER_AUTH_FAILED,
    LOOKUP_FAILED,
    UNREACHABLE,
    GENERIC_ERROR
}
