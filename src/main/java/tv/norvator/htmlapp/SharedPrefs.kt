/*
 * Every caller gets the same private "htmlapp" preference file, so a value written in one place,
 * such as the feed url, is read in another.
 */
package tv.norvator.htmlapp

import android.content.Context
import android.content.SharedPreferences

/**
 * The preferences of the web-app host.
 */
object SharedPrefs {
    fun get(ctx: Context): SharedPreferences = ctx.getSharedPreferences("htmlapp", Context.MODE_PRIVATE)
}
