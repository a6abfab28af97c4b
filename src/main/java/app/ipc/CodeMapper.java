/*
 * Static-only utility: map returns a code from 0 to 3 unchanged and throws a plain Exception for
 * any other value, such as -1 or 4.
 */
package app.ipc;

/**
 * Checks a status code read from a reply against the codes the service sends (0 to 3).
 */
public final class CodeMapper {
    private CodeMapper() {}

    public static int map(int code) throws Exception {
        if (code < 0 || code > 3) {
            throw new Exception("Unsupported enum value:" + code);
        }
        return code;
    }
}
