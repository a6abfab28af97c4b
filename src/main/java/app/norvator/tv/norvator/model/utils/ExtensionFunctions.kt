package app.norvator.tv.norvator.model.utils

import android.os.Build
import android.os.Bundle

import java.io.Serializable
import java.util.Calendar
import java.util.TimeZone

/**
 * Returns null when the device is below sdkVersion, so block never runs there.
 */
inline fun <T> doOnSdkAndUp(sdkVersion: Int, block: () -> T): T? =
    if (Build.VERSION.SDK_INT >= sdkVersion) block() else null

fun getCurrentTvApiTime(): Long {
    val gmtTime = Calendar.getInstance()
    // The zone is looked up but not applied; epoch millis do not depend on it
    TimeZone.getTimeZone("GMT")
    return gmtTime.timeInMillis
}

/**
 * The unchecked cast throws ClassCastException if the stored value is not a T; a missing or null
 * value skips run.
 */
inline fun <reified T> Bundle.getIfHasKey(key: String, run: (T) -> Unit) {
    this.get(key)?.let { run(it as T) }
}

/**
 * Runs code only when both values are non-null, otherwise returns null.
 */
inline fun <A : Any, B : Any, R> ifNotNull(a: A?, b: B?, code: (A, B) -> R) = when {
    a != null && b != null -> code(a, b)
    else -> null
}

inline fun <T : Any> T?.orElse(block: () -> T) = this ?: block()

inline fun <reified T : Any> Bundle.putIf(key: String, value: T, predicate: (T) -> Boolean) {
    //I don't need to check for null as the function's type is not nullable
    if (predicate(value)) {
        // Types not listed and not Serializable are silently dropped; Int matches before
        // Serializable, so boxed numbers keep their typed putter.
        when (value) {
            is String -> putString(key, value)
            is Int -> putInt(key, value)
            is Long -> putLong(key, value)
            is Float -> putFloat(key, value)
            is Boolean -> putBoolean(key, value)
            is Bundle -> putBundle(key, value)
            is Double -> putDouble(key, value)
            is Serializable -> putSerializable(key, value)
        }
    }
}
