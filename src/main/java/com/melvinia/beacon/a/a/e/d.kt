package com.melvinia.beacon.a.a.e

import com.melvinia.beacon.a.b.d.g

internal object d {
    /** The unrecoverable error shown for [throwable]. */
    fun a_2(throwable: Throwable) = g.b(throwable)
}
