/*
 * Empty class with no members; an instance carries nothing but its type.
 */
package com.obteria.kplus.otto.vod;

public class VODBaseResponse {
}
