/*
 * Turns a list of ad breaks into one JSON event and hands it to the player page. onAdData writes
 * each break, with its ads, under "adBlocks". If a player controller is registered, it then posts
 * a task to that controller's activity UI thread. The task stores a copy of the breaks on the
 * controller and sends the JSON through the JavaScript bridge. With no controller, the JSON is
 * built and then dropped.
 */
package app.pelvotia;

import android.util.JsonWriter;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;

import bridge.JavaScriptBridge;
import kotlin.jvm.internal.Intrinsics;
import tv.zenmetor.smartlib.ad.AdBreakData;
import tv.zenmetor.smartlib.ad.AdData;
import tv.zenmetor.smartlib.ad.AdManager;

public final class AdDataJsonListener implements AdManager.AdDataListener
{

	@Override
	public final void onAdData(ArrayList adData) throws IOException
	{
		Intrinsics.checkNotNullParameter(adData, "adData");
		adData.toString();
		StringWriter stringWriter = new StringWriter();
		JsonWriter jsonWriter = new JsonWriter(stringWriter);
		jsonWriter.beginObject();
		jsonWriter.name("event").value("onAdData");
		jsonWriter.name("adBlocks");
		jsonWriter.beginArray();
		// An empty list still yields {"event":"onAdData","adBlocks":[]} and, with a controller
		// present, replaces its stored breaks with an empty list.
		for(AdBreakData adBreakData : (ArrayList<AdBreakData>) adData)
		{
			jsonWriter.beginObject();
			jsonWriter.name("id").value(adBreakData.getId());
			jsonWriter.name("startPosition").value(adBreakData.getStartPosition());
			jsonWriter.name("duration").value(adBreakData.getDuration());
			jsonWriter.name("ads").beginArray();
			Iterable ads = adBreakData.getAds();
			// A break whose ads are null is still written, with "ads":[], rather than skipped.
			if(ads != null)
			{
				for(AdData adData2 : (Iterable<AdData>) ads)
				{
					jsonWriter.beginObject();
					jsonWriter.name("creativeId").value(adData2.getCreativeId());
					jsonWriter.name("adId").value(adData2.getAdId());
					jsonWriter.name("startPosition").value(adData2.getStartPosition());
					jsonWriter.name("skipPosition").value(adData2.getSkipPosition());
					jsonWriter.name("duration").value(adData2.getDuration());
					jsonWriter.name("index").value(Integer.valueOf(adData2.getIndex()));
					jsonWriter.endObject();
				}
			}
			jsonWriter.endArray();
			jsonWriter.endObject();
		}
		jsonWriter.endArray();
		jsonWriter.endObject();
		// Closing throws IOException if any object or array was left open, so a mismatched
		// begin/end call shows up here.
		jsonWriter.close();
		String stringWriter2 = stringWriter.toString();
		Intrinsics.checkNotNullExpressionValue(stringWriter2, "stringWriter.toString()");
		WebViewBridge tvPlayer = SmartLibManager.instance;
		if(tvPlayer != null)
		{
			TvPlayerController tvPlayerController = (TvPlayerController) tvPlayer;
			// The player keeps the breaks (its position reports say when an ad plays) and the page
			// gets the JSON.
			Runnable uiTask = () -> {
				tvPlayerController.setAdBreaks(new ArrayList<AdBreakData>(adData));
				JavaScriptBridge.sendJSONToJavaSCript(tvPlayerController, stringWriter2);
			};
			tvPlayerController.activity.runOnUiThread(uiTask);
		}
	}
}
