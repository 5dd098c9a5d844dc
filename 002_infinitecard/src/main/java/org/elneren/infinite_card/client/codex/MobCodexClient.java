/*
 * Handles the server's open-codex packet on the client by decoding a language code, a
 * card-to-stage map and a node-to-difficulty map, in that order, and then opening the codex screen
 * with them. Each map is sent as an int count followed by that many entries, so the read order
 * here has to match the order the sender writes them.
 */
package org.elneren.infinite_card.client.codex;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_310;

import org.elneren.infinite_card.codex.CodexStage;
import org.elneren.infinite_card.lang.InfiniteCardLanguage;
import org.elneren.infinite_card.network.MobCodexNetworking;
import org.elneren.infinite_card.settings.RunDifficulty;

@Environment(EnvType.CLIENT)
public final class MobCodexClient {
    private MobCodexClient() {
    }

    public static void register() {
        ClientPlayNetworking.registerGlobalReceiver(MobCodexNetworking.OPEN_CODEX, (client, handler, buf, responseSender) -> {
            InfiniteCardLanguage language = InfiniteCardLanguage.byCode(buf.method_10800(32767)).orElse(InfiniteCardLanguage.DEFAULT);
            Map<String, CodexStage> stages = readStages(buf);
            Map<String, RunDifficulty> nodeRecords = readNodeRecords(buf);
            // Networking receivers run off the main client thread, so the screen is opened through
            // client.execute after all buffer reads are finished.
            client.execute(() -> class_310.method_1551().method_1507(new MobCodexScreen(stages, nodeRecords, language)));
        });
    }

    private static Map<String, CodexStage> readStages(class_2540 buf) {
        int count = buf.readInt();
        Map<String, CodexStage> stages = new HashMap<>();
        for (int i = 0; i < count; i++) {
            String cardId = buf.method_10800(32767);
            int ordinal = buf.readInt();
            // An out-of-range ordinal falls back to HIDDEN, so with three stages both -1 and 3
            // decode as HIDDEN.
            CodexStage stage = ordinal >= 0 && ordinal < CodexStage.values().length ? CodexStage.values()[ordinal] : CodexStage.HIDDEN;
            stages.put(cardId, stage);
        }
        return stages;
    }

    private static Map<String, RunDifficulty> readNodeRecords(class_2540 buf) {
        int count = buf.readInt();
        Map<String, RunDifficulty> records = new HashMap<>();
        for (int i = 0; i < count; i++) {
            String key = buf.method_10800(32767);
            String difficultyName = buf.method_10800(32767);
            // Both strings are read before parsing, so an entry with an unknown difficulty is
            // dropped without shifting the rest of the buffer.
            try {
                records.put(key, RunDifficulty.valueOf(difficultyName));
            } catch (IllegalArgumentException ignored) {
                // unknown difficulty names are skipped
            }
        }
        return records;
    }
}
