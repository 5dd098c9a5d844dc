/*
 * Opens the mob codex when the server sends OPEN_CODEX. The packet carries a language code, a
 * table of card stages and a table of node difficulty records, read in that order. Decoding runs
 * in the receiver, and MobCodexScreen is then built on the client thread and opened through
 * GuiTransitionCursor.
 */
package org.elneren.infinite_card.client.codex;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2540;

import org.elneren.infinite_card.client.GuiTransitionCursor;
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
            // Unknown language codes fall back to InfiniteCardLanguage.DEFAULT.
            InfiniteCardLanguage language = InfiniteCardLanguage.byCode(buf.method_10800(Short.MAX_VALUE)).orElse(InfiniteCardLanguage.DEFAULT);
            Map<String, CodexStage> stages = readStages(buf);
            Map<String, RunDifficulty> nodeRecords = readNodeRecords(buf);
            client.execute(() -> GuiTransitionCursor.openScreen(client, new MobCodexScreen(stages, nodeRecords, language)));
        });
    }

    private static Map<String, CodexStage> readStages(class_2540 buf) {
        int count = buf.readInt();
        Map<String, CodexStage> stages = new HashMap<>();
        // A repeated cardId overwrites the earlier entry, and a count of zero or less gives an
        // empty map.
        for (int i = 0; i < count; i++) {
            String cardId = buf.method_10800(Short.MAX_VALUE);
            int ordinal = buf.readInt();
            // The stage is the enum ordinal, and anything out of range becomes HIDDEN. With four
            // stages, for example, -1 and 4 both map to HIDDEN.
            CodexStage stage = ordinal >= 0 && ordinal < CodexStage.values().length ? CodexStage.values()[ordinal] : CodexStage.HIDDEN;
            stages.put(cardId, stage);
        }
        return stages;
    }

    private static Map<String, RunDifficulty> readNodeRecords(class_2540 buf) {
        int count = buf.readInt();
        Map<String, RunDifficulty> records = new HashMap<>();
        for (int i = 0; i < count; i++) {
            String key = buf.method_10800(Short.MAX_VALUE);
            String difficultyName = buf.method_10800(Short.MAX_VALUE);
            // valueOf needs an exact constant name, and rejected names are skipped, so the map can
            // hold fewer entries than count.
            try {
                records.put(key, RunDifficulty.valueOf(difficultyName));
            } catch (IllegalArgumentException ignored) {
            }
        }
        return records;
    }
}
