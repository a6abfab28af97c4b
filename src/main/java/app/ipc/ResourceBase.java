/*
 * Abstract, empty Record subtype for resource types to extend.
 */
package app.ipc;

public abstract class ResourceBase extends Record {
}
