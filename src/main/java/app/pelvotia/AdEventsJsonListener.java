/*
 * Forwards ad playback events to the web page as small JSON objects, each tagged with an "event"
 * name. Each handler that reports writes its fields into a fresh StringWriter and closes that
 * writer through CloseableKt.closeFinally, on success or before a failure is rethrown. It then
 * calls the JavaScript bridge directly, without posting to the UI thread itself, if a player
 * instance is registered; otherwise the event is dropped. onAdEnd reports nothing at all.
 */
package app.pelvotia;

import android.util.JsonWriter;

import java.io.IOException;
import java.io.StringWriter;

import bridge.JavaScriptBridge;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import tv.zenmetor.smartlib.ad.AdBreakData;
import tv.zenmetor.smartlib.ad.AdData;
import tv.zenmetor.smartlib.ad.AdManager;

public final class AdEventsJsonListener implements AdManager.AdEventsListener
{

	/**
	 * Reports one ad starting inside its break: break and ad start positions and durations, the
	 * click URL, the ad's own getIndex value as sequenceNumber, and the size of the break's ad
	 * list as totalNumber. For example, a break of three ads gives totalNumber 3 whichever ad
	 * starts.
	 */
	@Override
	public final void onAdBegin(AdData adData, AdBreakData adBreakData) throws IOException
	{
		Intrinsics.checkNotNullParameter(adData, "adData");
		Intrinsics.checkNotNullParameter(adBreakData, "adBreakData");
		adData.toString();
		adData.toString();
		adData.toString();
		adData.toString();
		adBreakData.toString();
		StringWriter stringWriter = new StringWriter();
		String stringWriter2;
		try
		{

			JsonWriter adDataJsonWriterFactory = new JsonWriter(stringWriter);
			adDataJsonWriterFactory.beginObject();
			adDataJsonWriterFactory.name("adBreakStartPosition");
			adDataJsonWriterFactory.value(adBreakData.getStartPosition());
			adDataJsonWriterFactory.name("adStartPosition");
			adDataJsonWriterFactory.value(adData.getStartPosition());
			adDataJsonWriterFactory.name("adDuration");
			adDataJsonWriterFactory.value(adData.getDuration());
			adDataJsonWriterFactory.name("adBreakDuration");
			adDataJsonWriterFactory.value(adBreakData.getDuration());
			adDataJsonWriterFactory.name("clickUrl");
			adDataJsonWriterFactory.value(adData.getClickURL());
			adDataJsonWriterFactory.name("sequenceNumber");
			adDataJsonWriterFactory.value(Integer.valueOf(adData.getIndex()));
			adDataJsonWriterFactory.name("totalNumber");
			adDataJsonWriterFactory.value(Integer.valueOf(adBreakData.getAds().size()));
			adDataJsonWriterFactory.name("event");
			adDataJsonWriterFactory.value("onAdBegin");
			adDataJsonWriterFactory.endObject();
			stringWriter2 = stringWriter.toString();
		}
		catch(Throwable _throw)
		{
			try
			{
				throw _throw;
			}
			finally
			{
				CloseableKt.closeFinally(stringWriter, _throw);
			}
		}
		// Reached only on success; closing a StringWriter has no effect on the text already taken
		// by toString.
		CloseableKt.closeFinally(stringWriter, null);
		Intrinsics.checkNotNullExpressionValue(stringWriter2, "StringWriter().use {\n   \u2026tring()\n                }");
		WebViewBridge tvPlayer = SmartLibManager.instance;
		if(tvPlayer == null)
		{
			return;
		}
		JavaScriptBridge.sendJSONToJavaSCript(tvPlayer, stringWriter2);
	}

	/**
	 * Reports a break starting with its id, its start position as position, its duration, the
	 * getAdCount value as totalNumber, and each ad's creative id, ad id, start, skip position and
	 * duration. Unlike onAdData, the ads here carry no index.
	 */
	@Override
	public final void onAdBreakBegin(AdBreakData adBreakData) throws IOException
	{
		Intrinsics.checkNotNullParameter(adBreakData, "adBreakData");
		adBreakData.toString();
		adBreakData.toString();
		adBreakData.toString();
		StringWriter stringWriter = new StringWriter();
		String stringWriter2;
		try
		{
			JsonWriter adDataJsonWriterFactory = new JsonWriter(stringWriter);
			adDataJsonWriterFactory.beginObject();
			adDataJsonWriterFactory.name("id");
			adDataJsonWriterFactory.value(adBreakData.getId());
			adDataJsonWriterFactory.name("position");
			adDataJsonWriterFactory.value(adBreakData.getStartPosition());
			adDataJsonWriterFactory.name("duration");
			adDataJsonWriterFactory.value(adBreakData.getDuration());
			adDataJsonWriterFactory.name("totalNumber");
			adDataJsonWriterFactory.value(Integer.valueOf(adBreakData.getAdCount()));
			adDataJsonWriterFactory.name("ads").beginArray();
			Iterable ads = adBreakData.getAds();
			// A null ad list is written as an empty array, while totalNumber still comes from
			// getAdCount, so the two need not agree.
			if(ads != null)
			{
				for(AdData adData : (Iterable<AdData>) ads)
				{
					adDataJsonWriterFactory.beginObject();
					adDataJsonWriterFactory.name("creativeId").value(adData.getCreativeId());
					adDataJsonWriterFactory.name("adId").value(adData.getAdId());
					adDataJsonWriterFactory.name("startPosition").value(adData.getStartPosition());
					adDataJsonWriterFactory.name("skipPosition").value(adData.getSkipPosition());
					adDataJsonWriterFactory.name("duration").value(adData.getDuration());
					adDataJsonWriterFactory.endObject();
				}
			}
			adDataJsonWriterFactory.endArray();
			// "event" is written last here, as in every other reporting handler of this class.
			adDataJsonWriterFactory.name("event");
			adDataJsonWriterFactory.value("onAdBreakBegin");
			adDataJsonWriterFactory.endObject();
			stringWriter2 = stringWriter.toString();
		}
		catch(Throwable _throw)
		{
			try
			{
				throw _throw;
			}
			finally
			{
				CloseableKt.closeFinally(stringWriter, _throw);
			}
		}
		CloseableKt.closeFinally(stringWriter, null);
		Intrinsics.checkNotNullExpressionValue(stringWriter2, "StringWriter().use {\n   \u2026tring()\n                }");
		WebViewBridge tvPlayer = SmartLibManager.instance;
		if(tvPlayer == null)
		{
			return;
		}
		JavaScriptBridge.sendJSONToJavaSCript(tvPlayer, stringWriter2);
	}

	/**
	 * Sends only {"event":"onAdBreakEnd"}; the break passed in is checked for null but none of its
	 * fields are written.
	 */
	@Override
	public final void onAdBreakEnd(AdBreakData adBreakData) throws IOException
	{
		Intrinsics.checkNotNullParameter(adBreakData, "adBreakData");
		StringWriter stringWriter = new StringWriter();
		String stringWriter2;
		try
		{
			JsonWriter adDataJsonWriterFactory = new JsonWriter(stringWriter);
			adDataJsonWriterFactory.beginObject();
			adDataJsonWriterFactory.name("event");
			adDataJsonWriterFactory.value("onAdBreakEnd");
			adDataJsonWriterFactory.endObject();
			stringWriter2 = stringWriter.toString();
		}
		catch(Throwable _throw)
		{
			try
			{
				throw _throw;
			}
			finally
			{
				CloseableKt.closeFinally(stringWriter, _throw);
			}
		}
		CloseableKt.closeFinally(stringWriter, null);
		Intrinsics.checkNotNullExpressionValue(stringWriter2, "StringWriter().use {\n   \u2026tring()\n                }");
		WebViewBridge tvPlayer = SmartLibManager.instance;
		if(tvPlayer == null)
		{
			return;
		}
		JavaScriptBridge.sendJSONToJavaSCript(tvPlayer, stringWriter2);
	}

	/**
	 * Only the null checks run; a single ad ending sends nothing to the page.
	 */
	@Override
	public final void onAdEnd(AdData adData, AdBreakData adBreakData)
	{
		Intrinsics.checkNotNullParameter(adData, "adData");
		Intrinsics.checkNotNullParameter(adBreakData, "adBreakData");
	}

	/**
	 * Writes the three long arguments unchanged and in order as adSkippablePosition, adEndPosition
	 * and adBreakEndPosition; the ad and break are only null-checked. For 5000, 30000 and 60000
	 * the page gets
	 * {"adSkippablePosition":5000,"adEndPosition":30000,"adBreakEndPosition":60000,"event":"onAdSkippable"}.
	 */
	@Override
	public final void onAdSkippable(AdData adData, AdBreakData adBreakData, long j, long j2, long j3) throws IOException
	{
		Intrinsics.checkNotNullParameter(adData, "adData");
		Intrinsics.checkNotNullParameter(adBreakData, "adBreakData");
		StringWriter stringWriter = new StringWriter();
		String stringWriter2;
		try
		{
			JsonWriter adDataJsonWriterFactory = new JsonWriter(stringWriter);
			adDataJsonWriterFactory.beginObject();
			adDataJsonWriterFactory.name("adSkippablePosition");
			adDataJsonWriterFactory.value(j);
			adDataJsonWriterFactory.name("adEndPosition");
			adDataJsonWriterFactory.value(j2);
			adDataJsonWriterFactory.name("adBreakEndPosition");
			adDataJsonWriterFactory.value(j3);
			adDataJsonWriterFactory.name("event");
			adDataJsonWriterFactory.value("onAdSkippable");
			adDataJsonWriterFactory.endObject();
			stringWriter2 = stringWriter.toString();
		}
		catch(Throwable _throw)
		{
			try
			{
				throw _throw;
			}
			finally
			{
				CloseableKt.closeFinally(stringWriter, _throw);
			}
		}
		CloseableKt.closeFinally(stringWriter, null);
		Intrinsics.checkNotNullExpressionValue(stringWriter2, "StringWriter().use {\n   \u2026tring()\n                }");
		WebViewBridge tvPlayer = SmartLibManager.instance;
		if(tvPlayer == null)
		{
			return;
		}
		JavaScriptBridge.sendJSONToJavaSCript(tvPlayer, stringWriter2);
	}
}
