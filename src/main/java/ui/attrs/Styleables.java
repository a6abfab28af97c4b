package ui.attrs;

/**
 * Attribute id arrays for styled attributes
 */
public abstract class Styleables {

    /**
     * Entries are read by position, so reordering changes which attribute each index reads.
     */
    public static final int[] pairAttrIds = {2130969308, 2130969800};

    /** CustomSeekBar's attributes (0: the segments' height). */
    public static final int[] CustomSeekBar = com.obteria.kplus.R.styleable.CustomSeekBar;

    public static final int[] groupAttrIds = {16842931, 2130969320, 2130969321, 2130969322, 2130969371, 2130969381, 2130969382};

}
