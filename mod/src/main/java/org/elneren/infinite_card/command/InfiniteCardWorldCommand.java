/*
 * Registers more "/ic" subtrees on the same root literal: arena control, background music,
 * per-player language and an item-granting card command. Arena commands are gated on
 * InfiniteCardRuntime.enabled(), card giving on method_9259(2), and bgm and lang carry no gate.
 * Each executor resolves the player via getPlayer and then delegates to BattleArenaManager,
 * InfiniteCardMusicManager, the language service or the card registry. Three suggestion providers
 * feed tab completion for card ids, language codes and lowercase theme names. A language change
 * also re-syncs adventure items and refreshes the arena so that text already shown is rebuilt in
 * the new language.
 */
package org.elneren.infinite_card.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.Arrays;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

import org.elneren.infinite_card.InfiniteCardRuntime;
import org.elneren.infinite_card.InfiniteCardServices;
import org.elneren.infinite_card.adventure.BattleTheme;
import org.elneren.infinite_card.audio.InfiniteCardMusicManager;
import org.elneren.infinite_card.card.BuiltinCards;
import org.elneren.infinite_card.card.CardDefinition;
import org.elneren.infinite_card.card.CardStackData;
import org.elneren.infinite_card.inventory.AdventureInventoryManager;
import org.elneren.infinite_card.lang.InfiniteCardLanguage;
import org.elneren.infinite_card.lang.InfiniteCardTexts;
import org.elneren.infinite_card.world.BattleArenaManager;

public final class InfiniteCardWorldCommand {
    /**
     * Same fixed message as the run command, used when the source has no player.
     */
    private static final SimpleCommandExceptionType PLAYER_ONLY = new SimpleCommandExceptionType(class_2561.method_43470("This command must be run by a player."));
    /**
     * Built on each suggestion request from BuiltinCards.all(), so the suggestions always track
     * the same registry that giveCard searches with find.
     */
    private static final SuggestionProvider<class_2168> CARD_IDS = (context, builder) -> class_2172.method_9264(
            BuiltinCards.all().stream().map(CardDefinition::id),
            builder
    );
    private static final SuggestionProvider<class_2168> LANGUAGE_CODES = (context, builder) -> class_2172.method_9264(
            Arrays.stream(InfiniteCardLanguage.values()).map(InfiniteCardLanguage::code),
            builder
    );
    /**
     * Suggests lowercase enum names; parseTheme compares without case, so both the suggested form
     * and any other casing resolve.
     */
    private static final SuggestionProvider<class_2168> THEMES = (context, builder) -> class_2172.method_9264(
            Arrays.stream(BattleTheme.values()).map(theme -> theme.name().toLowerCase()),
            builder
    );

    private InfiniteCardWorldCommand() {
    }

    public static void register() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> register(dispatcher));
    }

    private static void register(CommandDispatcher<class_2168> dispatcher) {
        // Within "bgm", the literals stop, map and victory sit beside the free "theme" word. When
        // a literal matches, Brigadier takes it over the argument, so those three words always run
        // their own handlers. "card give" without a count gives 1, and an explicit count is
        // limited to 1..64 while parsing.
        dispatcher.register(class_2170.method_9247("ic")
                .then(class_2170.method_9247("arena").requires(source -> InfiniteCardRuntime.enabled())
                        .then(class_2170.method_9247("create").executes(ctx -> createArena(ctx.getSource())))
                        .then(class_2170.method_9247("sync").executes(ctx -> syncArena(ctx.getSource())))
                        .then(class_2170.method_9247("restore").executes(ctx -> restoreArena(ctx.getSource()))))
                .then(class_2170.method_9247("bgm")
                        .then(class_2170.method_9247("stop").executes(ctx -> stopThemeBgm(ctx.getSource())))
                        .then(class_2170.method_9247("map").executes(ctx -> playMapBgm(ctx.getSource())))
                        .then(class_2170.method_9247("victory").executes(ctx -> playVictoryCue(ctx.getSource())))
                        .then(class_2170.method_9244("theme", StringArgumentType.word())
                                .suggests(THEMES)
                                .executes(ctx -> playThemeBgm(ctx.getSource(), StringArgumentType.getString(ctx, "theme")))))
                .then(class_2170.method_9247("lang")
                        .executes(ctx -> showLanguage(ctx.getSource()))
                        .then(class_2170.method_9244("language", StringArgumentType.word())
                                .suggests(LANGUAGE_CODES)
                                .executes(ctx -> setLanguage(ctx.getSource(), StringArgumentType.getString(ctx, "language")))))
                .then(class_2170.method_9247("card").requires(source -> source.method_9259(2))
                        .then(class_2170.method_9247("give")
                                .then(class_2170.method_9244("cardId", StringArgumentType.word())
                                        .suggests(CARD_IDS)
                                        .executes(ctx -> giveCard(ctx.getSource(), StringArgumentType.getString(ctx, "cardId"), 1))
                                        .then(class_2170.method_9244("count", IntegerArgumentType.integer(1, 64))
                                                .executes(ctx -> giveCard(
                                                        ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "cardId"),
                                                        IntegerArgumentType.getInteger(ctx, "count")
                                                )))))));
    }

    /**
     * Reports nothing itself and always returns 1; any feedback is left to
     * BattleArenaManager.createArena.
     */
    private static int createArena(class_2168 source) throws CommandSyntaxException {
        class_3222 player = getPlayer(source);
        BattleArenaManager.createArena(player);
        return 1;
    }

    /**
     * Returns 0 with an error when syncArenaForPlayer reports false, which the message treats as
     * having no active arena.
     */
    private static int syncArena(class_2168 source) throws CommandSyntaxException {
        class_3222 player = getPlayer(source);
        boolean synced = BattleArenaManager.syncArenaForPlayer(player);
        if (!synced) {
            source.method_9213(class_2561.method_43470("No active Infinite Card arena to sync."));
            return 0;
        }
        source.method_9226(() -> class_2561.method_43470("Infinite Card arena synced."), false);
        return 1;
    }

    /**
     * Same success and failure pattern as syncArena, driven by the boolean from
     * restoreArenaForPlayer.
     */
    private static int restoreArena(class_2168 source) throws CommandSyntaxException {
        class_3222 player = getPlayer(source);
        boolean restored = BattleArenaManager.restoreArenaForPlayer(player);
        if (!restored) {
            source.method_9213(class_2561.method_43470("No active Infinite Card arena to restore."));
            return 0;
        }
        source.method_9226(() -> class_2561.method_43470("Infinite Card arena restored."), false);
        return 1;
    }

    /**
     * Fails in two separate ways: the name matches no theme, or the music manager refuses to play
     * it. The failure names the theme in lowercase, the success message uses displayName().
     */
    private static int playThemeBgm(class_2168 source, String themeName) throws CommandSyntaxException {
        class_3222 player = getPlayer(source);
        BattleTheme theme = parseTheme(themeName);
        if (theme == null) {
            source.method_9213(class_2561.method_43470("Unknown battle theme: " + themeName));
            return 0;
        }
        if (!InfiniteCardMusicManager.playThemeBgm(player, theme)) {
            source.method_9213(class_2561.method_43470("Unable to play Infinite Card BGM for theme: " + theme.name().toLowerCase()));
            return 0;
        }
        source.method_9226(() -> class_2561.method_43470("Playing Infinite Card BGM for " + theme.displayName() + "."), false);
        return 1;
    }

    /**
     * Stops the music unconditionally and always reports success, even if nothing was playing.
     */
    private static int stopThemeBgm(class_2168 source) throws CommandSyntaxException {
        class_3222 player = getPlayer(source);
        InfiniteCardMusicManager.stopMusic(player);
        source.method_9226(() -> class_2561.method_43470("Stopped Infinite Card BGM."), false);
        return 1;
    }

    private static int playMapBgm(class_2168 source) throws CommandSyntaxException {
        class_3222 player = getPlayer(source);
        InfiniteCardMusicManager.playMap(player);
        source.method_9226(() -> class_2561.method_43470("Playing Infinite Card map BGM."), false);
        return 1;
    }

    private static int playVictoryCue(class_2168 source) throws CommandSyntaxException {
        class_3222 player = getPlayer(source);
        InfiniteCardMusicManager.playVictoryCue(player);
        source.method_9226(() -> class_2561.method_43470("Playing Infinite Card victory cue."), false);
        return 1;
    }

    /**
     * Looks up the card first, so an unknown id returns 0 before any stack is built. The stack's
     * text uses the player's language.
     */
    private static int giveCard(class_2168 source, String cardId, int count) throws CommandSyntaxException {
        class_3222 player = getPlayer(source);
        CardDefinition card = BuiltinCards.find(cardId).orElse(null);
        if (card == null) {
            source.method_9213(class_2561.method_43470("Unknown card id: " + cardId));
            return 0;
        }
        class_1799 stack = CardStackData.createStack(card, count, InfiniteCardServices.LANGUAGES.language(player.method_5667()));
        boolean inserted = player.method_31548().method_7394(stack);
        // When the stack cannot go fully into the inventory, it is passed to method_7328 instead.
        if (!inserted) {
            player.method_7328(stack, false);
        }
        // Reports the requested count, not how much went into the inventory: "/ic card give x 3"
        // always says "Gave 3 x card(s)".
        source.method_9226(() -> class_2561.method_43470("Gave " + count + " " + card.id() + " card(s)."), false);
        return 1;
    }

    private static int showLanguage(class_2168 source) throws CommandSyntaxException {
        class_3222 player = getPlayer(source);
        InfiniteCardLanguage language = InfiniteCardServices.LANGUAGES.language(player.method_5667());
        // The message comes from the language's own text table, with the code and display name
        // filled into "command.lang.current".
        source.method_9226(() -> class_2561.method_43470(InfiniteCardTexts.t(language, "command.lang.current", language.code(), language.displayName())), false);
        return 1;
    }

    private static int setLanguage(class_2168 source, String languageCode) throws CommandSyntaxException {
        class_3222 player = getPlayer(source);
        // The current language is read before parsing, so an invalid code is reported in the
        // language the player can already read.
        InfiniteCardLanguage current = InfiniteCardServices.LANGUAGES.language(player.method_5667());
        InfiniteCardLanguage language = InfiniteCardLanguage.byCode(languageCode).orElse(null);
        if (language == null) {
            source.method_9213(class_2561.method_43470(InfiniteCardTexts.t(current, "command.lang.invalid", languageCode)));
            return 0;
        }
        // Stores the new language first, so the item sync and arena refresh that follow build
        // their text in the new language. The confirmation is then sent in the new language too.
        InfiniteCardServices.LANGUAGES.setLanguage(player.method_5667(), language);
        AdventureInventoryManager.syncAdventureItems(player);
        BattleArenaManager.refreshLanguage(player);
        source.method_9226(() -> class_2561.method_43470(InfiniteCardTexts.t(language, "command.lang.changed", language.code(), language.displayName())), false);
        return 1;
    }

    /**
     * Linear scan over every BattleTheme with a case-insensitive name match: typed "Abc" resolves
     * to a constant named ABC. Returns null instead of throwing so the caller can send its own
     * error.
     */
    private static BattleTheme parseTheme(String themeName) {
        for (BattleTheme theme : BattleTheme.values()) {
            if (theme.name().equalsIgnoreCase(themeName)) {
                return theme;
            }
        }
        return null;
    }

    /**
     * Same wrapper as in the run command: the source's own exception is dropped and replaced by
     * PLAYER_ONLY.
     */
    private static class_3222 getPlayer(class_2168 source) throws CommandSyntaxException {
        try {
            return source.method_9207();
        } catch (CommandSyntaxException exception) {
            throw PLAYER_ONLY.create();
        }
    }
}
