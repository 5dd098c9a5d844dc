/*
 * Picks the client language once from a country lookup and sends it to the server on join. A JSON
 * config file records whether detection has run and whether its result was applied. The background
 * detection and the join handler share two volatile fields, which are set off-thread and read on
 * the client thread. After a successful send, applyIfReady saves applied=true, so later launches
 * skip both detection and sending.
 */
package org.elneren.infinite_card.client;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2540;
import net.minecraft.class_310;

import org.elneren.infinite_card.lang.InfiniteCardLanguage;
import org.elneren.infinite_card.network.InfiniteCardNetworking;

@Environment(EnvType.CLIENT)
public final class ClientLanguageAutoDetector {
	// The system property points the lookup elsewhere (e.g. at this machine); the default is the
	// public service.
	private static final URI COUNTRY_ENDPOINT = URI.create(System.getProperty("infinite_card.countryEndpoint", "https://api.country.is/"));
	private static final Path CONFIG_PATH = FabricLoader.getInstance().getConfigDir()
		.resolve("infinite_card")
		.resolve("client_language.json");
	private static final HttpClient HTTP_CLIENT = HttpClient.newBuilder()
		.connectTimeout(Duration.ofSeconds(3))
		.build();

	/**
	 * Written by the async task and read on the client thread, hence volatile. It stays set after
	 * sending; only autoApplyPending is cleared.
	 */
	private static volatile InfiniteCardLanguage pendingLanguage;
	private static volatile boolean autoApplyPending;

	private ClientLanguageAutoDetector() {
	}

	public static void initialize() {
		ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> applyIfReady(client));
		Preference preference = load();
		// Three cases: detected but not applied re-arms the saved language; detected and applied
		// does nothing; not detected starts a lookup.
		if (preference.detected() && !preference.applied()) {
			pendingLanguage = preference.language();
			autoApplyPending = true;
			return;
		}
		if (preference.detected()) return;
		// The lookup runs on the common pool, and thenAccept runs there too. That is why the send
		// is moved to the client thread with execute.
		CompletableFuture
			.supplyAsync(ClientLanguageAutoDetector::detectLanguage)
			.thenAccept(language -> {
				pendingLanguage = language;
				autoApplyPending = true;
				// The result is saved as detected but not applied, so a crash before joining still
				// re-arms it on the next launch.
				save(new Preference(true, false, language));
				class_310 client = class_310.method_1551();
				client.execute(() -> applyIfReady(client));
			});
	}

	private static InfiniteCardLanguage detectLanguage() {
		try {
			HttpRequest request = HttpRequest.newBuilder(COUNTRY_ENDPOINT)
				.timeout(Duration.ofSeconds(4))
				.header("Accept", "application/json")
				.GET()
				.build();
			HttpResponse<String> response = HTTP_CLIENT.send(request, HttpResponse.BodyHandlers.ofString());
			// Only a 200 response whose country is "CN" (case-insensitive) gives ZH_CN. Any other
			// status, country, timeout or parse error falls through to EN_US.
			if (response.statusCode() == 200) {
				JsonObject body = JsonParser.parseString(response.body()).getAsJsonObject();
				if (body.has("country") && "CN".equalsIgnoreCase(body.get("country").getAsString())) {
					return InfiniteCardLanguage.ZH_CN;
				}
			}
		} catch (IOException | InterruptedException | RuntimeException exception) {
			// The interrupt flag is set again so the pool thread can still see it.
			if (exception instanceof InterruptedException) Thread.currentThread().interrupt();
			// 检测失败时默认使用英语。
		}
		return InfiniteCardLanguage.EN_US;
	}

	private static void applyIfReady(class_310 client) {
		if (!autoApplyPending || pendingLanguage == null || client.field_1724 == null) return;
		// If the server cannot receive this channel, it returns without clearing the flag, so the
		// next JOIN tries again.
		if (!ClientPlayNetworking.canSend(InfiniteCardNetworking.LANGUAGE_SET)) return;
		class_2540 buf = PacketByteBufs.create();
		buf.method_10814(pendingLanguage.code());
		ClientPlayNetworking.send(InfiniteCardNetworking.LANGUAGE_SET, buf);
		autoApplyPending = false;
		save(new Preference(true, true, pendingLanguage));
	}

	/**
	 * A missing or malformed file returns unset, which starts a new detection. An unknown language
	 * code falls back to EN_US.
	 */
	private static Preference load() {
		try {
			if (!Files.isRegularFile(CONFIG_PATH)) return Preference.unset();
			JsonObject root = JsonParser.parseString(Files.readString(CONFIG_PATH, StandardCharsets.UTF_8)).getAsJsonObject();
			boolean detected = root.has("detected") && root.get("detected").getAsBoolean();
			boolean applied = root.has("applied") && root.get("applied").getAsBoolean();
			InfiniteCardLanguage language = root.has("language")
				? InfiniteCardLanguage.byCode(root.get("language").getAsString()).orElse(InfiniteCardLanguage.EN_US)
				: InfiniteCardLanguage.EN_US;
			return new Preference(detected, applied, language);
		} catch (IOException | RuntimeException exception) {
			return Preference.unset();
		}
	}

	/**
	 * Overwrites the whole file each time. Write errors are ignored, so a failed save only means
	 * detection runs again on the next launch.
	 */
	private static void save(Preference preference) {
		try {
			Files.createDirectories(CONFIG_PATH.getParent());
			JsonObject root = new JsonObject();
			root.addProperty("detected", preference.detected());
			root.addProperty("applied", preference.applied());
			root.addProperty("language", preference.language().code());
			Files.writeString(CONFIG_PATH, root.toString() + "\n", StandardCharsets.UTF_8);
		} catch (IOException ignored) {
		}
	}

	@Environment(EnvType.CLIENT)
	private record Preference(boolean detected, boolean applied, InfiniteCardLanguage language) {
		private static Preference unset() {
			return new Preference(false, false, InfiniteCardLanguage.EN_US);
		}
	}
}
