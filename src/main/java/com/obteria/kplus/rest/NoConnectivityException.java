/*
 * IOException handed to a callback's onFailure when a request is not sent because the device is
 * offline.
 */
package com.obteria.kplus.rest;

import java.io.IOException;

public class NoConnectivityException extends IOException {
    private static final long serialVersionUID = 4025387201215964048L;
}
