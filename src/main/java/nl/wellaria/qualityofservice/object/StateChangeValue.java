/*
 * Carries the three values of a quality-of-service state change, each starting at -1 so a reader
 * can tell which were never filled in; the getters return them unchanged.
 */
package nl.wellaria.qualityofservice.object;

/**
 * One state change of a quality-of-service report; -1 in br, ps and aob means "not set".
 */
public class StateChangeValue {
    private long br = -1L;
    private int ps = -1;
    private long aob = -1L;

    public long getBr() {
        return br;
    }

    public int getPs() {
        return ps;
    }

    public long getAob() {
        return aob;
    }
}
