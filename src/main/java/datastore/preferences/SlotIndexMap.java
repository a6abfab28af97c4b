/*
 * Table sized from ValueEnum.slots(8) and filled once at class load; slots 0 to 7 get the values 1
 * to 8 in the fixed order below, and any later slots stay 0.
 */
package datastore.preferences;

import enums.ValueEnum;

public abstract class SlotIndexMap {

    public static final int[] indexMap = new int[ValueEnum.slots(8).length];
    static {
        indexMap[0] = 1;
        indexMap[1] = 2;
        indexMap[6] = 3;
        indexMap[2] = 4;
        indexMap[3] = 5;
        indexMap[4] = 6;
        indexMap[5] = 7;
        indexMap[7] = 8;
    }
}
