/*
 * Bundles a phone number string with its SMS code as one value.
 */
package app.norvator.tv.norvator.model.sms

data class SmsChallengeData(val msisdn: String, val smsCode: String)
