package tv.zenmetor.smartlib.ad;

import com.hippo.quickjs.android.JSArray;
import com.hippo.quickjs.android.JSNumber;
import com.hippo.quickjs.android.JSObject;
import com.hippo.quickjs.android.JSString;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Immutable snapshot of one ad break, read eagerly from a JS ad-break object so it stays usable
 * after the JS value is gone.
 */
public class AdBreakData {
  public final ArrayList mAds;
  public final int mAdCount;
  public final String mId;
  public final long mDuration;
  public final long mStartPosition;

  public AdBreakData(JSObject jsAdBreak) {
    // Each ad is converted in array order, so the list order matches the JS array; an empty array
    // gives an empty list.
    JSArray jsAdsArray = jsAdBreak.getProperty("ads").cast(JSArray.class);
    ArrayList adsList = new ArrayList();
    for (int i = 0; i < jsAdsArray.getLength(); i++) {
      final JSObject jsAdData = jsAdsArray.getProperty(i).cast(JSObject.class);
      final AdData ad = new AdData(jsAdData);
      adsList.add(ad);
    }
    mId = jsAdBreak.getProperty("id").cast(JSString.class).getString();
    mStartPosition = jsAdBreak.getProperty("startPosition").cast(JSNumber.class).getLong();
    mDuration = jsAdBreak.getProperty("duration").cast(JSNumber.class).getLong();
    mAds = adsList;
    // The ad count is read from its own property, not taken from the list size, so the two can
    // differ.
    mAdCount = jsAdBreak.getProperty("adCount").cast(JSNumber.class).getInt();
  }

  /**
   * Returns the ad count of this break.
   *
   * @return The ad count of this break
   */
  public int getAdCount() {
    return mAdCount;
  }

  /**
   * Returns the list of the ads in this ad break, with their corresponding attributes such as the
   * ad ID, the creative ID, or the skip position.
   *
   * @return the list of ads in this break.
   */
  public ArrayList<AdData> getAds() {
    return mAds;
  }

  /**
   * The duration of the ad break.
   *
   * @return Duration of the ad break.
   */
  public long getDuration() {
    return mDuration;
  }

  /**
   * The ID of the ad break.
   *
   * @return the ID of the ad break.
   */
  public String getId() {
    return mId;
  }

  /**
   * The start position of the ad break.
   *
   * @return the start position of the ad break
   */
  public long getStartPosition() {
    return mStartPosition;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null || getClass() != obj.getClass()) return false;
    AdBreakData object = (AdBreakData) obj;
    // Identity is the break ID plus start position only; two snapshots of one break taken at
    // different moments compare equal even if duration or ads differ.
    return mStartPosition == object.mStartPosition && mId.equals(object.mId);
  }

  @Override
  public int hashCode() {
    // Hashes the same two fields that equals compares, keeping the equals and hashCode contract.
    return Objects.hash(mId, mStartPosition);
  }

  @Override
  public String toString() {
    return "AdBreakData {\n"
        + "  mId=\'"
        + mId
        + '\''
        + ",\n  mStartPosition="
        + mStartPosition
        + ",\n"
        + "  mDuration="
        + mDuration
        + ",\n  adCount="
        + mAdCount
        + ",\n  mAds="
        + mAds
        + "\n"
        + '}';
  }
}
