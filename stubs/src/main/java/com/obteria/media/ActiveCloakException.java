// Part of the stand-in for the ActiveCloak DRM SDK's native core: the error its calls throw
// (kept beside ActiveCloakCore, whose methods declare it).
package com.obteria.media;

public class ActiveCloakException extends Exception {

    private final int result;

    public ActiveCloakException(int result, String message) {
        super(message);
        this.result = result;
    }

    public ActiveCloakException(String message) {
        this(0, message);
    }

    public ActiveCloakException(int result) {
        this(result, "ActiveCloak error " + result);
    }

    public int getResult() {
        return result;
    }
}
