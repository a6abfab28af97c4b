/*
 * Empty Record subtype with no fields or behavior of its own.
 */
package app.ipc;

public final class Marker extends Record
{
}
