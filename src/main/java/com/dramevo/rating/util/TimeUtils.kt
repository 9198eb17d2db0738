package com.dramevo.rating.util

object TimeUtils {
    /**
     * The current time in ms.
     */
    val now: Long
        get() = System.currentTimeMillis()
}
