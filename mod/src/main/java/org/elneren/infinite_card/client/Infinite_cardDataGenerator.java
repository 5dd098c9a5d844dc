/*
 * Despite its name, this implements ModInitializer, and onInitialize only calls
 * ModItems.register(). MODID holds the mod id string.
 */
package org.elneren.infinite_card.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.api.ModInitializer;

import org.elneren.infinite_card.ModItems;

@Environment(EnvType.CLIENT)
public class Infinite_cardDataGenerator implements ModInitializer {
	public static final String MODID = "infinite_card";

	@Override
	public void onInitialize() {
		// 注册物品

		ModItems.register();
	}
}
