/*
 * Holds a customer's name and string attributes as a value-compared data class.
 */
package com.melvinia.beacon.internal.ui.model

data class BeaconCustomerBody(
    val name: String,
    val attributes: Map<String, String>
)
