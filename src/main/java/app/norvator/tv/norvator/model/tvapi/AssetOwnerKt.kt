@file:JvmName("AssetOwnerKt")

package app.norvator.tv.norvator.model.tvapi

/**
 * Get the most suitable image for screen
 * @param preferredBgType - User preference if provided
 * @param preferredFormat - Default format used png
 */
fun AssetOwner.pickImageUrl(
        preferredBgType: AssetOwnerIcon.BgType = AssetOwnerIcon.BgType.DARK,
        preferredFormat: AssetOwnerIcon.Format = AssetOwnerIcon.Format.PNG
): AssetOwnerIcon? {
    // Matching both bg and format comes first, then format alone, then bg alone, then any icon.
    return icons.firstOrNull { it.bg == preferredBgType.type && it.format == preferredFormat.type }
            ?: icons.firstOrNull { it.format == preferredFormat.type }
            ?: icons.firstOrNull { it.bg == preferredBgType.type }
            ?: icons.firstOrNull()
}
