/*
 * Bundles a player's world key, position, yaw, pitch and class_1934 value as one immutable record.
 */
package org.elneren.infinite_card.siege;

import net.minecraft.class_1934;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_5321;

record SiegePlayerReturn(class_5321<class_1937> worldKey, class_243 position, float yaw, float pitch, class_1934 gameMode) {
}
