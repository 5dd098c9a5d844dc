/*
 * Turns a player's optional RunState into a tree of class_161 entries and sends it as one
 * class_2779 through the player's field_13987, together with a class_167 progress map and a set of
 * ids to remove. sync is the entry point. It builds a root, then one child per node sorted by
 * depth and then id. parentId picks each child's parent, and depth plus the node's row among nodes
 * of the same depth set its position. All text comes from InfiniteCardTexts in the player's
 * language, and stored record strings are parsed into localized lines. SYNCHRONIZED_PLAYERS is
 * shared static state that forgetPlayer must clear.
 */
package org.elneren.infinite_card.network;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_161;
import net.minecraft.class_167;
import net.minecraft.class_170;
import net.minecraft.class_175;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_185;
import net.minecraft.class_189;
import net.minecraft.class_2561;
import net.minecraft.class_2779;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

import org.elneren.infinite_card.InfiniteCardServices;
import org.elneren.infinite_card.adventure.AdventureNode;
import org.elneren.infinite_card.adventure.AdventureNodeType;
import org.elneren.infinite_card.adventure.RunState;
import org.elneren.infinite_card.lang.InfiniteCardLanguage;
import org.elneren.infinite_card.lang.InfiniteCardTexts;

public final class InfiniteCardRunAdvancements {
	/**
	 * Criterion name for every node entry; the root uses "open" instead. advancement and
	 * nodeProgress must use the same name for the progress to match the entry.
	 */
	private static final String CRITERION = "done";
	/**
	 * Every sync reuses this id for its root, so it is the only id ever put in removals.
	 */
	private static final class_2960 ROOT_ID = id("run/root");
	private static final class_2960 BACKGROUND = new class_2960("textures/block/deepslate_tiles.png");
	/**
	 * UUIDs of players sent at least one tree; an entry stays until forgetPlayer removes it.
	 */
	private static final Set<UUID> SYNCHRONIZED_PLAYERS = new HashSet<>();

	private InfiniteCardRunAdvancements() {
	}

	/**
	 * After this, the player's next sync sends an empty removal set, as on a first sync. Without
	 * it the set also keeps every player id ever synced.
	 */
	public static void forgetPlayer(UUID playerId) {
		SYNCHRONIZED_PLAYERS.remove(playerId);
	}

	/**
	 * Fills additions, progress and removals, then sends them in one message; each branch sends
	 * exactly one.
	 */
	public static void sync(class_3222 player, Optional<RunState> run) {
		InfiniteCardLanguage language = InfiniteCardServices.LANGUAGES.language(player.method_5667());
		List<class_161> additions = new ArrayList<>();
		Map<class_2960, class_167> progress = new LinkedHashMap<>();
		Set<class_2960> removals = new HashSet<>();
		// Players that were already synced get the previous tree removed first
		if (!SYNCHRONIZED_PLAYERS.add(player.method_5667())) {
			removals.add(ROOT_ID);
		}
		if (run.isEmpty()) {
			class_161 root = fallbackRoot(language);
			additions.add(root);
			// The root's single "open" criterion is always marked done, in both the no-run and run
			// branches.
			progress.put(ROOT_ID, rootProgress(true));
			player.field_13987.method_14364(new class_2779(false, additions, removals, progress));
			return;
		}
		RunState state = run.get();
		class_161 root = runRoot(language, state);
		additions.add(root);
		// Sorting by depth and then id means a parent at a lower depth is built and stored in
		// byNodeId before its children. rowsByNode also numbers rows in this order. For example,
		// nodes (depth, id) (1,5), (1,2), (0,0) become (0,0), (1,2), (1,5).
		List<AdventureNode> nodes = state.nodes().stream()
		.sorted(Comparator.comparingInt(AdventureNode::depth).thenComparingInt(AdventureNode::id))
		.toList();
		List<AdventureNode> visibleNodes = nodes;
		Map<Integer, Integer> rows = rowsByNode(visibleNodes);
		Map<Integer, class_161> byNodeId = new HashMap<>();
		progress.put(ROOT_ID, rootProgress(true));
		// Node 0 maps to the root, so children whose parent is 0, or that have no parent, attach
		// to it. Node 0 itself is skipped in the loop and never gets its own entry.
		byNodeId.put(0, root);
		for (AdventureNode node : visibleNodes) {
			if (node.id() == 0) {
				continue;
			}
			boolean observed = state.isObserved(node.id());
			boolean completed = state.completedNodeIds().contains(node.id());
			boolean active = isActiveNode(state, node.id());
			boolean available = state.availableNodes().stream().anyMatch(candidate -> candidate.id() == node.id());
			// getOrDefault falls back to the root when the chosen parent has not been built yet.
			// That happens only when the parent sorts after this node, for example a parent at the
			// same depth with a higher id.
			class_161 parent = byNodeId.getOrDefault(parentId(state, nodes, node.id()), root);
			// x is (depth + 1) * 1.1, so depth 0 sits at 1.1 and depth 2 at 3.3, to the right of
			// the root at 0.
			class_161 advancement = advancement(
				nodeId(node.id()),
				parent,
				iconFor(node.type(), observed),
				title(language, state, node, observed),
				description(language, state, node, observed, completed, active, available),
				frameFor(node.type()),
				(node.depth() + 1) * 1.1F,
				rowY(visibleNodes, rows, node),
				true
			);
			additions.add(advancement);
			// node.id() == 0 is always false here because id 0 was skipped above, so the flag
			// equals completed.
			progress.put(nodeId(node.id()), nodeProgress(node.id() == 0 || completed));
			byNodeId.put(node.id(), advancement);
		}
		player.field_13987.method_14364(new class_2779(false, additions, removals, progress));
	}

	private static class_161 fallbackRoot(InfiniteCardLanguage language) {
		return rootAdvancement(
			ROOT_ID,
			class_1802.field_8251,
			InfiniteCardTexts.t(language, "run.progress.title"),
			InfiniteCardTexts.t(language, "run.progress.no_active_hint"),
			0.0F,
			0.0F
		);
	}

	private static class_161 runRoot(InfiniteCardLanguage language, RunState run) {
		return rootAdvancement(
			ROOT_ID,
			class_1802.field_8251,
			InfiniteCardTexts.t(language, "run.progress.start_title"),
			rootDescription(language, run),
			0.0F,
			0.0F
		);
	}

	/**
	 * A null parent gets BACKGROUND, and the last display flag is passed as the inverse of
	 * visible. The entry requires its single CRITERION.
	 */
	private static class_161 advancement(
		class_2960 id,
		class_161 parent,
		class_1792 item,
		String title,
		String description,
		class_189 frame,
		float x,
		float y,
		boolean visible
	) {
		class_185 display = new class_185(
			new class_1799(item),
			class_2561.method_43470(title),
			class_2561.method_43470(description),
			parent == null ? BACKGROUND : null,
			frame,
			false,
			false,
			!visible
		);
		display.method_816(x, y);
		Map<String, class_175> criteria = Map.of(CRITERION, new class_175());
		return new class_161(id, parent, display, class_170.field_1167, criteria, new String[][]{{CRITERION}}, false);
	}

	/**
	 * Same build as advancement, but with no parent, always BACKGROUND, frame field_1254, and the
	 * criterion "open".
	 */
	private static class_161 rootAdvancement(class_2960 id, class_1792 item, String title, String description, float x, float y) {
		class_185 display = new class_185(
			new class_1799(item),
			class_2561.method_43470(title),
			class_2561.method_43470(description),
			BACKGROUND,
			class_189.field_1254,
			false,
			false,
			false
		);
		display.method_816(x, y);
		Map<String, class_175> criteria = Map.of("open", new class_175());
		return new class_161(id, null, display, class_170.field_1167, criteria, new String[][]{{"open"}}, false);
	}

	private static class_167 rootProgress(boolean done) {
		return progress("open", done);
	}

	private static class_167 nodeProgress(boolean done) {
		return progress(CRITERION, done);
	}

	/**
	 * Builds a fresh class_167 over a single-criterion map shaped like the entry's own, and calls
	 * method_743 on that name only when done is true.
	 */
	private static class_167 progress(String criterion, boolean done) {
		Map<String, class_175> criteria = Map.of(criterion, new class_175());
		class_167 progress = new class_167();
		progress.method_727(criteria, new String[][]{{criterion}});
		if (done) {
			progress.method_743(criterion);
		}
		return progress;
	}

	private static String rootDescription(InfiniteCardLanguage language, RunState run) {
		return InfiniteCardTexts.t(
			language,
			"run.progress.summary",
			InfiniteCardTexts.runStatusName(language, run.status()),
			InfiniteCardTexts.difficultyName(language, run.difficulty()),
			run.seed(),
			run.currentNodeId()
		);
	}

	/**
	 * An unobserved node shows only its depth. An observed node gets its id in brackets, so node 7
	 * reads "[7] " followed by its localized title.
	 */
	private static String title(InfiniteCardLanguage language, RunState run, AdventureNode node, boolean observed) {
		if (node.id() == 0) {
			return InfiniteCardTexts.t(language, "run.progress.start_title");
		}
		if (!observed) {
			return InfiniteCardTexts.t(language, "run.progress.mystery_title", node.depth());
		}
		return "[" + node.id() + "] " + node.title(language);
	}

	/**
	 * The unobserved check runs before the id 0 check. The state label takes the first true of
	 * completed, active and available, in that order, and otherwise reads unselected.
	 */
	private static String description(InfiniteCardLanguage language, RunState run, AdventureNode node, boolean observed, boolean completed, boolean active, boolean available) {
		if (!observed) {
			return InfiniteCardTexts.t(language, "run.screen.node_mystery");
		}
		if (node.id() == 0) {
			return rootDescription(language, run);
		}
		List<String> lines = new ArrayList<>();
		String state = completed ? InfiniteCardTexts.t(language, "run.screen.node_completed")
		: active ? InfiniteCardTexts.t(language, "run.screen.node_active")
		: available ? InfiniteCardTexts.t(language, "run.screen.node_available")
		: InfiniteCardTexts.t(language, "run.screen.node_unselected");
		lines.add(InfiniteCardTexts.t(language, "run.progress.tooltip_state", state));
		lines.add(node.description(language));
		List<String> records = run.nodeRecords(node.id());
		if (records.isEmpty()) {
			// With no records, an active node reads pending and any other node reads unfinished.
			lines.add(active ? InfiniteCardTexts.t(language, "run.screen.node_pending") : InfiniteCardTexts.t(language, "run.screen.node_unfinished"));
		}
		else {
			for (String record : records) {
				String display = displayRecord(language, record);
				// Records that format to blank text are dropped rather than leaving empty lines.
				if (!display.isBlank()) {
					lines.add(display);
				}
			}
		}
		return String.join("\n", lines);
	}

	/**
	 * Dispatches on the record prefix. "Battle: victory, turns 4" gives outcome "victory" (between
	 * the "Battle: " prefix and the first comma) and turns "4" (everything after "turns ").
	 * Unknown prefixes are returned unchanged.
	 */
	private static String displayRecord(InfiniteCardLanguage language, String record) {
		if (record.startsWith("Battle:")) {
			String outcome = between(record, "Battle: ", ",");
			String turns = after(record, "turns ");
			return InfiniteCardTexts.t(language, "run.progress.record_battle", localizedBattleOutcome(language, outcome), turns);
		}
		if (record.startsWith("Reward:")) {
			return InfiniteCardTexts.t(language, "run.progress.record_reward", record.substring("Reward:".length()).trim());
		}
		if (record.startsWith("Rest:")) {
			return InfiniteCardTexts.t(language, "run.progress.record_rest", record.substring("Rest:".length()).trim());
		}
		if (record.startsWith("Event:")) {
			return InfiniteCardTexts.t(language, "run.progress.record_event", cleanEventRecord(language, record));
		}
		return record;
	}

	/**
	 * For example, "Event: Shrine, card Strike, gold 0, pressure 3" is cut before ", pressure " to
	 * "Shrine, card Strike, gold 0". It splits into three parts and yields the lines "Shrine" and
	 * the card line for Strike. "gold 0" is dropped, as is a card of "-". Any other part is
	 * ignored.
	 */
	private static String cleanEventRecord(InfiniteCardLanguage language, String record) {
		String value = record.substring("Event:".length()).trim();
		int pressureIndex = value.indexOf(", pressure ");
		if (pressureIndex >= 0) {
			value = value.substring(0, pressureIndex);
		}
		String[] parts = value.split(", ");
		List<String> lines = new ArrayList<>();
		if (parts.length > 0 && !parts[0].isBlank()) {
			lines.add(parts[0].trim());
		}
		for (int i = 1; i < parts.length; i++) {
			String part = parts[i].trim();
			if (part.startsWith("card ")) {
				String card = part.substring("card ".length()).trim();
				if (!card.equals("-")) {
					lines.add(InfiniteCardTexts.t(language, "run.progress.record_card", card));
				}
			}
			else if (part.startsWith("gold ")) {
				String gold = part.substring("gold ".length()).trim();
				if (!gold.equals("0")) {
					lines.add(InfiniteCardTexts.t(language, "run.progress.record_gold", gold));
				}
			}
		}
		return String.join("\n", lines);
	}

	/**
	 * Any other outcome passes through raw, including the "-" that between returns when the prefix
	 * is missing.
	 */
	private static String localizedBattleOutcome(InfiniteCardLanguage language, String outcome) {
		return switch (outcome) {
			case "victory" -> InfiniteCardTexts.t(language, "run.status.victory");
			case "defeat" -> InfiniteCardTexts.t(language, "run.status.defeat");
			default -> outcome;
		};
	}

	/**
	 * Returns "-" when the prefix is absent, and the trimmed rest of the string when the suffix
	 * never follows it.
	 */
	private static String between(String value, String prefix, String suffix) {
		int start = value.indexOf(prefix);
		if (start < 0) {
			return "-";
		}
		start += prefix.length();
		int end = value.indexOf(suffix, start);
		return end < 0 ? value.substring(start).trim() : value.substring(start, end).trim();
	}

	private static String after(String value, String prefix) {
		int start = value.indexOf(prefix);
		return start < 0 ? "-" : value.substring(start + prefix.length()).trim();
	}

	/**
	 * Only BOSS and ELITE get their own frames; every other type uses field_1254, the same frame
	 * as the root.
	 */
	private static class_189 frameFor(AdventureNodeType type) {
		return switch (type) {
			case BOSS -> class_189.field_1250;
			case ELITE -> class_189.field_1249;
			default -> class_189.field_1254;
		};
	}

	/**
	 * Any unobserved node shows field_8204, whatever its type. The switch has no default, so it
	 * compiles only while these six constants cover AdventureNodeType, and adding a type requires
	 * a new case here.
	 */
	private static class_1792 iconFor(AdventureNodeType type, boolean observed) {
		if (!observed) {
			return class_1802.field_8204;
		}
		return switch (type) {
			case START -> class_1802.field_8251;
			case BATTLE -> class_1802.field_8371;
			case ELITE -> class_1802.field_8802;
			case BOSS -> class_1802.field_8137;
			case EVENT -> class_1802.field_8674;
			case REST -> class_1802.field_17346;
		};
	}

	/**
	 * merge returns the updated count for the depth, so subtracting 1 gives a 0-based index within
	 * that depth, in list order.
	 */
	private static Map<Integer, Integer> rowsByNode(List<AdventureNode> nodes) {
		Map<Integer, Integer> depthCounts = new HashMap<>();
		Map<Integer, Integer> rows = new HashMap<>();
		for (AdventureNode node : nodes) {
			int row = depthCounts.merge(node.depth(), 1, Integer::sum) - 1;
			rows.put(node.id(), row);
		}
		return rows;
	}

	/**
	 * Centers the rows of one depth around 0 with a spacing of 0.9. With three nodes, rows 0, 1
	 * and 2 map to -0.9, 0 and 0.9; with two, to -0.45 and 0.45. A node alone at its depth stays
	 * at 0.
	 */
	private static float rowY(List<AdventureNode> nodes, Map<Integer, Integer> rows, AdventureNode node) {
		int count = 0;
		for (AdventureNode candidate : nodes) {
			if (candidate.depth() == node.depth()) {
				count++;
			}
		}
		if (count <= 1) {
			return 0.0F;
		}
		return (rows.getOrDefault(node.id(), 0) - (count - 1) / 2.0F) * 0.9F;
	}

	// Prefers a completed parent, then the current node, then an observed one, else the first found
	private static int parentId(RunState run, List<AdventureNode> nodes, int childId) {
		List<Integer> parentIds = new ArrayList<>();
		for (AdventureNode node : nodes) {
			if (node.nextNodeIds().contains(childId)) {
				parentIds.add(node.id());
			}
		}
		// A node that no other node lists in nextNodeIds attaches to 0, the root.
		if (parentIds.isEmpty()) {
			return 0;
		}
		// For example, a child reached from 3 and 4, where only 4 is completed, gets parent 4. If
		// neither is completed and 3 is current, it gets 3.
		return parentIds.stream()
		.filter(run.completedNodeIds()::contains)
		.findFirst()
		.orElseGet(() -> parentIds.stream().filter(parentId -> parentId == run.currentNodeId()).findFirst().orElseGet(() -> parentIds.stream().filter(run::isObserved).findFirst().orElse(parentIds.get(0))));
	}

	/**
	 * True when any of the four optional ids equals nodeId; an empty optional counts as false.
	 */
	private static boolean isActiveNode(RunState run, int nodeId) {
		return run.activeBattleNodeId().map(id -> id == nodeId).orElse(false)
		|| run.activeEventNodeId().map(id -> id == nodeId).orElse(false)
		|| run.activeRestNodeId().map(id -> id == nodeId).orElse(false)
		|| run.pendingRewardNodeId().map(id -> id == nodeId).orElse(false);
	}

	/**
	 * Node 7 becomes infinite_card:run/node_7. Node ids must be unique, or their progress map keys
	 * collide.
	 */
	private static class_2960 nodeId(int id) {
		return id("run/node_" + id);
	}

	private static class_2960 id(String path) {
		return new class_2960("infinite_card", path);
	}
}
