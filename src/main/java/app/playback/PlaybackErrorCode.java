package app.playback;

/**
 * Each constant carries a name string, an error code, a category and a sub-code; several constants
 * share the same triple, so the triple alone cannot identify the constant.
 */
public enum PlaybackErrorCode {
    ERROR_CODE_AUDIO_TRACK_INIT_FAILED("ERROR_CODE_AUDIO_TRACK_INIT_FAILED", 801, 1, 1),
    ERROR_CODE_AUDIO_TRACK_WRITE_FAILED("ERROR_CODE_AUDIO_TRACK_WRITE_FAILED", 801, 1, 1),
    ERROR_CODE_DECODER_INIT_FAILED("ERROR_CODE_DECODER_INIT_FAILED", 810, 1, 1),
    ERROR_CODE_DECODER_QUERY_FAILED("ERROR_CODE_DECODER_QUERY_FAILED", 810, 1, 1),
    ERROR_CODE_DECODING_FAILED("ERROR_CODE_DECODING_FAILED", 810, 1, 1),
    ERROR_CODE_DECODING_FORMAT_EXCEEDS_CAPABILITIES("ERROR_CODE_DECODING_FORMAT_EXCEEDS_CAPABILITIES", 813, 1, 2),
    ERROR_CODE_DECODING_FORMAT_UNSUPPORTED("ERROR_CODE_DECODING_FORMAT_UNSUPPORTED", 813, 1, 2),
    ERROR_CODE_DRM_CONTENT_ERROR("ERROR_CODE_DRM_CONTENT_ERROR", 829, 2, 3),
    ERROR_CODE_DRM_DEVICE_REVOKED("ERROR_CODE_DRM_DEVICE_REVOKED", 829, 2, 3),
    ERROR_CODE_DRM_DISALLOWED_OPERATION("ERROR_CODE_DRM_DISALLOWED_OPERATION", 822, 2, 4),
    ERROR_CODE_DRM_LICENSE_ACQUISITION_FAILED("ERROR_CODE_DRM_LICENSE_ACQUISITION_FAILED", 821, 2, 5),
    ERROR_CODE_DRM_LICENSE_EXPIRED("ERROR_CODE_DRM_LICENSE_EXPIRED", 829, 2, 3),
    ERROR_CODE_DRM_PROVISIONING_FAILED("ERROR_CODE_DRM_PROVISIONING_FAILED", 829, 2, 3),
    ERROR_CODE_DRM_SCHEME_UNSUPPORTED("ERROR_CODE_DRM_SCHEME_UNSUPPORTED", 829, 2, 3),
    ERROR_CODE_DRM_SYSTEM_ERROR("ERROR_CODE_DRM_SYSTEM_ERROR", 829, 2, 3),
    ERROR_CODE_DRM_UNSPECIFIED("ERROR_CODE_DRM_UNSPECIFIED", 829, 2, 3),
    /**
     * Uses the one-argument constructor, so it gets errorCode 999, category 4 and subErrorCode 0.
     */
    ERROR_CODE_FAILED_RUNTIME_CHECK("ERROR_CODE_FAILED_RUNTIME_CHECK"),
    ERROR_CODE_IO_BAD_HTTP_STATUS("ERROR_CODE_IO_BAD_HTTP_STATUS", 800, 3, 6),
    ERROR_CODE_IO_CLEARTEXT_NOT_PERMITTED("ERROR_CODE_IO_CLEARTEXT_NOT_PERMITTED", 809, 3, 7),
    ERROR_CODE_IO_FILE_NOT_FOUND("ERROR_CODE_IO_FILE_NOT_FOUND", 800, 3, 6),
    ERROR_CODE_IO_INVALID_HTTP_CONTENT_TYPE("ERROR_CODE_IO_INVALID_HTTP_CONTENT_TYPE", 809, 3, 7),
    ERROR_CODE_IO_NETWORK_CONNECTION_FAILED("ERROR_CODE_IO_NETWORK_CONNECTION_FAILED", 809, 3, 7),
    ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT("ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT", 801, 3, 8),
    /**
     * These three IO constants share 999 with the one-argument default but keep category 3, which
     * still separates them from it.
     */
    ERROR_CODE_IO_NO_PERMISSION("ERROR_CODE_IO_NO_PERMISSION", 999, 3, 7),
    ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE("ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE", 999, 3, 7),
    ERROR_CODE_IO_UNSPECIFIED("ERROR_CODE_IO_UNSPECIFIED", 999, 3, 7),
    ERROR_CODE_PARSING_CONTAINER_MALFORMED("ERROR_CODE_PARSING_CONTAINER_MALFORMED", 811, 1, 9),
    ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED("ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED", 811, 1, 9),
    ERROR_CODE_PARSING_MANIFEST_MALFORMED("ERROR_CODE_PARSING_MANIFEST_MALFORMED", 811, 1, 9),
    ERROR_CODE_PARSING_MANIFEST_UNSUPPORTED("ERROR_CODE_PARSING_MANIFEST_UNSUPPORTED", 811, 1, 9),
    ERROR_CODE_REMOTE_ERROR("ERROR_CODE_REMOTE_ERROR", 819, 1, 10),
    ERROR_CODE_TIMEOUT("ERROR_CODE_TIMEOUT", 801, 3, 8),
    /**
     * Must stay last: the semicolon ends the constant list, and any new constant goes before it.
     */
    ERROR_CODE_UNSPECIFIED("ERROR_CODE_UNSPECIFIED");

    /**
     * Holds the same text as the constant's own name; renaming a constant does not update this
     * string.
     */
    public final String codeName;
    public final int errorCode;
    public final int category;
    public final int subErrorCode;

    /**
     * Default for constants with no explicit mapping: 999, category 4, sub-code 0.
     */
    PlaybackErrorCode(String codeName) {
        this(codeName, 999, 4, 0);
    }

    PlaybackErrorCode(String codeName, int errorCode, int category, int subErrorCode) {
        this.codeName = codeName;
        this.errorCode = errorCode;
        this.category = category;
        this.subErrorCode = subErrorCode;
    }

    /** Name of an error category, as the page shows it. */
    public static String categoryName(int category) {
        switch (category) {
            case 1: return "media error";
            case 2: return "encrypted media error";
            case 3: return "network error";
            default: return "unknown error";
        }
    }

    /** Description of how a sub-error code was mapped. */
    public static String mappingDescription(int subErrorCode) {
        switch (subErrorCode) {
            case 1: return "decoder or audio output failed";
            case 2: return "format not supported by the decoder";
            case 3: return "DRM error";
            case 4: return "DRM operation not allowed";
            case 5: return "DRM license acquisition failed";
            case 6: return "bad HTTP status or missing file";
            case 7: return "network or content error";
            case 8: return "network timeout";
            case 9: return "malformed or unsupported container or manifest";
            case 10: return "remote error";
            default: return "unmapped error";
        }
    }
}
