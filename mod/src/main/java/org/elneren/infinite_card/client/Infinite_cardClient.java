/*
 * Client entrypoint that runs each client registration in turn. The language detector runs last;
 * during that call it adds its JOIN hook and may start a background country lookup.
 */
package org.elneren.infinite_card.client;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.elneren.infinite_card.client.codex.MobCodexClient;
import org.elneren.infinite_card.client.guide.GuideBookClient;
import org.elneren.infinite_card.client.inspect.CardInspectClient;

@Environment(EnvType.CLIENT)
public class Infinite_cardClient implements ClientModInitializer {

	@Override
	public void onInitializeClient() {
		MobCodexClient.register();
		GuideBookClient.register();
		CardInspectClient.register();
		InfiniteCardRunClient.registerNetworking();
		ClientLanguageAutoDetector.initialize();
	}
}
