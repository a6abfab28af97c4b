/*
 * Immutable record of one media source: a label, its media type and its URI.
 */
package app.pelvotia;

import android.net.Uri;

import okhttp3.MediaType;

public final class MediaSourceItem
{

	public final Uri uri;

	public final MediaType format;

	public final String label;


	public MediaSourceItem(String str, MediaType _format, Uri _uri)
	{
		this.label = str;
		this.format = _format;
		this.uri = _uri;
	}
}
