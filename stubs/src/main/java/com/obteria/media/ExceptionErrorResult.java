// Part of the stand-in for the ActiveCloak DRM SDK's native core: the error codes and messages of
// ActiveCloakException (kept beside ActiveCloakCore, which throws them).
package com.obteria.media;

public enum ExceptionErrorResult {
    AGENT_INIT_FAILED(4101, "The agent could not be initialized"),
    APPLICATION_MANAGER_INIT_FAILED(4102, "The application manager could not be initialized"),
    VERSION_NOT_MATCHED(4103, "The jar and native versions do not match"),
    VERSION_STRING_NOT_FOUND(4104, "The version string was not found"),
    INVALID_PROPERTY_TYPE(4105, "Invalid property type"),
    INVALID_URL(4106, "Invalid url"),
    OPL_DISPLAY_ERROR_FOR_ENABLE_OPL_FAILED(4107, "Output protection could not be enabled"),
    OPL_DISPLAY_ERROR_FOR_NO_ACTIVITY_BE_ASSOCIATED(4108, "No activity is associated with the agent"),
    OPL_DISPLAY_ERROR_FOR_NO_OUTPUT_RESTRICTION(4109, "No output restriction is available"),
    OPL_DISPLAY_ERROR_FOR_DISPLAYMANAGER_NOT_EXIST(4110, "The display manager does not exist"),
    DOWNLOAD_ERROR_FOR_DOWNLOAD_QUEUE_SIZE_IS_ZERO(4111, "The download queue size is zero"),
    DOWNLOAD_ERROR_FOR_CONTENT_ALREADY_IN_DOWNLOAD_QUEUE(4112, "The content is already in the download queue"),
    DOWNLOAD_ERROR_FOR_DOWNLOAD_QUEUE_MAX_SIZE_REACHED(4113, "The download queue is full"),
    DOWNLOAD_ERROR_FOR_LOW_RAM_MEMORY(4114, "Not enough memory to download");

    private final int resultCode;
    private final String message;

    ExceptionErrorResult(int resultCode, String message) {
        this.resultCode = resultCode;
        this.message = message;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getMessage() {
        return message;
    }
}
