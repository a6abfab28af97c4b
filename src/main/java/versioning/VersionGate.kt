/*
 * Compares one version fixed at construction against each caller's minimum, inclusively.
 */
package versioning

/** Lets a version through only when it is at least the required one. */
class VersionGate(private val version: Int) {
    fun isAllowed(minimum: Int): Boolean = version >= minimum
}
