/*
 * Lets any Context log an analytics event through EventEmitter.
 */
@file:JvmName("EventEmitterKt")

package com.dramevo.events

import android.content.Context

fun Context.logAnalyticsEvent(type: String, message: String? = null): Unit {
    return EventEmitter.log(this, type, message)
}
