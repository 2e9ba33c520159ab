/*
 * Holds the checkout form's three text fields, each starting empty.
 */
package com.mitatra.app.viewmodel

data class CheckoutFormState(
    val fullName: String = "",
    val phone: String = "",
    val address: String = ""
)
