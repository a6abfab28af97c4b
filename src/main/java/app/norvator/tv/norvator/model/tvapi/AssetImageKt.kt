/*
 * Picks one image from a list by preferred type, then fallback type, then any type. Within each
 * step it takes the requested size, or else a size chosen from SDK level and screen pixels. A step
 * that finds nothing returns null, which moves the search on.
 */
@file:JvmName("AssetImageKt")

package app.norvator.tv.norvator.model.tvapi

import android.content.res.Resources
import android.os.Build

fun List<AssetImage>.getImageAndPickQuality(
        imagePref: AssetImageType? = null,
        sizePref: AssetImageSize? = null,
        imageFallback: AssetImageType? = null
): AssetImage? {
    // A non-empty type match wins even without a size match, because sdkBasedQuality then returns
    // its first image.
    val firstPreference = imagePref?.let { type -> filter { it.type == type } }?.pickImageQuality(sizePref)
    return firstPreference
            ?: filter { it.type == imageFallback }.pickImageQuality(sizePref)
            ?: this.pickImageQuality(sizePref)
}

fun List<AssetImage>.pickImageQuality(sizePref: AssetImageSize?): AssetImage? {
    return sizePref?.let { size -> firstOrNull { it.size == size } } ?: sdkBasedQuality()
}

fun List<AssetImage>.sdkBasedQuality(): AssetImage? {
    val image = when {
        Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1 -> {
            firstOrNull { it.size == AssetImageSize.SMALL }
        }
        // Example: on SDK 23 with a 1920x1080 screen, width 1920 is not below 720, so LARGE is
        // sought.
        Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 &&
                Resources.getSystem()
                        .displayMetrics.heightPixels < HD_HEIGHT && Resources.getSystem()
                .displayMetrics.widthPixels < HD_WIDTH -> {
            firstOrNull { it.size == AssetImageSize.MEDIUM }
        }
        else -> {
            firstOrNull { it.size == AssetImageSize.LARGE }
        }
    }
    return image ?: this.firstOrNull()
}

private const val HD_HEIGHT = 1280
private const val HD_WIDTH = 720
