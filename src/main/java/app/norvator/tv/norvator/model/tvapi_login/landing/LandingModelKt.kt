/*
 * Adds a derived flag to LandingModel; JvmName fixes the Java-facing class name as LandingModelKt.
 */
@file:JvmName("LandingModelKt")

package app.norvator.tv.norvator.model.tvapi_login.landing

import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunction

/**
 * True only when the map has a Voucher key; an empty map gives false, and the mapped item is not
 * checked.
 */
val LandingModel.hasVouchers
    get() = authenticationFunctions.any { it.key == AuthenticationFunction.Voucher }
