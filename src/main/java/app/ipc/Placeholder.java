/*
 * Empty Record subtype, declared with no members.
 */
package app.ipc;

public final class Placeholder extends Record
{
}
