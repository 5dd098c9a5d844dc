/*
 * Keeps the latest run state that the server sends to this client, and sends run requests back. A
 * RUN_SYNC packet is decoded on the network thread: first a message, then the state that readState
 * builds. Both are stored in static fields through client.execute, and screens read them with
 * latestState and latestMessage. OPEN_RUN_PROGRESS opens a class_457 screen. The request methods
 * send empty packets, except RUN_CHOOSE, which carries a node id.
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
	 * Starts as the loading placeholder so readers have a value before the first sync. The record
	 * is replaced whole on each sync and never changed in place.
	 */
	private static RunUiState latestState = RunUiState.loading();
	private static String latestMessage = InfiniteCardTexts.t(InfiniteCardLanguage.DEFAULT, "run.screen.loading");

	private InfiniteCardRunClient() {
	}

	public static void registerNetworking() {
		// The message string comes before the state fields, so the server must write the packet in
		// that exact order.
		ClientPlayNetworking.registerGlobalReceiver(InfiniteCardNetworking.RUN_SYNC, (client, handler, buf, responseSender) -> {
			String message = buf.method_10800(32767);
			RunUiState state = readState(buf);
			// Both fields are set in one task on the client thread, so code on that thread sees
			// the new message and the new state together.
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

	public static void requestProgressSync() {
		class_310 client = class_310.method_1551();
		// Nothing is sent while field_1724 is null. requestRefresh sends the same RUN_OPEN packet
		// without this check.
		if (client.field_1724 == null) return;
		ClientPlayNetworking.send(InfiniteCardNetworking.RUN_OPEN, PacketByteBufs.empty());
	}

	public static void requestStartRun() {
		ClientPlayNetworking.send(InfiniteCardNetworking.RUN_START, PacketByteBufs.empty());
	}

	public static void requestChooseNode(int nodeId) {
		class_2540 buf = PacketByteBufs.create();
		// The node id is written as a 4-byte int. This is the only request here that carries a
		// payload.
		buf.writeInt(nodeId);
		ClientPlayNetworking.send(InfiniteCardNetworking.RUN_CHOOSE, buf);
	}

	public static void requestAbandonRun() {
		ClientPlayNetworking.send(InfiniteCardNetworking.RUN_ABANDON, PacketByteBufs.empty());
	}

	public static void requestSettings() {
		class_310.method_1551().method_1507(null);
		ClientPlayNetworking.send(InfiniteCardNetworking.RUN_SETTINGS, PacketByteBufs.empty());
	}

	public static void requestRefresh() {
		ClientPlayNetworking.send(InfiniteCardNetworking.RUN_OPEN, PacketByteBufs.empty());
	}

	private static void openProgressScreen(class_310 client) {
		// Both null checks guard the method_1562() call on the next line.
		if (client.field_1724 == null || client.method_1562() == null) return;
		client.method_1507(new class_457(client.method_1562().method_2869()));
	}

	/**
	 * Reads fields in a fixed order, each string capped at 32767. If hasRun is false, it stops
	 * after the language code, so a no-run sync holds only two fields. Otherwise, after the header
	 * comes nodeCount, and each node ends with two count-prefixed lists. For example, nodeCount 2
	 * where the first node has nextCount 1 and recordCount 0 reads one int of next ids and no
	 * record strings before the second node.
	 */
	private static RunUiState readState(class_2540 buf) {
		boolean hasRun = buf.readBoolean();
		String languageCode = buf.method_10800(32767);
		if (!hasRun) return RunUiState.empty(languageCode);
		String status = buf.method_10800(32767);
		String difficulty = buf.method_10800(32767);
		long seed = buf.readLong();
		int currentNodeId = buf.readInt();
		String currentTitle = buf.method_10800(32767);
		String activeBattleNode = buf.method_10800(32767);
		String deckSummary = buf.method_10800(32767);
		String log = buf.method_10800(32767);
		int nodeCount = buf.readInt();
		List<NodeView> nodes = new ArrayList<>();
		for (int i = 0; i < nodeCount; i++) {
			int id = buf.readInt();
			String type = buf.method_10800(32767);
			int depth = buf.readInt();
			String title = buf.method_10800(32767);
			String description = buf.method_10800(32767);
			boolean completed = buf.readBoolean();
			boolean available = buf.readBoolean();
			boolean observed = buf.readBoolean();
			boolean active = buf.readBoolean();
			int nextCount = buf.readInt();
			List<Integer> nextNodeIds = new ArrayList<>();
			for (int next = 0; next < nextCount; next++) nextNodeIds.add(buf.readInt());
			int recordCount = buf.readInt();
			List<String> records = new ArrayList<>();
			for (int record = 0; record < recordCount; record++) records.add(buf.method_10800(32767));
			// List.copyOf gives each node unmodifiable lists, so the stored state cannot be
			// changed through them.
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
		/**
		 * currentNodeId -1 and an empty node list mean there is no current node. activeBattleNode
		 * is "-" here, as it is in loading().
		 */
		public static RunUiState empty(String languageCode) {
			return new RunUiState(false, languageCode, "", "", 0L, -1, "", "-", "", "", List.of());
		}

		/**
		 * Differs from empty() only in the default language code, status "LOADING" and title
		 * "Loading". This is the value shown before any sync arrives.
		 */
		public static RunUiState loading() {
			return new RunUiState(false, InfiniteCardLanguage.DEFAULT.code(), "LOADING", "", 0L, -1, "Loading", "-", "", "", List.of());
		}
	}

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
