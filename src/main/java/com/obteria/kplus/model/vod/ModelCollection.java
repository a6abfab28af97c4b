/*
 * Adds nothing to ModelContent; it differs from its parent only in type.
 */
package com.obteria.kplus.model.vod;

public class ModelCollection extends ModelContent {
}
