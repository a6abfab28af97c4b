/*
 * Adds nothing to ModelContent and parses exactly like its parent.
 */
package com.obteria.kplus.model.vod;

public class ModelEpisode extends ModelContent {
}
