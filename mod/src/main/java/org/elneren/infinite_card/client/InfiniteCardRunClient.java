/*
 * Holds the client's copy of the run state and sends the server the player's run requests. The
 * RUN_SYNC receiver decodes a message and a RunUiState off the client thread, then hands both to
 * client.execute, which stores them for the screens that read latestState and latestMessage. The
 * OPEN_RUN_PROGRESS receiver opens a class_457 screen through GuiTransitionCursor. Until the first
 * sync arrives, the getters return a loading placeholder.
 */
package org.elneren.infinite_card.client;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_2540;
import net.minecraft.class_310;
import net.minecraft.class_457;

import org.elneren.infinite_card.lang.InfiniteCardLanguage;
import org.elneren.infinite_card.lang.InfiniteCardTexts;
import org.elneren.infinite_card.network.InfiniteCardNetworking;

@Environment(EnvType.CLIENT)
public final class InfiniteCardRunClient {
    /**
     * Stays the loading placeholder until the first RUN_SYNC packet arrives.
     */
    private static RunUiState latestState = RunUiState.loading();
    private static String latestMessage = InfiniteCardTexts.t(InfiniteCardLanguage.DEFAULT, "run.screen.loading");

    private InfiniteCardRunClient() {
    }

    public static void registerNetworking() {
        ClientPlayNetworking.registerGlobalReceiver(InfiniteCardNetworking.RUN_SYNC, (client, handler, buf, responseSender) -> {
            // The message comes before the state, so this order must match the sender's write
            // order.
            String message = buf.method_10800(Short.MAX_VALUE);
            RunUiState state = readState(buf);
            // Both fields are assigned together on the client thread.
            client.execute(() -> {
                latestState = state;
                latestMessage = message;
            });
        });
        ClientPlayNetworking.registerGlobalReceiver(InfiniteCardNetworking.OPEN_RUN_PROGRESS, (client, handler, buf, responseSender) ->
                client.execute(() -> openProgressScreen(client)));
    }

    public static RunUiState latestState() {
        return latestState;
    }

    public static String latestMessage() {
        return latestMessage;
    }

    /**
     * Nothing is sent while client.field_1724 is null.
     */
    public static void requestProgressSync() {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) {
            return;
        }
        ClientPlayNetworking.send(InfiniteCardNetworking.RUN_OPEN, PacketByteBufs.empty());
    }

    public static void requestStartRun() {
        ClientPlayNetworking.send(InfiniteCardNetworking.RUN_START, PacketByteBufs.empty());
    }

    /**
     * nodeId is the only payload of any request, written as a single int.
     */
    public static void requestChooseNode(int nodeId) {
        class_2540 buf = PacketByteBufs.create();
        buf.writeInt(nodeId);
        ClientPlayNetworking.send(InfiniteCardNetworking.RUN_CHOOSE, buf);
    }

    public static void requestAbandonRun() {
        ClientPlayNetworking.send(InfiniteCardNetworking.RUN_ABANDON, PacketByteBufs.empty());
    }

    public static void requestSettings() {
        // method_1507 is called with null before the request goes out.
        class_310.method_1551().method_1507(null);
        ClientPlayNetworking.send(InfiniteCardNetworking.RUN_SETTINGS, PacketByteBufs.empty());
    }

    /**
     * Sends the same packet as requestProgressSync, but without the field_1724 check.
     */
    public static void requestRefresh() {
        ClientPlayNetworking.send(InfiniteCardNetworking.RUN_OPEN, PacketByteBufs.empty());
    }

    private static void openProgressScreen(class_310 client) {
        if (client.field_1724 == null || client.method_1562() == null) {
            return;
        }
        // Going through GuiTransitionCursor marks the screen as the mod's, so the cursor position
        // carries over.
        GuiTransitionCursor.openScreen(client, new class_457(client.method_1562().method_2869()));
    }

    /**
     * Layout: hasRun, the language code, and then, only when hasRun is true, the run fields
     * followed by an int node count. For each node come its fixed fields, an int count of next ids
     * and the ids, then an int count of record strings and the strings. A negative count skips its
     * loop and yields an empty list, and each string may hold up to 32767 characters.
     */
    private static RunUiState readState(class_2540 buf) {
        boolean hasRun = buf.readBoolean();
        String languageCode = buf.method_10800(Short.MAX_VALUE);
        // A run-less packet ends after the language code.
        if (!hasRun) {
            return RunUiState.empty(languageCode);
        }
        String status = buf.method_10800(Short.MAX_VALUE);
        String difficulty = buf.method_10800(Short.MAX_VALUE);
        long seed = buf.readLong();
        int currentNodeId = buf.readInt();
        String currentTitle = buf.method_10800(Short.MAX_VALUE);
        String activeBattleNode = buf.method_10800(Short.MAX_VALUE);
        String deckSummary = buf.method_10800(Short.MAX_VALUE);
        String log = buf.method_10800(Short.MAX_VALUE);
        int nodeCount = buf.readInt();
        List<NodeView> nodes = new ArrayList<>();
        for (int i = 0; i < nodeCount; i++) {
            int id = buf.readInt();
            String type = buf.method_10800(Short.MAX_VALUE);
            int depth = buf.readInt();
            String title = buf.method_10800(Short.MAX_VALUE);
            String description = buf.method_10800(Short.MAX_VALUE);
            boolean completed = buf.readBoolean();
            boolean available = buf.readBoolean();
            boolean observed = buf.readBoolean();
            boolean active = buf.readBoolean();
            int nextCount = buf.readInt();
            List<Integer> nextNodeIds = new ArrayList<>();
            for (int next = 0; next < nextCount; next++) {
                nextNodeIds.add(buf.readInt());
            }
            int recordCount = buf.readInt();
            List<String> records = new ArrayList<>();
            for (int record = 0; record < recordCount; record++) {
                records.add(buf.method_10800(Short.MAX_VALUE));
            }
            // List.copyOf makes the node's lists unmodifiable.
            nodes.add(new NodeView(id, type, depth, title, description, completed, available, observed, active, List.copyOf(nextNodeIds), List.copyOf(records)));
        }
        return new RunUiState(true, languageCode, status, difficulty, seed, currentNodeId, currentTitle, activeBattleNode, deckSummary, log, nodes);
    }

    @Environment(EnvType.CLIENT)
    public record RunUiState(
            boolean hasRun,
            String languageCode,
            String status,
            String difficulty,
            long seed,
            int currentNodeId,
            String currentTitle,
            String activeBattleNode,
            String deckSummary,
            String log,
            List<NodeView> nodes
    ) {
        public static RunUiState empty(String languageCode) {
            // currentNodeId -1 and activeBattleNode "-" stand for no current node or battle.
            return new RunUiState(false, languageCode, "", "", 0L, -1, "", "-", "", "", List.of());
        }

        public static RunUiState loading() {
            // Uses the default language's code and the "LOADING" status.
            return new RunUiState(false, InfiniteCardLanguage.DEFAULT.code(), "LOADING", "", 0L, -1, "Loading", "-", "", "", List.of());
        }
    }

    /**
     * Map nodes are linked through their nextNodeIds.
     */
    @Environment(EnvType.CLIENT)
    public record NodeView(
            int id,
            String type,
            int depth,
            String title,
            String description,
            boolean completed,
            boolean available,
            boolean observed,
            boolean active,
            List<Integer> nextNodeIds,
            List<String> records
    ) {
    }
}
