/*
 * Holds an order id, purchase string and purchase token as plain immutable values.
 */
package app.norvator.tv.norvator.model.payment

data class ReceiptData(
    val orderId: String,
    val purchase: String,
    val purchaseToken: String
)
