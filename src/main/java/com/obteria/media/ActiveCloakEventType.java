/*
 * Maps the integer codes the core reports to named events, one constant per code from 0 to 39.
 * fromValue performs the reverse lookup, and any unknown code becomes INTERNAL_ERROR rather than
 * null or an exception.
 */
package com.obteria.media;

/**
 * The events the agent and the player report to their ActiveCloakEventListener.
 */
public enum ActiveCloakEventType {
    AGENT_INITIALIZED(0),
    PLAYBACK_STARTED(1),
    PLAYBACK_STOPPED(2),
    PLAYBACK_COMPLETED(3),
    PLAYBACK_ERROR(4),
    BUFFERING_START(5),
    BUFFERING_END(6),
    BITRATE_CHANGED(7),
    DURATION_CHANGED(8),
    POSITION_CHANGED(9),
    MULTIPLE_AUDIO_STREAMS(10),
    MULTIPLE_SUBTITLE_STREAMS(11),
    TIMED_METADATA_UPDATED(12),
    EXTERNAL_DISPLAY_RESTRICTION_ENFORCED(13),
    EXTERNAL_DISPLAY_RESTRICTION_CHANGED(14),
    EXTERNAL_DISPLAY_RESTRICTION_FAILURE(15),
    MANIFEST_PARSE_FAILED_ERROR(16),
    MANIFEST_VERSION_UNSUPPORTED_ERROR(17),
    MANIFEST_INVALID(18),
    MANIFEST_HTTP_INVALID_REQUEST_ERROR(19),
    SEGMENT_UNAVAILABLE(20),
    READ_FAILED_ERROR(21),
    ROOT_DETECTED(22),
    ABUSE_DETECTED(23),
    INTERNAL_ERROR(24),
    LICENSE_UPDATE_FAILED(25),
    SECURECLOCK_UPDATED(26),
    SECURECLOCK_UPDATE_FAILED(27),
    SKE_ENTITLEMENT_ERROR(28),
    DRM_BIND_FAILED(29),
    DRM_COMMON_INIT_FAILED(30),
    DRM_DECRYPT_FAILED(31),
    DRM_EXPIRED_LICENSE(32),
    DRM_GENERATE_CHALLENGE_FAILED(33),
    DRM_GENERATE_LICENSE_ACK_FAILED(34),
    DRM_INIT_ERROR(35),
    DRM_INVALID_LICENSE(36),
    DRM_LICENSE_NOT_FOUND(37),
    DRM_PROCESS_LICENSE_RESPONSE_FAILED(38),
    DRM_RIGHTS_NOT_AVAILABLE(39);

    /**
     * Each constant has a unique code, so the first match in fromValue is the only match.
     */
    private final int value;

    ActiveCloakEventType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The event with the core's code, or INTERNAL_ERROR for an unknown code. */
    public static ActiveCloakEventType fromValue(int value) {
        // Linear scan over all constants. For example, code 7 returns BITRATE_CHANGED, while 40 or
        // -1 matches nothing and falls through.
        for (ActiveCloakEventType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        // Unknown codes are reported as an internal error instead of throwing, so a listener
        // always receives a non-null type.
        return INTERNAL_ERROR;
    }
}
