/*
 * Immutable record for one host: its IP, current and maximum session counts, a ratio, a string
 * account id and two further integer values. Every field is public and final and is set only by
 * the constructor; the getters return the fields unchanged, and toString lists them all for
 * logging.
 */
package tv.zenmetor.smartlib.network;

public class NanoCDNDescr {
    public final String mHostIP;
    public final int mNbSessions;
    public final int mMaxNbSessions;
    public final double mRatio;
    public final String mJsonAccountId;
    public final int mProfilePrefetched;
    public final int mMcastFrame;

    /**
     * Stores each argument as given; nothing checks that mNbSessions stays within mMaxNbSessions,
     * that the ratio matches them, or that either string is non-null.
     */
    public NanoCDNDescr(String hostIP, int nbSessions, int maxNbSessions, double ratio, String jsonAccountId, int profilePrefetched, int mcastFrame) {
        mHostIP = hostIP;
        mNbSessions = nbSessions;
        mMaxNbSessions = maxNbSessions;
        mRatio = ratio;
        mJsonAccountId = jsonAccountId;
        mProfilePrefetched = profilePrefetched;
        mMcastFrame = mcastFrame;
    }

    public String getHostIP() {
        return mHostIP;
    }

    public String getJsonAccountId() {
        return mJsonAccountId;
    }

    public int getMaxNbSessions() {
        return mMaxNbSessions;
    }

    public int getMcastFrame() {
        return mMcastFrame;
    }

    public int getNbSessions() {
        return mNbSessions;
    }

    public int getProfilePrefetched() {
        return mProfilePrefetched;
    }

    public double getRatio() {
        return mRatio;
    }

    /**
     * Prints every field, with the two strings in single quotes, so log lines show empty and null
     * strings apart.
     */
    @Override
    public String toString() {
        return "NanoCDNDescr{" +
                "mHostIP='" + mHostIP + '\'' +
                ", mNbSessions=" + mNbSessions +
                ", mMaxNbSessions=" + mMaxNbSessions +
                ", mRatio=" + mRatio +
                ", mJsonAccountId='" + mJsonAccountId + '\'' +
                ", mProfilePrefetched=" + mProfilePrefetched +
                ", mMcastFrame=" + mMcastFrame +
                '}';
    }
}
