/*
 * Two overloads let a receiver take only the JSON, or the JSON together with the parsed ad break
 * list.
 */
package tv.norvator.htmlapp

import tv.zenmetor.smartlib.ad.AdBreakData

/**
 * Receives the ad events of a stream session as JSON, and the ad breaks with their JSON form.
 */
interface AdDataCallback {
    fun onDataReceived(json: String)

    fun onDataReceived(json: String, adBreaks: ArrayList<AdBreakData>)
}
