// Stand-in for the coroutines adapter of Retrofit calls (ru.gildor.coroutines.retrofit), whose served
// build needs pre-1.3 coroutines: it hands on to Retrofit 2.9's own suspend extensions.
package ru.gildor.coroutines.retrofit

import retrofit2.Call
import retrofit2.Response
import retrofit2.awaitResponse as retrofitAwaitResponse

/** A call's outcome: its response, or the exception that stopped it. */
class Result<out T>(val response: Response<out T>?, val exception: Throwable?)

suspend fun <T> Call<T>.awaitResponse(): Response<T> = retrofitAwaitResponse()

suspend fun <T> Call<T>.awaitResult(): Result<T> =
    try {
        Result(awaitResponse(), null)
    } catch (e: Exception) {
        Result(null, e)
    }

/** The body of a successful response, else null. */
fun <T> Result<T>.getOrNull(): T? = response?.takeIf { it.isSuccessful }?.body()
