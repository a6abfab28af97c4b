package com.obteria.kplus.model.api.get.passcode;

/**
 * A message object of a passcode answer (registrationMessage / lockMessage); the app reads none
 * of its fields.
 */
public class Message {
}
