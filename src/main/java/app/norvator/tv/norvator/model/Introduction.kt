/*
 * One intro page: a title, text and drawable background, Serializable.
 */
package app.norvator.tv.norvator.model

import androidx.annotation.DrawableRes
import java.io.Serializable

data class Introduction(
    val title: String,
    val text: String,
    @DrawableRes val background: Int
) : Serializable
