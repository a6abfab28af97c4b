/*
 * Converts each response to its model, keeping the list's order and size.
 */
@file:JvmName("BouquetChannelResponseKt")

package app.norvator.tv.norvator.model.channel

fun List<BouquetChannelResponse>.toModel() =
    this.map {
        it.bouquetChannelModel
    }
