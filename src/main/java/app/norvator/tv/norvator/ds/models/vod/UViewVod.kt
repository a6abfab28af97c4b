/*
 * Formats integer prices for display, with a branding string choosing the number format; prices of
 * zero or below show a translated free label instead.
 */
package app.norvator.tv.norvator.ds.models.vod

import android.content.Context
import com.obteria.kplus.R
import java.text.NumberFormat
import java.util.Locale
import translation.Translator

object UViewVod {
    @JvmStatic
    fun getCurrencyFormat(branding: String, amount: Int): String {
        // vstv prints the amount as a whole number in Vietnamese grouping, while other brandings
        // treat it as hundredths: 1000 gives 10.00 under oro in an English locale, but only 10 in
        // the default branch, which drops trailing zeros.
        if (branding == "vstv") {
            val formatter = NumberFormat.getNumberInstance(Locale("vi", "VN"))// Vietnamese number format
            formatter.maximumFractionDigits = 0 // Disable decimal points
            return formatter.format(amount)
        } else if (branding == "oro") {
            val nf = NumberFormat.getNumberInstance(Locale.getDefault())
            nf.minimumFractionDigits = 2
            return nf.format(amount.div(100.0))
        } else {
            return NumberFormat.getNumberInstance(Locale.getDefault()).format(amount.div(100.0))
        }
    }

    @JvmStatic
    fun getPriceString(ctx: Context, price: Int, branding:String, translator: Translator): String {

        return when {
            price > 0 -> {
                val amount = getCurrencyFormat(branding,price)
                ctx.getString(R.string.vod_movie_price, amount)
            }
            else -> translator.translate("sg.ui.assetlabel.free")
        }
    }
}
