/*
 * Empty Record subtype; the dispatcher creates one per decoded list entry.
 */
package app.ipc;

public final class Item extends Record
{
}
