/*
 * Registers the /ic command tree and turns each subcommand into calls on the mod's runtime,
 * service, arena and networking classes, reporting results back as chat text. Handlers resolve the
 * calling player through getPlayer, perform one action, and return 1 on success or 0 on a reported
 * failure. Non-player callers and missing battles surface as thrown command exceptions instead.
 * Battle-changing handlers follow a fixed order: call the battle service, resync the in-world
 * arena, then read a fresh snapshot to print. The enable, disable, restart and config reload paths
 * share clearPlayerRuntimeState and the adventure-item sync to bring online players in line with
 * the runtime flag.
 */
package org.elneren.infinite_card.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

import org.elneren.infinite_card.InfiniteCardRuntime;
import org.elneren.infinite_card.InfiniteCardServices;
import org.elneren.infinite_card.audio.AdventureCardPackSounds;
import org.elneren.infinite_card.audio.InfiniteCardMusicManager;
import org.elneren.infinite_card.battle.BattleOutcome;
import org.elneren.infinite_card.battle.BattleSnapshot;
import org.elneren.infinite_card.battle.CardUseResult;
import org.elneren.infinite_card.battle.DrawResult;
import org.elneren.infinite_card.battle.DrawSource;
import org.elneren.infinite_card.battle.Owner;
import org.elneren.infinite_card.battle.PlayCardResult;
import org.elneren.infinite_card.battle.RewardResult;
import org.elneren.infinite_card.card.BuiltinCards;
import org.elneren.infinite_card.card.CardDefinition;
import org.elneren.infinite_card.card.WarehouseCardPack;
import org.elneren.infinite_card.debug.DebugContent;
import org.elneren.infinite_card.expedition.ExpeditionConfigLoader;
import org.elneren.infinite_card.expedition.ExpeditionRuntime;
import org.elneren.infinite_card.guide.GuideBookLibrary;
import org.elneren.infinite_card.inventory.AdventureCardPackData;
import org.elneren.infinite_card.inventory.AdventureInventoryManager;
import org.elneren.infinite_card.lang.InfiniteCardLanguage;
import org.elneren.infinite_card.lang.InfiniteCardTexts;
import org.elneren.infinite_card.message.MessageBar;
import org.elneren.infinite_card.network.InfiniteCardNetworking;
import org.elneren.infinite_card.pvp.PvpActionResult;
import org.elneren.infinite_card.pvp.PvpPresetDecks;
import org.elneren.infinite_card.pvp.PvpRuntime;
import org.elneren.infinite_card.settings.PlayerGlobalConfig;
import org.elneren.infinite_card.world.BattleArenaManager;

/**
 * Static-only holder for the command tree and its handlers; the private constructor blocks
 * instantiation, and all state it reads lives in the runtime, service and manager classes it
 * calls.
 */
public final class InfiniteCardCommand {
    /**
     * Thrown by getPlayer when the command source is not a player, replacing the generic exception
     * so console or command-block callers see this text.
     */
    private static final SimpleCommandExceptionType PLAYER_ONLY =
            new SimpleCommandExceptionType(class_2561.method_43470("This command must be run by a player."));
    /**
     * Thrown rather than returned as 0 whenever a handler needs a battle snapshot, or a
     * battle-changing call reports nothing to change; Brigadier shows the text as a command error.
     */
    private static final SimpleCommandExceptionType NO_ACTIVE_BATTLE =
            new SimpleCommandExceptionType(class_2561.method_43470("No active Infinite Card battle. Use /ic battle start first."));
    /**
     * Tab-completion providers. Each lambda runs on every suggestion request, so it lists whatever
     * ids its source returns at that moment. CARD_IDS streams the built-in card definitions; the
     * other providers pass id collections from the guide library and expedition config.
     * Suggestions only guide typing and are not enforced on the parsed word.
     */
    private static final SuggestionProvider<class_2168> CARD_IDS = (context, builder) ->
            class_2172.method_9264(BuiltinCards.all().stream()
                    .map(CardDefinition::id), builder);
    private static final SuggestionProvider<class_2168> GUIDE_PAGE_IDS = (context, builder) ->
            class_2172.method_9265(GuideBookLibrary.pageIds(), builder);
    private static final SuggestionProvider<class_2168> EXPEDITION_IDENTITIES = (context, builder) ->
            class_2172.method_9265(ExpeditionConfigLoader.identityIds(), builder);
    private static final SuggestionProvider<class_2168> EXPEDITION_LOOT_CARDS = (context, builder) ->
            class_2172.method_9265(ExpeditionConfigLoader.lootCardIds(), builder);

    private InfiniteCardCommand() {
    }

    /**
     * Hooks command building into Fabric's registration event. The callback ignores registry
     * access and environment and rebuilds the same tree each time the event fires; calling this
     * method more than once adds another listener.
     */
    public static void register() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> register(dispatcher));
    }

    /**
     * Builds the whole /ic tree. Permission level 2 guards only disable and config reload; enable,
     * restart, status, config path and guide have no permission check. The duel branch checks
     * InfiniteCardRuntime.enabled() through requires, which Brigadier evaluates while parsing, so
     * it becomes usable as soon as the runtime is enabled without rebuilding the tree.
     */
    private static void register(CommandDispatcher<class_2168> dispatcher) {
        // Base branches, registered unconditionally. guide with no argument opens the index page,
        // and guide hints with no further word runs the same handler as guide hints status.
        LiteralArgumentBuilder<class_2168> root = class_2170.method_9247("ic")
                .then(class_2170.method_9247("enable")
                        .executes(context -> enableMod(context.getSource())))
                .then(class_2170.method_9247("disable")
                        .requires(source -> source.method_9259(2))
                        .executes(context -> disableMod(context.getSource())))
                .then(class_2170.method_9247("restart")
                        .executes(context -> restartPlayerState(context.getSource())))
                .then(class_2170.method_9247("status")
                        .executes(context -> showRuntimeStatus(context.getSource())))
                .then(class_2170.method_9247("config")
                        .then(class_2170.method_9247("path")
                                .executes(context -> showConfigPath(context.getSource())))
                        .then(class_2170.method_9247("reload")
                                .requires(source -> source.method_9259(2))
                                .executes(context -> reloadConfig(context.getSource()))))
                .then(class_2170.method_9247("guide")
                        .executes(context -> openGuide(context.getSource(), "index"))
                        .then(class_2170.method_9247("hints")
                                .executes(context -> showGuideHintsStatus(context.getSource()))
                                .then(class_2170.method_9247("on")
                                        .executes(context -> setGuideHints(context.getSource(), true)))
                                .then(class_2170.method_9247("off")
                                        .executes(context -> setGuideHints(context.getSource(), false)))
                                .then(class_2170.method_9247("status")
                                        .executes(context -> showGuideHintsStatus(context.getSource())))
                                .then(class_2170.method_9247("reset")
                                        .executes(context -> resetGuideHints(context.getSource()))))
                        .then(class_2170.method_9244("page", StringArgumentType.word())
                                .suggests(GUIDE_PAGE_IDS)
                                .executes(context -> openGuide(context.getSource(), StringArgumentType.getString(context, "page"))))
                );
        // Duel subcommands. Lanes are limited to 0..3 by the argument type, so four lanes are
        // addressable and out-of-range input fails before any handler runs; handIndex has only a
        // lower bound of 0, leaving the upper bound to the duel service. For the bare player
        // argument at the end, Brigadier prefers a matching literal, so a player whose name equals
        // a subcommand such as accept or ready cannot be invited through the shorthand.
        root.then(class_2170.method_9247("duel")
                        .requires(source -> InfiniteCardRuntime.enabled())
                        .then(class_2170.method_9247("invite")
                                .then(class_2170.method_9244("player", class_2186.method_9305())
                                        .executes(context -> inviteDuel(context.getSource(), class_2186.method_9315(context, "player")))))
                        .then(class_2170.method_9247("accept")
                                .then(class_2170.method_9244("challenger", class_2186.method_9305())
                                        .executes(context -> acceptDuel(context.getSource(), class_2186.method_9315(context, "challenger")))))
                        .then(class_2170.method_9247("reject")
                                .then(class_2170.method_9244("challenger", class_2186.method_9305())
                                        .executes(context -> rejectDuel(context.getSource(), class_2186.method_9315(context, "challenger")))))
                        .then(class_2170.method_9247("deck")
                                .then(class_2170.method_9244("deckId", StringArgumentType.word())
                                        .suggests((context, builder) -> class_2172.method_9265(PvpPresetDecks.ids(), builder))
                                        .executes(context -> chooseDuelDeck(context.getSource(), StringArgumentType.getString(context, "deckId")))))
                        .then(class_2170.method_9247("ready")
                                .executes(context -> readyDuel(context.getSource())))
                        .then(class_2170.method_9247("status")
                                .executes(context -> showDuelStatus(context.getSource())))
                        .then(class_2170.method_9247("draw")
                                .then(class_2170.method_9247("deck")
                                        .executes(context -> drawDuelCard(context.getSource(), DrawSource.DECK)))
                                .then(class_2170.method_9247("side")
                                        .executes(context -> drawDuelCard(context.getSource(), DrawSource.SIDE))))
                        .then(class_2170.method_9247("play")
                                .then(class_2170.method_9244("handIndex", IntegerArgumentType.integer(0))
                                        .then(class_2170.method_9244("lane", IntegerArgumentType.integer(0, 3))
                                                .executes(context -> playDuelCard(context.getSource(),
                                                        IntegerArgumentType.getInteger(context, "handIndex"),
                                                        IntegerArgumentType.getInteger(context, "lane"))))))
                        .then(class_2170.method_9247("sacrifice")
                                .then(class_2170.method_9244("lane", IntegerArgumentType.integer(0, 3))
                                        .executes(context -> sacrificeDuelCard(context.getSource(),
                                                IntegerArgumentType.getInteger(context, "lane")))))
                        .then(class_2170.method_9247("end")
                                .executes(context -> endDuelTurn(context.getSource())))
                        .then(class_2170.method_9247("surrender")
                                .executes(context -> surrenderDuel(context.getSource())))
                        .then(class_2170.method_9247("offer_draw")
                                .executes(context -> offerDuelDraw(context.getSource())))
                        .then(class_2170.method_9247("accept_draw")
                                .executes(context -> acceptDuelDraw(context.getSource())))
                        .then(class_2170.method_9247("reject_draw")
                                .executes(context -> rejectDuelDraw(context.getSource())))
                        .then(class_2170.method_9247("cancel")
                                .executes(context -> cancelDuel(context.getSource())))
                        // "/ic duel <player>" is a shorthand for "/ic duel invite <player>"
                        .then(class_2170.method_9244("player", class_2186.method_9305())
                                .executes(context -> inviteDuel(context.getSource(), class_2186.method_9315(context, "player")))));
        // Read once each time the tree is built, so toggling debug content later has no effect on
        // these two branches until the commands are rebuilt.
        if (DebugContent.enabled()) {
            // Debug expedition commands, also gated on the runtime flag. start and storage fall
            // back to the identity id zombie when no id is given, and grant completes from the
            // loot card ids of the loaded expedition config.
            root.then(class_2170.method_9247("expedition")
                    .requires(source -> InfiniteCardRuntime.enabled())
                        .then(class_2170.method_9247("start")
                                .executes(context -> startDebugExpedition(context.getSource(), "zombie"))
                                .then(class_2170.method_9244("identityId", StringArgumentType.word())
                                        .suggests(EXPEDITION_IDENTITIES)
                                        .executes(context -> startDebugExpedition(context.getSource(), StringArgumentType.getString(context, "identityId")))))
                        .then(class_2170.method_9247("stop")
                                .executes(context -> stopDebugExpedition(context.getSource())))
                        .then(class_2170.method_9247("grant")
                                .then(class_2170.method_9244("cardId", StringArgumentType.word())
                                        .suggests(EXPEDITION_LOOT_CARDS)
                                        .executes(context -> grantDebugExpeditionCard(context.getSource(), StringArgumentType.getString(context, "cardId")))))
                        .then(class_2170.method_9247("storage")
                                .executes(context -> showDebugExpeditionStorage(context.getSource(), "zombie"))
                                .then(class_2170.method_9244("identityId", StringArgumentType.word())
                                        .suggests(EXPEDITION_IDENTITIES)
                                        .executes(context -> showDebugExpeditionStorage(context.getSource(), StringArgumentType.getString(context, "identityId")))))
                        .then(class_2170.method_9247("reload")
                                .executes(context -> reloadExpeditionConfig(context.getSource())))
            );

            // Single-player debug battle commands driven through InfiniteCardServices.BATTLES. The
            // hand and reward indices printed by state and rewards are zero-based and match the
            // handIndex and index arguments here. use and draw take the owner and source as free
            // words parsed later by parseOwner and parseDrawSource, so a typo yields a handler
            // error rather than a parse error. pressure accepts any integer, negative values
            // included.
            root.then(class_2170.method_9247("battle")
                    .requires(source -> InfiniteCardRuntime.enabled())
                    .then(class_2170.method_9247("start")
                            .executes(context -> startBattle(context.getSource())))
                    .then(class_2170.method_9247("boss")
                            .then(class_2170.method_9247("ghast")
                                    .executes(context -> startGhastBossDebugBattle(context.getSource())))
                            .then(class_2170.method_9247("warden")
                                    .executes(context -> startWardenBossDebugBattle(context.getSource())))
                            .then(class_2170.method_9247("wither")
                                    .executes(context -> startWitherBossDebugBattle(context.getSource())))
                            .then(class_2170.method_9247("dragon")
                                    .executes(context -> startEnderDragonBossDebugBattle(context.getSource()))))
                    .then(class_2170.method_9247("state")
                            .executes(context -> showState(context.getSource())))
                    .then(class_2170.method_9247("win")
                            .executes(context -> forceBattleOutcome(context.getSource(), BattleOutcome.VICTORY)))
                    .then(class_2170.method_9247("lose")
                            .executes(context -> forceBattleOutcome(context.getSource(), BattleOutcome.DEFEAT)))
                    .then(class_2170.method_9247("play")
                            .then(class_2170.method_9244("handIndex", IntegerArgumentType.integer(0))
                                    .then(class_2170.method_9244("lane", IntegerArgumentType.integer(0, 3))
                                            .executes(context -> playCard(context.getSource(),
                                                    IntegerArgumentType.getInteger(context, "handIndex"),
                                                    IntegerArgumentType.getInteger(context, "lane"))))))
                    .then(class_2170.method_9247("sacrifice")
                            .then(class_2170.method_9244("lane", IntegerArgumentType.integer(0, 3))
                                    .executes(context -> sacrifice(context.getSource(),
                                            IntegerArgumentType.getInteger(context, "lane")))))
                    .then(class_2170.method_9247("use")
                            .then(class_2170.method_9244("handIndex", IntegerArgumentType.integer(0))
                                    .then(class_2170.method_9244("targetOwner", StringArgumentType.word())
                                            .then(class_2170.method_9244("lane", IntegerArgumentType.integer(0, 3))
                                                    .executes(context -> useItem(context.getSource(),
                                                            IntegerArgumentType.getInteger(context, "handIndex"),
                                                            StringArgumentType.getString(context, "targetOwner"),
                                                            IntegerArgumentType.getInteger(context, "lane")))))))
                    .then(class_2170.method_9247("draw")
                            .then(class_2170.method_9244("source", StringArgumentType.word())
                                    .executes(context -> draw(context.getSource(),
                                            StringArgumentType.getString(context, "source")))))
                    .then(class_2170.method_9247("log")
                            .executes(context -> showLog(context.getSource())))
                    .then(class_2170.method_9247("rewards")
                            .executes(context -> showRewards(context.getSource())))
                    .then(class_2170.method_9247("reward")
                            .then(class_2170.method_9244("index", IntegerArgumentType.integer(0))
                                    .executes(context -> chooseReward(context.getSource(),
                                            IntegerArgumentType.getInteger(context, "index")))))
                    .then(class_2170.method_9247("pressure")
                            .then(class_2170.method_9244("amount", IntegerArgumentType.integer())
                                    .executes(context -> addPressure(context.getSource(),
                                            IntegerArgumentType.getInteger(context, "amount")))))
                    .then(class_2170.method_9247("debug")
                            .then(class_2170.method_9247("pack")
                                    .executes(context -> addDebugWarehouseCardPack(context.getSource())))
                            .then(class_2170.method_9247("playsound")
                                    .then(class_2170.method_9247("pack_open")
                                            .executes(context -> playDebugCardPackSound(context.getSource(), "pack_open")))
                                    .then(class_2170.method_9247("iron")
                                            .executes(context -> playDebugCardPackSound(context.getSource(), "iron")))
                                    .then(class_2170.method_9247("gold")
                                            .executes(context -> playDebugCardPackSound(context.getSource(), "gold")))
                                    .then(class_2170.method_9247("diamond")
                                            .executes(context -> playDebugCardPackSound(context.getSource(), "diamond")))
                                    .then(class_2170.method_9247("all")
                                            .executes(context -> playDebugCardPackSound(context.getSource(), "all"))))
                            .then(class_2170.method_9247("waxseal")
                                    .executes(context -> openDebugWaxSealPlacement(context.getSource(), "zombie"))
                                    .then(class_2170.method_9244("cardId", StringArgumentType.word())
                                            .suggests(CARD_IDS)
                                            .executes(context -> openDebugWaxSealPlacement(context.getSource(),
                                                    StringArgumentType.getString(context, "cardId")))))
                            .then(class_2170.method_9244("enabled", StringArgumentType.word())
                                    .executes(context -> setDebug(context.getSource(),
                                            StringArgumentType.getString(context, "enabled")))))
                    .then(class_2170.method_9247("end")
                            .executes(context -> endTurn(context.getSource())))
            );
        }
        // Registering merges root into the dispatcher, so every branch above, the conditional ones
        // included, must already be attached to root at this point.
        dispatcher.register(root);
    }

    /**
     * Duel handlers below share one shape: resolve the caller, forward to PvpRuntime.duels(), and
     * report through reportDuelAction. The target comes from a player-selector argument that is
     * resolved in the command lambda, so an unknown name fails there before the duel service is
     * called.
     */
    private static int inviteDuel(class_2168 source, class_3222 target) throws CommandSyntaxException {
        class_3222 player = getPlayer(source);
        return reportDuelAction(source, player, PvpRuntime.duels().invite(player, target));
    }

    /**
     * The caller is the invitee here; the challenger argument names who sent the invite, and the
     * duel service decides whether such an invite exists.
     */
    private static int acceptDuel(class_2168 source, class_3222 challenger) throws CommandSyntaxException {
        class_3222 player = getPlayer(source);
        return reportDuelAction(source, player, PvpRuntime.duels().accept(player, challenger));
    }

    /**
     * Mirrors acceptDuel, with the caller declining the named challenger's invite.
     */
    private static int rejectDuel(class_2168 source, class_3222 challenger) throws CommandSyntaxException {
        class_3222 player = getPlayer(source);
        return reportDuelAction(source, player, PvpRuntime.duels().reject(player, challenger));
    }

    /**
     * Deck choice, draw, play and sacrifice pass only the caller's UUID to the duel service, while
     * invite, ready and the end-of-game actions pass the player object. deckId is completed from
     * PvpPresetDecks.ids(), but any word reaches the service, which decides whether it is valid.
     */
    private static int chooseDuelDeck(class_2168 source, String deckId) throws CommandSyntaxException {
        class_3222 player = getPlayer(source);
        return reportDuelAction(source, player, PvpRuntime.duels().chooseDeck(player.method_5667(), deckId));
    }

    private static int readyDuel(class_2168 source) throws CommandSyntaxException {
        class_3222 player = getPlayer(source);
        return reportDuelAction(source, player, PvpRuntime.duels().ready(player));
    }

    /**
     * Prints the duel service's description to the caller as plain feedback and returns 1 whatever
     * the text says, since describe has no failure result.
     */
    private static int showDuelStatus(class_2168 source) throws CommandSyntaxException {
        class_3222 player = getPlayer(source);
        source.method_9226(() -> class_2561.method_43470(PvpRuntime.duels().describe(player)), false);
        return 1;
    }

    /**
     * drawSource is fixed by the literal deck or side node, so no parsing step is needed here,
     * unlike the debug battle draw command.
     */
    private static int drawDuelCard(class_2168 source, DrawSource drawSource) throws CommandSyntaxException {
        class_3222 player = getPlayer(source);
        return reportDuelAction(source, player, PvpRuntime.duels().draw(player.method_5667(), drawSource));
    }

    /**
     * handIndex is at least 0 and lane 0 to 3 by the argument types; whether the index exists in
     * the hand is left to the duel service's result.
     */
    private static int playDuelCard(class_2168 source, int handIndex, int lane) throws CommandSyntaxException {
        class_3222 player = getPlayer(source);
        return reportDuelAction(source, player, PvpRuntime.duels().play(player.method_5667(), handIndex, lane));
    }

    private static int sacrificeDuelCard(class_2168 source, int lane) throws CommandSyntaxException {
        class_3222 player = getPlayer(source);
        return reportDuelAction(source, player, PvpRuntime.duels().sacrifice(player.method_5667(), lane));
    }

    private static int endDuelTurn(class_2168 source) throws CommandSyntaxException {
        class_3222 player = getPlayer(source);
        return reportDuelAction(source, player, PvpRuntime.duels().endTurn(player));
    }

    private static int surrenderDuel(class_2168 source) throws CommandSyntaxException {
        class_3222 player = getPlayer(source);
        return reportDuelAction(source, player, PvpRuntime.duels().surrender(player));
    }

    /**
     * offerDraw, acceptDraw and rejectDraw are separate commands; this class keeps no record of a
     * pending offer and relies on the duel service to pair them.
     */
    private static int offerDuelDraw(class_2168 source) throws CommandSyntaxException {
        class_3222 player = getPlayer(source);
        return reportDuelAction(source, player, PvpRuntime.duels().offerDraw(player));
    }

    private static int acceptDuelDraw(class_2168 source) throws CommandSyntaxException {
        class_3222 player = getPlayer(source);
        return reportDuelAction(source, player, PvpRuntime.duels().acceptDraw(player));
    }

    private static int rejectDuelDraw(class_2168 source) throws CommandSyntaxException {
        class_3222 player = getPlayer(source);
        return reportDuelAction(source, player, PvpRuntime.duels().rejectDraw(player));
    }

    /**
     * cancel and surrender map to separate duel-service calls; this class treats them identically
     * and only relays the result.
     */
    private static int cancelDuel(class_2168 source) throws CommandSyntaxException {
        class_3222 player = getPlayer(source);
        return reportDuelAction(source, player, PvpRuntime.duels().cancel(player));
    }

    /**
     * Failures go to the command source as an error and return 0 so Brigadier counts the command
     * as failed. Successes go to the player's message bar with a PvP: prefix instead of the
     * source's feedback channel, so a successful duel command prints no ordinary feedback line.
     */
    private static int reportDuelAction(class_2168 source, class_3222 player, PvpActionResult result) {
        if (!result.success()) {
            source.method_9213(class_2561.method_43470(result.message()));
            return 0;
        }
        MessageBar.systemPlain(player, "PvP: " + result.message());
        return 1;
    }

    /**
     * Sets the runtime flag, then syncs adventure items for every player on the server's player
     * list. The true flag on the feedback call also relays the notice to other operators. No
     * permission requirement guards this path.
     */
    private static int enableMod(class_2168 source) {
        InfiniteCardRuntime.enable();
        source.method_9211().method_3760().method_14571().forEach(AdventureInventoryManager::syncAdventureItems);
        source.method_9226(() -> class_2561.method_43470("Infinite Card enabled."), true);
        return 1;
    }

    /**
     * Only sources with permission level 2 reach this. After the flag is cleared, each online
     * player's expedition, battle, run, arena, music and runtime items are reset through
     * clearPlayerRuntimeState; players who join later are not touched here.
     */
    private static int disableMod(class_2168 source) {
        InfiniteCardRuntime.disable();
        source.method_9211().method_3760().method_14571().forEach(InfiniteCardCommand::clearPlayerRuntimeState);
        source.method_9226(() -> class_2561.method_43470("Infinite Card disabled. Use /ic enable to restore it."), true);
        return 1;
    }

    /**
     * Resets only the caller, then re-adds adventure items only while the runtime is enabled, so a
     * restart while disabled leaves the player reset with nothing synced back.
     */
    private static int restartPlayerState(class_2168 source) throws CommandSyntaxException {
        class_3222 player = getPlayer(source);
        clearPlayerRuntimeState(player);
        if (InfiniteCardRuntime.enabled()) {
            AdventureInventoryManager.syncAdventureItems(player);
        }
        source.method_9226(() -> class_2561.method_43470("Infinite Card state restarted for " + player.method_5477().getString() + "."), false);
        return 1;
    }

    /**
     * Reads the flag at call time and changes nothing.
     */
    private static int showRuntimeStatus(class_2168 source) {
        source.method_9226(() -> class_2561.method_43470("Infinite Card is " + (InfiniteCardRuntime.enabled() ? "enabled" : "disabled") + "."), false);
        return 1;
    }

    /**
     * Prints the config location as an absolute, normalised path, so redundant segments such as .
     * and .. are removed from the shown text.
     */
    private static int showConfigPath(class_2168 source) {
        source.method_9226(() -> class_2561.method_43470("Infinite Card player config: " + PlayerGlobalConfig.configPath().toAbsolutePath().normalize()), false);
        return 1;
    }

    /**
     * Re-reads or creates the player config and takes enabledOnStartup as the new runtime state,
     * then brings every online player in line: synced items if enabled, cleared state if disabled.
     * Example: a config with enabledOnStartup false turns the runtime off and clears each online
     * player's battle, run and arena through the same teardown that /ic disable uses.
     */
    private static int reloadConfig(class_2168 source) {
        PlayerGlobalConfig config = PlayerGlobalConfig.loadOrCreate();
        InfiniteCardRuntime.setEnabled(config.enabledOnStartup());
        source.method_9211().method_3760().method_14571().forEach(player -> {
            if (InfiniteCardRuntime.enabled()) {
                AdventureInventoryManager.syncAdventureItems(player);
            } else {
                clearPlayerRuntimeState(player);
            }
        });
        source.method_9226(() -> class_2561.method_43470("Infinite Card player config reloaded. Runtime is " + (InfiniteCardRuntime.enabled() ? "enabled" : "disabled") + "."), true);
        return 1;
    }

    /**
     * pageId is any single word; suggestions come from GuideBookLibrary but are not checked here,
     * so an unknown id is passed straight to InfiniteCardNetworking.
     */
    private static int openGuide(class_2168 source, String pageId) throws CommandSyntaxException {
        class_3222 player = getPlayer(source);
        InfiniteCardNetworking.openGuideBook(player, pageId);
        return 1;
    }

    /**
     * Stores the hint flag per player UUID, then confirms it in the player's chosen language
     * through guideText.
     */
    private static int setGuideHints(class_2168 source, boolean enabled) throws CommandSyntaxException {
        class_3222 player = getPlayer(source);
        InfiniteCardServices.SETTINGS.setGuideHintsEnabled(player.method_5667(), enabled);
        MessageBar.systemPlain(player, guideText(player, enabled ? "settings.guide_hints_enabled" : "settings.guide_hints_disabled"));
        return 1;
    }

    /**
     * Builds the status line from two lookups in the same language: the on or off word is
     * translated first and passed as an argument into the status template.
     */
    private static int showGuideHintsStatus(class_2168 source) throws CommandSyntaxException {
        class_3222 player = getPlayer(source);
        boolean enabled = InfiniteCardServices.SETTINGS.guideHintsEnabled(player.method_5667());
        InfiniteCardLanguage language = InfiniteCardServices.LANGUAGES.language(player.method_5667());
        MessageBar.systemPlain(player, InfiniteCardTexts.t(language, "settings.guide_hints_status",
                InfiniteCardTexts.t(language, enabled ? "settings.on" : "settings.off")));
        return 1;
    }

    /**
     * Resets the stored hint state for this UUID and confirms in the player's language.
     */
    private static int resetGuideHints(class_2168 source) throws CommandSyntaxException {
        class_3222 player = getPlayer(source);
        InfiniteCardServices.SETTINGS.resetGuideHints(player.method_5667());
        MessageBar.systemPlain(player, guideText(player, "settings.guide_hints_reset"));
        return 1;
    }

    /**
     * Resolves the player's language by UUID and translates one key, so the setter and reset
     * confirmations follow the player's language setting.
     */
    private static String guideText(class_3222 player, String key) {
        return InfiniteCardTexts.t(InfiniteCardServices.LANGUAGES.language(player.method_5667()), key);
    }

    /**
     * Shared teardown for disable, restart and a reload that leaves the runtime off. Steps run in
     * a fixed order: stop any expedition, passing false where the debug stop command passes true,
     * drop the battle, abandon the run, restore the arena, stop music and reset runtime items.
     * Every call is made unconditionally, so no active expedition, battle or run is required
     * before calling it.
     */
    private static void clearPlayerRuntimeState(class_3222 player) {
        ExpeditionRuntime.stop(player, false);
        InfiniteCardServices.BATTLES.clearBattle(player.method_5667());
        InfiniteCardServices.RUNS.abandonRun(player.method_5667());
        BattleArenaManager.restoreArenaForPlayer(player);
        InfiniteCardMusicManager.stopMusic(player);
        AdventureInventoryManager.resetRuntimeItems(player);
    }

    /**
     * Returns 0 without an error line when ExpeditionRuntime.startDebug refuses; this handler adds
     * no explanation of its own.
     */
    private static int startDebugExpedition(class_2168 source, String identityId) throws CommandSyntaxException {
        class_3222 player = getPlayer(source);
        boolean started = ExpeditionRuntime.startDebug(player, identityId);
        if (started) {
            source.method_9226(() -> class_2561.method_43470("[DEBUG] Expedition prototype started: " + identityId + "."), false);
            return 1;
        }
        return 0;
    }

    /**
     * The boolean from ExpeditionRuntime.stop becomes the command result directly; no feedback
     * line is sent here.
     */
    private static int stopDebugExpedition(class_2168 source) throws CommandSyntaxException {
        class_3222 player = getPlayer(source);
        return ExpeditionRuntime.stop(player, true) ? 1 : 0;
    }

    /**
     * Always returns 1; count is whatever ExpeditionRuntime.reloadConfig reports, and it is
     * printed even when zero.
     */
    private static int reloadExpeditionConfig(class_2168 source) {
        int count = ExpeditionRuntime.reloadConfig();
        source.method_9226(() -> class_2561.method_43470("[DEBUG] Reloaded expedition identities: " + count + "."), false);
        return 1;
    }

    /**
     * A false result is reported with one message naming both conditions, since this handler
     * cannot tell a missing expedition from an unknown card id.
     */
    private static int grantDebugExpeditionCard(class_2168 source, String cardId) throws CommandSyntaxException {
        class_3222 player = getPlayer(source);
        if (!ExpeditionRuntime.grantDebugCard(player, cardId)) {
            source.method_9213(class_2561.method_43470("[DEBUG] Start an expedition and use a valid expedition card id."));
            return 0;
        }
        return 1;
    }

    /**
     * identityId defaults to zombie at the tree level; the summary text comes entirely from
     * ExpeditionRuntime.
     */
    private static int showDebugExpeditionStorage(class_2168 source, String identityId) throws CommandSyntaxException {
        class_3222 player = getPlayer(source);
        source.method_9226(() -> class_2561.method_43470(ExpeditionRuntime.debugStorageSummary(player, identityId)), false);
        return 1;
    }

    /**
     * Starts a standard battle keyed by the player's UUID, passing a long read from the player's
     * world, then syncs the arena before the confirmation is sent. What happens if a battle
     * already exists is left to the battle service.
     */
    private static int startBattle(class_2168 source) throws CommandSyntaxException {
        class_3222 player = getPlayer(source);
        InfiniteCardServices.BATTLES.startBattle(player.method_5667(), player.method_37908().method_8510());
        syncArena(player);
        source.method_9226(() -> class_2561.method_43470("Infinite Card battle started. Use /ic battle state to inspect it."), false);
        return 1;
    }

    /**
     * Boss debug starters differ from startBattle by building a dedicated arena through
     * BattleArenaManager instead of calling syncArena; the warden, wither and ender dragon
     * variants below repeat this pattern.
     */
    private static int startGhastBossDebugBattle(class_2168 source) throws CommandSyntaxException {
        class_3222 player = getPlayer(source);
        InfiniteCardServices.BATTLES.startGhastBossDebugBattle(player.method_5667(), player.method_37908().method_8510());
        BattleArenaManager.createGhastBossDebugArena(player);
        source.method_9226(() -> class_2561.method_43470("Infinite Card ghast boss debug battle started."), false);
        return 1;
    }

    private static int startWardenBossDebugBattle(class_2168 source) throws CommandSyntaxException {
        class_3222 player = getPlayer(source);
        InfiniteCardServices.BATTLES.startWardenBossDebugBattle(player.method_5667(), player.method_37908().method_8510());
        BattleArenaManager.createWardenBossDebugArena(player);
        source.method_9226(() -> class_2561.method_43470("Infinite Card warden boss debug battle started."), false);
        return 1;
    }

    private static int startWitherBossDebugBattle(class_2168 source) throws CommandSyntaxException {
        class_3222 player = getPlayer(source);
        InfiniteCardServices.BATTLES.startWitherBossDebugBattle(player.method_5667(), player.method_37908().method_8510());
        BattleArenaManager.createWitherBossDebugArena(player);
        source.method_9226(() -> class_2561.method_43470("Infinite Card wither boss debug battle started."), false);
        return 1;
    }

    private static int startEnderDragonBossDebugBattle(class_2168 source) throws CommandSyntaxException {
        class_3222 player = getPlayer(source);
        InfiniteCardServices.BATTLES.startEnderDragonBossDebugBattle(player.method_5667(), player.method_37908().method_8510());
        BattleArenaManager.createEnderDragonBossDebugArena(player);
        source.method_9226(() -> class_2561.method_43470("Infinite Card ender dragon boss debug battle started."), false);
        return 1;
    }

    /**
     * requireSnapshot throws NO_ACTIVE_BATTLE when the caller has no battle, so formatState never
     * receives a missing snapshot.
     */
    private static int showState(class_2168 source) throws CommandSyntaxException {
        BattleSnapshot snapshot = requireSnapshot(source);
        source.method_9226(() -> class_2561.method_43470(formatState(snapshot)), false);
        return 1;
    }

    /**
     * Routed through BattleArenaManager rather than the battle service; a false return is treated
     * as no active battle and thrown instead of returning 0.
     */
    private static int forceBattleOutcome(class_2168 source, BattleOutcome outcome) throws CommandSyntaxException {
        class_3222 player = getPlayer(source);
        boolean changed = BattleArenaManager.forceBattleOutcome(player, outcome);
        if (!changed) {
            throw NO_ACTIVE_BATTLE.create();
        }
        source.method_9226(() -> class_2561.method_43470("Infinite Card battle force-ended: " + outcome + "."), false);
        return 1;
    }

    /**
     * On success the order matters: the service applies the play, syncArena updates the world, and
     * only then is the snapshot read, so the printed board shows the post-play state. A failed
     * play sends the service's message as an error and skips the arena sync. If no snapshot
     * remains after a successful play, requireSnapshot throws and the success lines are not sent.
     */
    private static int playCard(class_2168 source, int handIndex, int lane) throws CommandSyntaxException {
        class_3222 player = getPlayer(source);
        UUID playerId = player.method_5667();
        PlayCardResult result = InfiniteCardServices.BATTLES.playCard(playerId, handIndex, lane);
        if (result.success()) {
            syncArena(player);
            BattleSnapshot snapshot = requireSnapshot(source);
            source.method_9226(() -> class_2561.method_43470("Played card " + handIndex + " into lane " + lane + "."), false);
            source.method_9226(() -> class_2561.method_43470(formatBoard(snapshot)), false);
            return 1;
        }
        source.method_9213(class_2561.method_43470(result.message()));
        return 0;
    }

    /**
     * Same order as playCard; the sacrifice total printed comes from the snapshot read after the
     * action, so it shows the value after this sacrifice was applied.
     */
    private static int sacrifice(class_2168 source, int lane) throws CommandSyntaxException {
        class_3222 player = getPlayer(source);
        UUID playerId = player.method_5667();
        PlayCardResult result = InfiniteCardServices.BATTLES.sacrifice(playerId, lane);
        if (result.success()) {
            syncArena(player);
            BattleSnapshot snapshot = requireSnapshot(source);
            source.method_9226(() -> class_2561.method_43470("Sacrificed lane " + lane + ". Sacrifices: " + snapshot.sacrifices()), false);
            source.method_9226(() -> class_2561.method_43470(formatBoard(snapshot)), false);
            return 1;
        }
        source.method_9213(class_2561.method_43470(result.message()));
        return 0;
    }

    /**
     * The owner word is parsed before getPlayer, so a bad owner is reported even from a non-player
     * source. Example: targetOwner e with lane 2 becomes Owner.ENEMY and lane 2, while targetOwner
     * foo returns 0 with the owner error.
     */
    private static int useItem(class_2168 source, int handIndex, String targetOwnerName, int lane) throws CommandSyntaxException {
        Owner targetOwner = parseOwner(targetOwnerName);
        if (targetOwner == null) {
            source.method_9213(class_2561.method_43470("Target owner must be player or enemy."));
            return 0;
        }

        class_3222 player = getPlayer(source);
        UUID playerId = player.method_5667();
        CardUseResult result = InfiniteCardServices.BATTLES.useItem(playerId, handIndex, targetOwner, lane);
        if (result.success()) {
            syncArena(player);
            BattleSnapshot snapshot = requireSnapshot(source);
            source.method_9226(() -> class_2561.method_43470(result.message()), false);
            source.method_9226(() -> class_2561.method_43470(formatBoard(snapshot)), false);
            return 1;
        }
        source.method_9213(class_2561.method_43470(result.message()));
        return 0;
    }

    /**
     * Accepted words come from parseDrawSource: deck or main draw from the deck, side or supply
     * from the side deck. Unlike playCard, success prints only the service message and no board.
     */
    private static int draw(class_2168 source, String sourceName) throws CommandSyntaxException {
        DrawSource drawSource = parseDrawSource(sourceName);
        if (drawSource == null) {
            source.method_9213(class_2561.method_43470("Draw source must be deck or side."));
            return 0;
        }

        class_3222 player = getPlayer(source);
        UUID playerId = player.method_5667();
        DrawResult result = InfiniteCardServices.BATTLES.draw(playerId, drawSource);
        if (result.success()) {
            syncArena(player);
            source.method_9226(() -> class_2561.method_43470(result.message()), false);
            return 1;
        }
        source.method_9213(class_2561.method_43470(result.message()));
        return 0;
    }

    /**
     * Renders the snapshot's recentLog, so only the entries the snapshot carries are shown,
     * numbered from 1.
     */
    private static int showLog(class_2168 source) throws CommandSyntaxException {
        BattleSnapshot snapshot = requireSnapshot(source);
        source.method_9226(() -> class_2561.method_43470(formatLog(snapshot.recentLog())), false);
        return 1;
    }

    /**
     * Lists rewards from the snapshot with the zero-based indices that chooseReward expects.
     */
    private static int showRewards(class_2168 source) throws CommandSyntaxException {
        BattleSnapshot snapshot = requireSnapshot(source);
        source.method_9226(() -> class_2561.method_43470(formatRewards(snapshot)), false);
        return 1;
    }

    /**
     * Whether index names an available reward is decided by the battle service; this handler
     * relays its message and syncs the arena only after a successful choice.
     */
    private static int chooseReward(class_2168 source, int index) throws CommandSyntaxException {
        class_3222 player = getPlayer(source);
        UUID playerId = player.method_5667();
        RewardResult result = InfiniteCardServices.BATTLES.chooseReward(playerId, index);
        if (result.success()) {
            syncArena(player);
            source.method_9226(() -> class_2561.method_43470(result.message()), false);
            return 1;
        }
        source.method_9213(class_2561.method_43470(result.message()));
        return 0;
    }

    /**
     * addPressure returns nothing, so a missing battle is only noticed when requireSnapshot runs
     * after the sync and throws NO_ACTIVE_BATTLE. The printed pressure and phase come from the
     * snapshot read after the change.
     */
    private static int addPressure(class_2168 source, int amount) throws CommandSyntaxException {
        class_3222 player = getPlayer(source);
        UUID playerId = player.method_5667();
        InfiniteCardServices.BATTLES.addPressure(playerId, amount);
        syncArena(player);
        BattleSnapshot snapshot = requireSnapshot(source);
        source.method_9226(() -> class_2561.method_43470("Pressure is now " + snapshot.pressure() + ". Phase: " + snapshot.phase()), false);
        return 1;
    }

    /**
     * The value is parsed before the player is resolved; a false from setDebugMode means there is
     * no battle to change and is thrown rather than returned.
     */
    private static int setDebug(class_2168 source, String enabledValue) throws CommandSyntaxException {
        // Boxed Boolean so that null can signal an unrecognised word.
        Boolean enabled = parseBoolean(enabledValue);
        if (enabled == null) {
            source.method_9213(class_2561.method_43470("Debug value must be on/off, true/false, or 1/0."));
            return 0;
        }

        class_3222 player = getPlayer(source);
        UUID playerId = player.method_5667();
        boolean changed = InfiniteCardServices.BATTLES.setDebugMode(playerId, enabled);

        if (!changed) {
            throw NO_ACTIVE_BATTLE.create();
        }

        syncArena(player);
        source.method_9226(() -> class_2561.method_43470("Infinite Card debug mode " + (enabled ? "enabled" : "disabled") + "."), false);
        return 1;
    }

    /**
     * cardId defaults to zombie at the tree level and must name a built-in card. The player's
     * difficulty setting is passed as its enum constant name, together with the card id, to
     * InfiniteCardNetworking.
     */
    private static int openDebugWaxSealPlacement(class_2168 source, String cardId) throws CommandSyntaxException {
        class_3222 player = getPlayer(source);
        CardDefinition card = BuiltinCards.find(cardId).orElse(null);
        if (card == null) {
            source.method_9213(class_2561.method_43470("Unknown card id: " + cardId));
            return 0;
        }
        String difficulty = InfiniteCardServices.SETTINGS.difficulty(player.method_5667()).name();
        InfiniteCardNetworking.openDebugWaxSealPlacement(player, card.id(), difficulty);
        source.method_9226(() -> class_2561.method_43470("Opened debug wax seal placement for " + card.id() + "."), false);
        return 1;
    }

    /**
     * Creates a debug pack stack, then stores its pack id plus data taken from the stack as a
     * WarehouseCardPack for this UUID. count is the number the warehouse returns after the add,
     * printed as the pack total.
     */
    private static int addDebugWarehouseCardPack(class_2168 source) throws CommandSyntaxException {
        class_3222 player = getPlayer(source);
        class_1799 pack = AdventureCardPackData.createDebugWarehouseStack(player);
        int count = InfiniteCardServices.WAREHOUSE.addCardPack(player.method_5667(),
                new WarehouseCardPack(
                        AdventureCardPackData.packId(pack),
                        pack.method_7948()
                ));
        source.method_9226(() -> class_2561.method_43470("Debug Adventure Card Pack added to warehouse. Warehouse packs: " + count + "."), false);
        return 1;
    }

    /**
     * cueId is always one of the fixed literals in the tree; a false from playDebugCue is still
     * reported as an unknown cue.
     */
    private static int playDebugCardPackSound(class_2168 source, String cueId) throws CommandSyntaxException {
        class_3222 player = getPlayer(source);
        if (!AdventureCardPackSounds.playDebugCue(player, cueId)) {
            source.method_9213(class_2561.method_43470("[DEBUG] Unknown card-pack sound cue: " + cueId));
            return 0;
        }
        source.method_9226(() -> class_2561.method_43470("[DEBUG] Playing card-pack sound cue: " + cueId + "."), false);
        return 1;
    }

    /**
     * Two paths. When BattleArenaManager begins an end-turn resolution, the handler returns at
     * once, prints only a notice and leaves the turn to that process. Otherwise the battle service
     * ends the turn directly, the arena is synced, and a snapshot read afterwards supplies the
     * pressure, the board, the next turn number and materials.
     */
    private static int endTurn(class_2168 source) throws CommandSyntaxException {
        class_3222 player = getPlayer(source);
        UUID playerId = player.method_5667();

        if (BattleArenaManager.beginEndTurnResolution(player)) {
            source.method_9226(() -> class_2561.method_43470("Resolving turn from overhead view."), false);
            return 1;
        }

        InfiniteCardServices.BATTLES.endTurn(playerId);
        syncArena(player);
        BattleSnapshot snapshot = requireSnapshot(source);
        source.method_9226(() -> class_2561.method_43470("Player turn ended. Current pressure: " + snapshot.pressure()), false);
        source.method_9226(() -> class_2561.method_43470(formatBoard(snapshot)), false);
        source.method_9226(() -> class_2561.method_43470("Next player turn: " + snapshot.turnNumber() + ", materials " + snapshot.materials() + "/" + snapshot.maxMaterials()), false);
        return 1;
    }

    /**
     * Converts the generic not-a-player exception into PLAYER_ONLY so callers get this mod's
     * message; every handler that touches player state goes through here.
     */
    private static class_3222 getPlayer(class_2168 source) throws CommandSyntaxException {
        try {
            return source.method_9207();
        } catch (CommandSyntaxException exception) {
            throw PLAYER_ONLY.create();
        }
    }

    /**
     * Single indirection to the arena manager, called after successful battle changes so the world
     * matches the service state.
     */
    private static void syncArena(class_3222 player) {
        BattleArenaManager.syncArenaForPlayer(player);
    }

    /**
     * Resolves the caller again and fetches the battle snapshot by UUID; an empty result becomes
     * NO_ACTIVE_BATTLE, so callers can rely on a snapshot being returned.
     */
    private static BattleSnapshot requireSnapshot(class_2168 source) throws CommandSyntaxException {
        class_3222 player = getPlayer(source);
        return InfiniteCardServices.BATTLES.getSnapshot(player.method_5667()).orElseThrow(NO_ACTIVE_BATTLE::create);
    }

    /**
     * Builds the multi-line text for /ic battle state. Every incoming enemy intent is listed, but
     * the queue is capped at three: for a queue of five, only entries [0] to [2] appear. Hand
     * entries use zero-based indices matching the play and use commands, and the board is appended
     * last through formatBoard.
     */
    private static String formatState(BattleSnapshot battle) {
        StringBuilder builder = new StringBuilder();
        builder.append("Phase: ").append(battle.phase());
        builder.append("\nOutcome: ").append(battle.outcome());
        builder.append("\nTurn: ").append(battle.turnNumber()).append(" / ").append(battle.turnOwner());
        builder.append("\nMaterials: ").append(battle.materials()).append("/").append(battle.maxMaterials());
        builder.append("\nSacrifices: ").append(battle.sacrifices());
        builder.append("\nPressure: ").append(battle.pressure());
        builder.append("\nNeeds draw: ").append(battle.needsDraw()).append("  Debug: ").append(battle.debugMode());
        builder.append("\nDeck: ").append(battle.deckSize()).append(" Side: ").append(battle.sideDeckSize()).append(" Discard: ").append(battle.discardSize());
        builder.append("\nEnemy incoming:");
        if (battle.enemyIncoming().isEmpty()) {
            builder.append(" none");
        } else {
            appendIntents(builder, battle.enemyIncoming(), battle.enemyIncoming().size());
        }
        builder.append("\nEnemy queue:");
        if (battle.enemyQueue().isEmpty()) {
            builder.append(" none");
        } else {
            // Math.min keeps the loop inside the list when fewer than three intents are queued.
            appendIntents(builder, battle.enemyQueue(), Math.min(3, battle.enemyQueue().size()));
        }
        builder.append("\nHand:");
        for (int i = 0; i < battle.hand().size(); i++) {
            BattleSnapshot.CardView card = battle.hand().get(i);
            builder.append("\n  [").append(i).append("] ");
            appendCard(builder, card);
        }
        builder.append("\n").append(formatBoard(battle));
        return builder.toString();
    }

    /**
     * Returns a fixed message for an empty reward list; otherwise each line uses the zero-based
     * index that /ic battle reward takes.
     */
    private static String formatRewards(BattleSnapshot battle) {
        if (battle.rewards().isEmpty()) {
            return "No rewards available.";
        }
        StringBuilder builder = new StringBuilder("Rewards:");
        for (int i = 0; i < battle.rewards().size(); i++) {
            builder.append("\n  [").append(i).append("] ");
            appendCard(builder, battle.rewards().get(i));
        }
        return builder.toString();
    }

    /**
     * Numbers entries from 1 for reading, unlike hand and reward lists, which stay zero-based
     * because their indices are typed back into commands. Example: a two-entry log prints lines
     * starting 1. and 2.
     */
    private static String formatLog(List<String> recentLog) {
        if (recentLog.isEmpty()) {
            return "Battle log is empty.";
        }
        StringBuilder builder = new StringBuilder("Battle log:");
        for (int i = 0; i < recentLog.size(); i++) {
            builder.append("\n").append(i + 1).append(". ").append(recentLog.get(i));
        }
        return builder.toString();
    }

    /**
     * Prints cost as materials/sacrifices. Example: a card with id x, 2 materials, 1 sacrifice,
     * attack 3 and health 4 appears as x cost=2/1 atk=3 hp=4.
     */
    private static void appendCard(StringBuilder builder, BattleSnapshot.CardView card) {
        builder.append(card.id())
                .append(" cost=").append(card.materials()).append("/").append(card.sacrifices())
                .append(" atk=").append(card.attack())
                .append(" hp=").append(card.health());
    }

    /**
     * count must not exceed intents.size(); formatState passes either the full size or a value
     * capped by Math.min. Each line shows the intent's turn and lane before the card text.
     */
    private static void appendIntents(StringBuilder builder, List<BattleSnapshot.IntentView> intents, int count) {
        for (int i = 0; i < count; i++) {
            BattleSnapshot.IntentView intent = intents.get(i);
            builder.append("\n  [").append(i).append("] ");
            builder.append("turn=").append(intent.turn());
            builder.append(" lane=").append(intent.lane()).append(" ");
            appendCard(builder, intent.card());
        }
    }

    /**
     * Builds two lines, enemy board first and player board second, with one bracketed cell per
     * unit in list order, each followed by a space, so both lines end with a trailing space.
     */
    private static String formatBoard(BattleSnapshot battle) {
        StringBuilder enemy = new StringBuilder("Enemy: ");
        StringBuilder player = new StringBuilder("Player: ");
        for (BattleSnapshot.UnitView unit : battle.enemyBoard()) {
            enemy.append(formatUnit(unit)).append(" ");
        }
        for (BattleSnapshot.UnitView unit : battle.playerBoard()) {
            player.append(formatUnit(unit)).append(" ");
        }
        return enemy.append("\n").append(player).toString();
    }

    /**
     * Empty lanes print [ ]. Health collapses to one number when at maximum and otherwise shows
     * current/max. Example: attack 2 with health 5 of 5 gives [x 2/5], while health 3 of 5 gives
     * [x 2/3/5].
     */
    private static String formatUnit(BattleSnapshot.UnitView unit) {
        if (unit.empty()) {
            return "[ ]";
        }
        String health = unit.health() == unit.maxHealth()
                ? String.valueOf(unit.health())
                : unit.health() + "/" + unit.maxHealth();
        return "[" + unit.cardId() + " " + unit.attack() + "/" + health + "]";
    }

    /**
     * Case-insensitive, with single-letter aliases; null tells useItem to report an error rather
     * than throw.
     */
    private static Owner parseOwner(String value) {
        return switch (value.toLowerCase()) {
            case "player", "p" -> Owner.PLAYER;
            case "enemy", "e" -> Owner.ENEMY;
            default -> null;
        };
    }

    /**
     * Maps two spellings to each draw source; anything else yields null for the caller's error
     * path.
     */
    private static DrawSource parseDrawSource(String value) {
        return switch (value.toLowerCase()) {
            case "deck", "main" -> DrawSource.DECK;
            case "side", "supply" -> DrawSource.SIDE;
            default -> null;
        };
    }

    /**
     * Accepts yes and no besides the on/off, true/false and 1/0 words named in setDebug's error
     * text; null marks any other input.
     */
    private static Boolean parseBoolean(String value) {
        return switch (value.toLowerCase()) {
            case "on", "true", "1", "yes" -> true;
            case "off", "false", "0", "no" -> false;
            default -> null;
        };
    }
}
