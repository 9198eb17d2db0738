package com.melvinia.beacon.a.b.c

import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.data.chat.store.ChatDatastore

/**
 * The push services: the installation and the current chat they deliver for.
 */
internal class d(val datastore: BeaconDatastore, val chatDatastore: ChatDatastore)
