/*
 * Opens a codex screen for a marked item stack. registerServer hooks item use, and on the server
 * side openFor writes the player's language code, card codex stages and node codex records into
 * one buffer sent on OPEN_CODEX. The mark is a boolean under CODEX_MARK_KEY in the stack's tag,
 * set by mark and read by isCodexOpener.
 */
package org.elneren.infinite_card.network;

import java.util.Map;

import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1271;
import net.minecraft.class_1799;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

import org.elneren.infinite_card.InfiniteCardServices;
import org.elneren.infinite_card.codex.CodexStage;
import org.elneren.infinite_card.lang.InfiniteCardLanguage;
import org.elneren.infinite_card.settings.RunDifficulty;

public final class MobCodexNetworking {
	public static final class_2960 OPEN_CODEX = new class_2960("infinite_card", "open_mob_codex");
	public static final String CODEX_MARK_KEY = "InfiniteCardCodexOpener";

	private MobCodexNetworking() {
	}

	public static void registerServer() {
		UseItemCallback.EVENT.register((player, world, hand) -> {
			class_1799 stack = player.method_5998(hand);
			if (!isCodexOpener(stack)) {
				// Stacks without the mark get method_22430 back unchanged and are not handled
				// further here.
				return class_1271.method_22430(stack);
			}
			// openFor runs only when world.method_8608() is false and the player is a class_3222.
			// The result below passes that same flag in both cases.
			if (!world.method_8608() && player instanceof class_3222 serverPlayer) {
				openFor(serverPlayer);
			}
			return class_1271.method_29237(stack, world.method_8608());
		});
	}

	public static void mark(class_1799 stack) {
		stack.method_7948().method_10556(CODEX_MARK_KEY, true);
	}

	public static boolean isCodexOpener(class_1799 stack) {
		// A stack with no tag returns false before method_10577 is reached.
		return stack.method_7969() != null && stack.method_7969().method_10577(CODEX_MARK_KEY);
	}

	public static void openFor(class_3222 player) {
		class_2540 buf = PacketByteBufs.create();
		InfiniteCardLanguage language = InfiniteCardServices.LANGUAGES.language(player.method_5667());
		// The buffer layout is: language code; stage count, then a card id and stage ordinal for
		// each stage; record count, then a key and difficulty name for each record. The reader
		// must use the same order, and the ordinals tie the format to CodexStage's constant order.
		buf.method_10814(language.code());
		Map<String, CodexStage> stages = InfiniteCardServices.CODEX.stages(player.method_5667());
		buf.writeInt(stages.size());
		for (Map.Entry<String, CodexStage> entry : stages.entrySet()) {
			String cardId = entry.getKey();
			buf.method_10814(cardId);
			buf.writeInt(entry.getValue().ordinal());
		}
		Map<String, RunDifficulty> nodeRecords = InfiniteCardServices.NODE_CODEX.records(player.method_5667());
		buf.writeInt(nodeRecords.size());
		for (Map.Entry<String, RunDifficulty> entry : nodeRecords.entrySet()) {
			buf.method_10814(entry.getKey());
			buf.method_10814(entry.getValue().name());
		}
		ServerPlayNetworking.send(player, OPEN_CODEX, buf);
	}
}
