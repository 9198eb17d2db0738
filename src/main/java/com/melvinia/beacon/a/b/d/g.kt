package com.melvinia.beacon.a.b.d

internal sealed class g {
    /** An error the chat cannot recover from. */
    data class b(val throwable: Throwable) : g()
}
