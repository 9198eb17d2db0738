package com.melvinia.beacon.internal.chat.extensions

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.melvinia.beacon.internal.chat.api.c
import retrofit2.Response

/**
 * The body of a successful response; otherwise a [c] with the status and the `error` code of the body.
 */
internal fun <T> Response<T>.getOrThrow(): T = body() ?: throw c(
    code(),
    runCatching { Gson().fromJson(errorBody()?.string(), JsonObject::class.java)["error"].asString }.getOrNull()
)
