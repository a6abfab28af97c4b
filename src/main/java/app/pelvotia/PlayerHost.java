package app.pelvotia;

/**
 * What a player bridge drives: a player controller of the host screen.
 */
public interface PlayerHost {
}
