package tv.zenmetor.smartlib.ad;

import com.hippo.quickjs.android.JSNumber;
import com.hippo.quickjs.android.JSObject;
import com.hippo.quickjs.android.JSString;

import java.util.Objects;

/**
 * An object holding the information linked to an ad: start position, duration, creative ID, ad ID,
 * skip position and ClickURL.
 */
public class AdData {
  /**
   * Immutable snapshot of one ad, filled from a JS ad object; every field is required, and a
   * missing or mistyped property fails the cast in the constructor.
   */
  public final int index;
  public final String creativeId;
  public final String adId;
  public final long startPosition;
  public final long skipPosition;
  public final long duration;
  public final String clickUrl;

  @Override
  public String toString() {
    return "AdData {\n"
        + "    index="
        + index
        + ", \n"
        + "    mCreativeId='"
        + creativeId
        + '\''
        + ", \n"
        + "    mAdId='"
        + adId
        + '\''
        + ", \n"
        + "    mStartPosition="
        + startPosition
        + ", \n"
        + "    mSkipPosition="
        + skipPosition
        + ", \n"
        + "    mDuration="
        + duration
        + ", \n"
        + "    mClickURL='"
        + clickUrl
        + '\''
        + "\n  }";
  }

  /**
   * Each property must exist with the expected JS type; numbers are read as int or long, so
   * fractional values are truncated by the JS number conversion.
   */
  public AdData(JSObject jsAd) {
    index = jsAd.getProperty("index").cast(JSNumber.class).getInt();
    creativeId = jsAd.getProperty("creativeId").cast(JSString.class).getString();
    adId = jsAd.getProperty("adId").cast(JSString.class).getString();
    startPosition = jsAd.getProperty("startPosition").cast(JSNumber.class).getLong();
    skipPosition = jsAd.getProperty("skipPosition").cast(JSNumber.class).getLong();
    duration = jsAd.getProperty("duration").cast(JSNumber.class).getLong();
    // The JS key is spelled "clickURL", unlike the Java field name.
    clickUrl = jsAd.getProperty("clickURL").cast(JSString.class).getString();
  }

  /**
   * Returns the ID of the ad.
   *
   * @return the ad ID of this ad.
   */
  public String getAdId() {
    return adId;
  }

  /**
   * The click URL of the creative.
   *
   * @return The URL of the clickable component of this ad
   */
  public String getClickURL() {
    return clickUrl;
  }

  /**
   * Returns the ID of the creative linked to the ad.
   *
   * @return the ID of the creative for this ad.
   */
  public String getCreativeId() {
    return creativeId;
  }

  /**
   * The duration of the ad.
   *
   * @return the duration of the ads.
   */
  public long getDuration() {
    return duration;
  }

  /**
   * The index of the ad inside the ad break
   *
   * @return the index of the ad
   */
  public int getIndex() {
    return index;
  }

  /**
   * The skip position of the ad.
   *
   * @return the skip position
   */
  public long getSkipPosition() {
    return skipPosition;
  }

  /**
   * The start position of the ad.
   *
   * @return the start position.
   */
  public long getStartPosition() {
    return startPosition;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null || getClass() != obj.getClass()) return false;
    AdData object = (AdData) obj;
    // Equality uses start position, creative ID and ad ID only; index, skip position, duration and
    // click URL are ignored, so equal ads may differ in those.
    return startPosition == object.startPosition
        && creativeId.equals(object.creativeId)
        && adId.equals(object.adId);
  }

  @Override
  public int hashCode() {
    // Hashes exactly the fields compared in equals.
    return Objects.hash(creativeId, adId, startPosition);
  }
}
