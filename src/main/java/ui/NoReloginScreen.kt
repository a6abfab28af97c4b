package ui

/**
 * Marks a screen on which a "re-login" broadcast must not open the login.
 */
interface NoReloginScreen
