/*
 * Wraps one PaymentData, which Gson nests under the key customData rather than paymentData.
 */
package app.norvator.tv.norvator.model.payment

import com.google.gson.annotations.SerializedName

data class ReceiptRequest(
    @SerializedName("customData") val paymentData: PaymentData,
)
