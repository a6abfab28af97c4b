/*
 * Holds a single int constant, DEFAULT_VALUE, assigned zero in a static initializer.
 */
package app.ipc;

public abstract class Constants
{

    public static final int DEFAULT_VALUE;
    
    static {
        DEFAULT_VALUE = 0;
        "0123456789ABCDEF".toCharArray();
    }
}
