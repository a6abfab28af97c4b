/*
 * Gson fills this wrapper from a JSON object's "products" array of product details.
 */
package app.norvator.tv.norvator.model.packages

import app.norvator.tv.norvator.model.tvapi.response.ProductDetails

import com.google.gson.annotations.SerializedName

data class AllProducts(
    @SerializedName("products")
    val products: List<ProductDetails>
)
