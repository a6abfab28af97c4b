// Stand-in for the set-top box's live-TV input provider (content://ro.orange.tvlivecherry.channels),
// which only the box has: the same in-memory rows as the TV provider stand-in, holding the DVB channels
// that the box's tuner service would list.
package ro.orange.tvlivecherry;

import com.android.providers.tv.TvProvider;

public class ChannelsProvider extends TvProvider {
}
