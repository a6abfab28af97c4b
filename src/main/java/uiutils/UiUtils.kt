package uiutils

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.obteria.kplus.R
import config.FlavorConstants

/** The icon colour for an on/off state. */
fun asColor(context: Context, on: Boolean): Int =
    ContextCompat.getColor(context, if (on) R.color.playerIconActive else R.color.playerIconInactive)

/** Picture in picture: the device has it (every flavour offers it). */
@Suppress("UNUSED_PARAMETER")
fun Context.isPipAvailable(flavorConstants: FlavorConstants): Boolean =
    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)
