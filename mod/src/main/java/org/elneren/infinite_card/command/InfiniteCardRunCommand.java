/*
 * Registers the player-only "/ic run" command tree and turns each subcommand into a call on the
 * run, battle, inventory or networking services, keyed by the player's method_5667 id. Every
 * executor first resolves the player through getPlayer, so a non-player source fails with one
 * fixed message before any state is touched. The seeded start clears the old run, battle and arena
 * itself before starting, while the unseeded start, choose and abandon hand all of that to
 * AdventureInventoryManager. The map subcommand renders the run as text with formatMap and its
 * helpers; "state" and "progress" both open the progress view over the network.
 */
package org.elneren.infinite_card.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.stream.Collectors;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

import org.elneren.infinite_card.InfiniteCardRuntime;
import org.elneren.infinite_card.InfiniteCardServices;
import org.elneren.infinite_card.adventure.AdventureNode;
import org.elneren.infinite_card.adventure.RunState;
import org.elneren.infinite_card.inventory.AdventureInventoryManager;
import org.elneren.infinite_card.lang.InfiniteCardLanguage;
import org.elneren.infinite_card.lang.InfiniteCardTexts;
import org.elneren.infinite_card.network.InfiniteCardNetworking;
import org.elneren.infinite_card.world.BattleArenaManager;

public final class InfiniteCardRunCommand {
    /**
     * Shared message that replaces whatever syntax error the source raises when it has no player
     * behind it.
     */
    private static final SimpleCommandExceptionType PLAYER_ONLY = new SimpleCommandExceptionType(class_2561.method_43470("This command must be run by a player."));

    private InfiniteCardRunCommand() {
    }

    public static void register() {
        // The lambda ignores the registry access and environment, so the same tree is added
        // wherever the callback fires.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> register(dispatcher));
    }

    private static void register(CommandDispatcher<class_2168> dispatcher) {
        // The requires gate on "run" hides the whole branch, children included, whenever the
        // runtime is disabled. "state" and "progress" go to the same handler, and integer(0)
        // rejects a negative nodeId while parsing, before chooseNode runs.
        dispatcher.register(class_2170.method_9247("ic")
                .then(class_2170.method_9247("run").requires(source -> InfiniteCardRuntime.enabled())
                        .then(class_2170.method_9247("start").executes(ctx -> startRun(ctx.getSource()))
                                .then(class_2170.method_9244("seed", LongArgumentType.longArg()).executes(ctx -> startRun(ctx.getSource(), LongArgumentType.getLong(ctx, "seed")))))
                        .then(class_2170.method_9247("state").executes(ctx -> openProgress(ctx.getSource())))
                        .then(class_2170.method_9247("map").executes(ctx -> showMap(ctx.getSource())))
                        .then(class_2170.method_9247("progress").executes(ctx -> openProgress(ctx.getSource())))
                        .then(class_2170.method_9247("choose")
                                .then(class_2170.method_9244("nodeId", IntegerArgumentType.integer(0))
                                        .executes(ctx -> chooseNode(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "nodeId")))))
                        .then(class_2170.method_9247("abandon").executes(ctx -> abandonRun(ctx.getSource())))));
    }

    private static int startRun(class_2168 source) throws CommandSyntaxException {
        class_3222 player = getPlayer(source);
        AdventureInventoryManager.startRun(player);
        return 1;
    }

    /**
     * Order matters: the old run is abandoned, its battle cleared and its arena restored before
     * the new run starts with the given seed and the player's stored difficulty. This way the new
     * run shares no leftover state, and adventure items are synced only once it exists.
     */
    private static int startRun(class_2168 source, long seed) throws CommandSyntaxException {
        class_3222 player = getPlayer(source);
        InfiniteCardServices.RUNS.abandonRun(player.method_5667());
        InfiniteCardServices.BATTLES.clearBattle(player.method_5667());
        BattleArenaManager.restoreArenaForPlayer(player);
        InfiniteCardServices.RUNS.startRun(player.method_5667(), seed, InfiniteCardServices.SETTINGS.difficulty(player.method_5667()));
        AdventureInventoryManager.syncAdventureItems(player);
        source.method_9226(() -> class_2561.method_43470("Infinite Card seeded run started: " + seed + "."), false);
        return 1;
    }

    /**
     * Returns 0 with an error when the player has no run. Otherwise it returns 1 and sends the
     * whole map as one multi-line message.
     */
    private static int showMap(class_2168 source) throws CommandSyntaxException {
        class_3222 player = getPlayer(source);
        RunState run = InfiniteCardServices.RUNS.getRun(player.method_5667()).orElse(null);
        if (run == null) {
            source.method_9213(class_2561.method_43470("No active Infinite Card run. Use /ic run start first."));
            return 0;
        }
        source.method_9226(() -> class_2561.method_43470(formatMap(run, player)), false);
        return 1;
    }

    /**
     * Does not check for an active run here; what the progress view shows in that case is left to
     * InfiniteCardNetworking.
     */
    private static int openProgress(class_2168 source) throws CommandSyntaxException {
        class_3222 player = getPlayer(source);
        InfiniteCardNetworking.openRunProgress(player);
        return 1;
    }

    private static int chooseNode(class_2168 source, int nodeId) throws CommandSyntaxException {
        class_3222 player = getPlayer(source);
        AdventureInventoryManager.chooseNode(player, nodeId);
        return 1;
    }

    private static int abandonRun(class_2168 source) throws CommandSyntaxException {
        class_3222 player = getPlayer(source);
        AdventureInventoryManager.abandonRun(player);
        return 1;
    }

    private static class_3222 getPlayer(class_2168 source) throws CommandSyntaxException {
        try {
            return source.method_9207();
        } catch (CommandSyntaxException exception) {
            throw PLAYER_ONLY.create();
        }
    }

    /**
     * Falls back to "unknown" when no current node resolves and to "-" when no battle node is
     * active, so every line of the summary always has a value.
     */
    private static String formatState(RunState run, class_3222 player) {
        InfiniteCardLanguage language = InfiniteCardServices.LANGUAGES.language(player.method_5667());
        String current = run.currentNode().map(node -> InfiniteCardTexts.nodeTypeName(language, node.type()) + " - " + InfiniteCardTexts.nodeTitle(language, node.type(), node.theme())).orElse("unknown");
        String active = run.activeBattleNodeId().map(Object::toString).orElse("-");
        return "Run status: " + run.status()
                + "\nDifficulty: " + InfiniteCardTexts.difficultyName(language, run.difficulty())
                + "\nSeed: " + run.seed()
                + "\nCurrent node: " + current
                + "\nActive battle node: " + active
                + "\nDeck: " + formatDeck(run);
    }

    /**
     * The choose hint is added only when at least one node is available; an empty list returns the
     * single "none" line.
     */
    private static String formatAvailable(RunState run, class_3222 player) {
        InfiniteCardLanguage language = InfiniteCardServices.LANGUAGES.language(player.method_5667());
        if (run.availableNodes().isEmpty()) {
            return "Available nodes: none";
        }
        String nodes = run.availableNodes().stream()
                .map(node -> InfiniteCardTexts.nodeTypeName(language, node.type()) + " - " + InfiniteCardTexts.nodeTitle(language, node.type(), node.theme()))
                .collect(Collectors.joining(", "));
        return "Available nodes: " + nodes + "\nChoose with: /ic run choose <nodeId>";
    }

    /**
     * Header lines come first (status, raw current node id, available nodes), then one line per
     * node in run.nodes() order.
     */
    private static String formatMap(RunState run, class_3222 player) {
        InfiniteCardLanguage language = InfiniteCardServices.LANGUAGES.language(player.method_5667());
        StringBuilder builder = new StringBuilder("Infinite Card Run Map");
        builder.append("\nStatus: ").append(run.status());
        builder.append("\nCurrent: ").append(run.currentNodeId());
        builder.append("\n").append(formatAvailable(run, player));
        for (AdventureNode node : run.nodes()) {
            // A leading "*" marks completed nodes and a space keeps the others aligned. A
            // completed node 3 at depth 1 renders as "*[3] depth 1 <type> - <title> -> " followed
            // by the string form of its next-node ids.
            builder.append("\n")
                    .append(run.completedNodeIds().contains(node.id()) ? "*" : " ")
                    .append("[").append(node.id()).append("] depth ").append(node.depth())
                    .append(" ")
                    .append(InfiniteCardTexts.nodeTypeName(language, node.type()))
                    .append(" - ").append(InfiniteCardTexts.nodeTitle(language, node.type(), node.theme()))
                    .append(" -> ").append(node.nextNodeIds());
        }
        return builder.toString();
    }

    /**
     * Joins card ids with ", " in deck order; an empty deck yields an empty string.
     */
    private static String formatDeck(RunState run) {
        return run.deck().stream().map(card -> card.id()).collect(Collectors.joining(", "));
    }
}
