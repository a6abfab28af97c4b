/*
 * Three outcomes: a PIN verified, a PIN changed, or a failure.
 */
package pin

/** What a parental PIN prompt ended with. */
enum class PinResult {
    SUCCESSFUL_VERIFICATION,
    SUCCESSFUL_CHANGE,
    UNSUCCESSFUL
}
