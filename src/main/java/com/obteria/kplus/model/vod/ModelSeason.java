/*
 * Adds nothing to ModelContent; it is used as the type of seasons and video groups.
 */
package com.obteria.kplus.model.vod;

public class ModelSeason extends ModelContent {
}
