/*
 * Declares the SDK's chat objects as Koin singletons: Koin builds each one on first request and
 * afterwards hands out that same instance. The two properties are read inside the definitions, so
 * they must be set before the service or BeaconDatastore is first resolved. The installation id
 * and the chat state are kept in two separate preferences files, "beacon" and "beacon_chat".
 */
package com.melvinia.beacon.internal.ui.inject.modules

import android.content.Context
import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.a.a.a.b
import com.melvinia.beacon.a.a.a.c
import com.melvinia.beacon.data.chat.store.ChatDatastore
import com.melvinia.beacon.internal.chat.api.ChatApiRepository
import com.melvinia.beacon.internal.chat.api.ChatApiService
import com.melvinia.beacon.internal.chat.api.ChatRepository
import com.melvinia.beacon.internal.ui.common.AttachmentHelper
import org.koin.dsl.bind
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import com.melvinia.beacon.a.a.a.a_2 as ChatErrorPolicy
import com.melvinia.beacon.a.a.b.a_2 as ChatStore

/** Koin property: the chat server's base URL, ending in `/`. */
const val BEACON_BASE_URL = "beacon.baseUrl"

/** Koin property: the id of the beacon this app talks to. */
const val BEACON_ID = "beacon.id"

/**
 * The chat classes of the SDK; the caller sets [BEACON_BASE_URL] and [BEACON_ID].
 */
fun beaconModule(context: Context) = module {
    // Retrofit's builder rejects a base URL that does not end in `/`, and that failure surfaces
    // when this singleton is first resolved.
    single {
        Retrofit.Builder().baseUrl(getProperty(BEACON_BASE_URL))
            .addConverterFactory(GsonConverterFactory.create()).build()
            .create(ChatApiService::class.java)
    }
    single { BeaconDatastore(getProperty(BEACON_ID), context.getSharedPreferences("beacon", Context.MODE_PRIVATE)) }
    // Binding to ChatDatastore means that a request for the interface gets this same ChatStore
    // instance.
    single { ChatStore(context.getSharedPreferences("beacon_chat", Context.MODE_PRIVATE)) } bind ChatDatastore::class
    single { AttachmentHelper(context) }
    // Each get() is resolved by the type of its constructor parameter from the definitions in this
    // module.
    single<ChatRepository> { ChatApiRepository(get(), get(), get(), get()) }
    single { b(get()) }
    single { c(get()) }
    single { ChatErrorPolicy(get(), get()) }
    single(definition = PushServicesDefinition)
}
