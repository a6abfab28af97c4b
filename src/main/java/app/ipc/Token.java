/*
 * Empty Record subtype that declares no fields or methods of its own.
 */
package app.ipc;

public final class Token extends Record
{
}
