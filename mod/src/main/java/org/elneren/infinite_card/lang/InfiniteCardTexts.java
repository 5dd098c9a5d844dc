/*
 * Builds two complete string tables inside the static initializer, one per supported language, and
 * serves every player-facing text through t. t looks a key up in the requested language, falls
 * back to the DEFAULT language's table, and then formats the stored template with String.format.
 * Each typed helper below only assembles a key, usually a fixed prefix plus a lowercased enum
 * constant name or an id, and hands it to t, so renaming a constant changes which key is read.
 * Both tables are filled first and only then published into TEXTS, and no method writes to them
 * afterwards. A key found in neither table is returned verbatim rather than throwing, and four
 * narrative lookups are handed to NarrativeTextLibrary.
 */
package org.elneren.infinite_card.lang;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.elneren.infinite_card.adventure.AdventureNodeType;
import org.elneren.infinite_card.adventure.BattleTheme;
import org.elneren.infinite_card.adventure.RunEventChoice;
import org.elneren.infinite_card.adventure.RunEventId;
import org.elneren.infinite_card.adventure.RunStatus;
import org.elneren.infinite_card.battle.BattleAffix;
import org.elneren.infinite_card.battle.BattlePhase;
import org.elneren.infinite_card.card.CardFinish;
import org.elneren.infinite_card.card.CardRarity;
import org.elneren.infinite_card.card.CardType;
import org.elneren.infinite_card.card.Sigil;
import org.elneren.infinite_card.card.SigilCategory;
import org.elneren.infinite_card.card.Tribe;
import org.elneren.infinite_card.settings.RunDifficulty;

/**
 * Holds every player-facing string for two languages as java.util.Formatter templates: %s, %d,
 * %+d, %% and the positional %1$s form. A specifier is checked against its argument only when the
 * string is formatted, not when it is stored here. A String passed for %d throws
 * IllegalFormatConversionException. Too few arguments throw MissingFormatArgumentException. Extra
 * arguments are ignored. Any %s accepts an int.
 */
public final class InfiniteCardTexts {
    /**
     * EnumMap keyed by language constant. It rejects a null key with NullPointerException and
     * iterates in enum declaration order. Only the constants given a put below have a table, and
     * Map.get returns null for any other. Values written in a static initializer are visible to
     * every thread once class initialization has finished. The tables therefore need no locking as
     * long as nothing writes to them afterwards.
     */
    private static final Map<InfiniteCardLanguage, Map<String, String>> TEXTS = new EnumMap<>(InfiniteCardLanguage.class);

    static {
        // Runs once, when the class is initialized. If any call in this block throws,
        // initialization fails with ExceptionInInitializerError and every later use of the class
        // fails with NoClassDefFoundError. HashMap.put replaces silently, so a key written twice
        // keeps only the later text. Search for a key before adding it.
        Map<String, String> en = new HashMap<>();
        // The command names and language codes in these strings are plain text. Renaming a command
        // or adding a language does not update them, in either language.
        en.put("command.lang.current", "Infinite Card language: %s (%s). Use /ic lang en_us or /ic lang zh_cn.");
        // With "English" and "en_us" as its two string arguments this reads "Infinite Card
        // language set to English (en_us).". The arguments land outside and inside the parentheses
        // in the order passed, so passing them swapped prints them swapped, with no error.
        en.put("command.lang.changed", "Infinite Card language set to %s (%s).");
        // The single %s echoes the rejected input exactly as passed. An empty argument therefore
        // produces "Unsupported language: . Available: en_us, zh_cn." with nothing between the
        // colon and the period.
        en.put("command.lang.invalid", "Unsupported language: %s. Available: en_us, zh_cn.");
        // Pressure is a signed int, and plain %d prints a negative value with its minus sign, e.g.
        // -3 gives "Pressure: -3".
        en.put("bossbar.pressure", "Pressure: %d");
        // The four boss lines share one shape, two %d values, so any of them takes the same pair
        // of int arguments.
        en.put("bossbar.ghast", "Ghast: %d/%d");
        // The two ints print in the order given, so 120 and 300 give "Warden: 120/300". Nothing in
        // the template keeps the first number at or below the second.
        en.put("bossbar.warden", "Warden: %d/%d");
        en.put("bossbar.wither", "Wither: %d/%d");
        en.put("bossbar.ender_dragon", "Ender Dragon: %d/%d");
        // The leading %s takes a whole already-formatted string, so one template ends up inside
        // another. With "Ghast: 30/40", 12 and 20 this reads "Ghast: 30/40 | Player HP: 12/20".
        en.put("bossbar.with_player_health", "%s | Player HP: %d/%d");
        // t runs every template it finds through String.format, even one with no specifier like
        // this. A percent sign added to this or any other argument-free value must therefore be
        // written as %%.
        en.put("battle.resolving", "Resolving turn...");
        // Argument order is int, int, int, then a string for the ready slot. battle.draw_yes and
        // battle.draw_no hold localized words for such a slot.
        en.put("battle.resolved", "Turn resolved. Pressure %d. Materials %d/%d. Draw Ready: %s");
        // battle.turn_resolving and battle.turn_already_resolving are separate keys with nearly
        // the same wording. Each is looked up on its own, so editing one leaves the other
        // unchanged.
        en.put("battle.turn_resolving", "Turn is resolving.");
        en.put("battle.turn_already_resolving", "Turn is already resolving.");
        en.put("battle.no_active", "No active Infinite Card battle.");
        en.put("battle.resume_missing", "Interrupted battle state was incomplete. Returned to the map.");
        // Takes a name, then a lane: "Zombie" and 2 give "Played Zombie into lane 2.".
        en.put("battle.played_card", "Played %s into lane %d.");
        // %s takes whatever single object is passed. A List prints through its toString with
        // square brackets, for example "[pig, sheep]", so any other joining has to happen before
        // the call.
        en.put("battle.opening_hand", "Opening hand: %s");
        // Four ints in order: the lane, the two material values, then the sacrifice count. 3, 2, 4
        // and 1 give "Sacrificed lane 3. Materials 2/4. Sacrifices: 1".
        en.put("battle.sacrificed", "Sacrificed lane %d. Materials %d/%d. Sacrifices: %d");
        en.put("battle.must_play_board_slot", "Board cards must be played onto player slots.");
        // The card name is appended after the colon: "wool" gives "That card cannot be used on
        // board slots yet: wool".
        en.put("battle.unusable_board_card", "That card cannot be used on board slots yet: %s");
        en.put("battle.only_player_sacrifice", "Only player units can be sacrificed.");
        en.put("battle.use_sacrifice_axe", "Use the sacrifice axe to sacrifice player units.");
        en.put("battle.arena_created", "Infinite Card arena created. Open barrels to take cards, then play cards onto player slots.");
        // Specifiers in order are %d, %s, %d, %d, %d, %s. The Chinese entry keeps the same order,
        // so one argument list serves both languages.
        en.put("battle.status", "Turn %d | %s | Mat %d/%d | Pressure %d | Draw Ready: %s");
        // The same HP pair that bossbar.with_player_health appends, but standalone and without a
        // colon: 12 and 20 give "Player HP 12/20".
        en.put("battle.boss_player_health", "Player HP %d/%d");
        en.put("battle.draw_yes", "ready");
        en.put("battle.draw_no", "not ready");
        // Lane numbers are plain %d and are printed exactly as passed; nothing here shifts them
        // between zero- and one-based.
        en.put("battle.ghast_fireball_lane", "Fireball Lane %d");
        // Same single-int shape as battle.ghast_fireball_lane. A caller that only varies the key
        // can pass the same lane number to any of the four lane warnings.
        en.put("battle.warden_sonic_lane", "Sonic Lane %d");
        en.put("battle.wither_skull_lane", "Skull Lane %d");
        en.put("battle.dragon_dive_lane", "Dive Lane %d");
        // Takes a first and a last lane, e.g. 2 and 3 give "Sweep Lanes 2-3".
        en.put("battle.dragon_sweep_lanes", "Sweep Lanes %d-%d");
        en.put("battle.not_enough_materials", "Not enough materials.");
        en.put("battle.not_enough_sacrifices", "Not enough sacrifices.");
        en.put("battle.need_draw", "Draw a card before playing.");
        // The phase is named inside the sentence as plain text. Changing the text of
        // phase.main_action does not update this message.
        en.put("battle.cannot_draw_phase", "Cannot draw outside the main action phase.");
        en.put("battle.already_drawn", "You have already drawn this turn.");
        en.put("battle.draw_empty", "That draw source is empty.");
        // Arguments are the card name, then the draw source. The Chinese entry swaps their place
        // in the sentence with explicit indexes, so callers pass the same order for both
        // languages.
        en.put("battle.drew_card", "Drew %s from %s.");
        // Lowercase, unlike label.main_deck and label.side_deck, which suit being read on their
        // own; these suit being inserted into a sentence.
        en.put("battle.draw_source.deck", "main deck");
        // Suits the second argument of battle.drew_card: "zombie" and this value give "Drew zombie
        // from side deck.".
        en.put("battle.draw_source.side", "side deck");
        // phaseName looks these up as "phase." plus the lowercased BattlePhase constant name, so a
        // constant named MAIN_ACTION would read phase.main_action. A constant with no matching key
        // here comes back as the raw key text.
        en.put("phase.init", "Init");
        en.put("phase.draw", "Draw");
        en.put("phase.main_action", "Main Action");
        en.put("phase.enemy_intent", "Enemy Intent");
        en.put("phase.attack", "Attack");
        en.put("phase.resolve", "Resolve");
        en.put("phase.reward", "Reward");
        en.put("phase.ended", "Ended");
        en.put("label.main_deck", "Main Deck");
        en.put("label.side_deck", "Side Deck");
        en.put("label.end_turn", "End Turn");
        en.put("label.incoming", "Incoming");
        // The five *_target labels are short words with no specifier. They are separate from the
        // battle.*_lane strings, which carry a lane number.
        en.put("label.ghast_fireball_target", "Fireball");
        en.put("label.warden_sonic_target", "Sonic Boom");
        en.put("label.wither_skull_target", "Wither Skull");
        en.put("label.dragon_dive_target", "Dive");
        en.put("label.dragon_sweep_target", "Sweep");
        // Four arguments: a name, a lane, then two ints joined by an arrow. ("Zombie", 2, 3, 1)
        // gives "Zombie -> Lane 2  3 -> 1". The double space is part of the text and appears in
        // the output.
        en.put("hud.action_hit", "%s -> Lane %d  %d -> %d");
        // The plus sign in these HUD lines is literal text, not the %+d flag, so the number
        // follows it exactly as passed; 3 gives "Direct +3".
        en.put("hud.action_direct", "%s -> Lane %d  Direct +%d");
        // Takes a name, then an int: "Skeleton" and 2 give "Skeleton reflected fireball +2".
        en.put("hud.action_reflect", "%s reflected fireball +%d");
        // Unlike hud.direct and hud.reflect, this has no literal plus, so 0 prints "Hit 0" and -1
        // prints "Hit -1".
        en.put("hud.hit", "Hit %d");
        // Because the plus is typed into the text, a negative amount would print as "Direct +-1".
        // Only non-negative values read as intended.
        en.put("hud.direct", "Direct +%d");
        // Same literal plus as hud.direct, so 4 gives "Reflect +4".
        en.put("hud.reflect", "Reflect +%d");
        // These status tags take no arguments. The shown word does not always echo the key:
        // hud.web_skip shows "Skipped" and hud.instability shows "Shift".
        en.put("hud.poison", "Poison");
        en.put("hud.wither", "Wither");
        en.put("hud.curse", "Curse");
        en.put("hud.mire", "Mire");
        en.put("hud.webbed", "Webbed");
        en.put("hud.web_skip", "Skipped");
        en.put("hud.burn", "Burn");
        en.put("hud.growth", "Growth");
        en.put("hud.transform", "Transform");
        en.put("hud.explode", "Explode");
        en.put("hud.split", "Split");
        en.put("hud.infest", "Infest");
        en.put("hud.summon", "Summon");
        en.put("hud.blink", "Blink");
        en.put("hud.instability", "Shift");
        // Same literal plus as the lines above: 2 gives "+2 Mat".
        en.put("hud.material", "+%d Mat");
        // Container titles made of the product name, a spaced hyphen and a deck label. Neither
        // takes an argument, and the side-deck title differs only in its last words.
        en.put("barrel.main_deck", "Infinite Card - Main Deck");
        en.put("barrel.side_deck", "Infinite Card - Side Deck");
        // item.sacrifice_axe and pvp.arena.sacrifice_tool both read "Sacrifice Axe" but are
        // separate keys, so renaming one does not rename the other.
        en.put("item.sacrifice_axe", "Sacrifice Axe");
        // Shares "Infinite Card Encyclopedia" with siege.hub.guide under a separate key.
        en.put("item.guide_book", "Infinite Card Encyclopedia");
        // "Cards / Warehouse" is also stored under pvp.item.warehouse, expedition.lobby.warehouse
        // and siege.hub.warehouse. They are separate keys, so editing one leaves the others as
        // they are.
        en.put("item.card_pool", "Cards / Warehouse");
        // item.mob_almanac, codex.title and pvp.item.codex all read "Mob Almanac", each under its
        // own key.
        en.put("item.mob_almanac", "Mob Almanac");
        en.put("item.run_map", "Infinite Card Run Map");
        en.put("item.start_run_map", "Start Infinite Card Run");
        en.put("item.tutorial", "Beginner Training");
        en.put("item.run_settings", "Infinite Card Settings");
        // Two free strings around a spaced dash; nothing here restricts what either side holds.
        en.put("item.node_choice", "%s - %s");
        en.put("item.abandon_run", "Abandon Infinite Card Run");
        en.put("item.abandon_run_confirm", "Confirm Abandon Run");
        // difficultyName resolves whatever key RunDifficulty.labelKey() returns. These three keys
        // are the difficulty names stored in the English table.
        en.put("difficulty.newcomer", "Newcomer");
        en.put("difficulty.intern", "Intern");
        en.put("difficulty.veteran", "Veteran");
        // Reached through difficultyDescription and RunDifficulty.descriptionKey(). The pressure,
        // supplies and encounter density it describes are prose only and set nothing.
        en.put("difficulty.newcomer.description", "Forgiving run: safer start pressure, extra starter supplies, and lighter encounters.");
        en.put("difficulty.intern.description", "Standard run: intended baseline for normal progression.");
        en.put("difficulty.veteran.description", "Demanding run: harsher start pressure, leaner starter deck, and denser encounters.");
        // Same text as item.run_settings under a different key.
        en.put("settings.title", "Infinite Card Settings");
        // The trailing space separates the prefix from whatever is appended after it. Dropping it
        // runs the two words together.
        en.put("settings.selected_prefix", "Selected: ");
        // %% prints one percent sign, so 75 gives "Target clear rate: about 75%". A lone %
        // followed by a character that is not a conversion would throw
        // UnknownFormatConversionException.
        en.put("settings.target_clear", "Target clear rate: about %d%%");
        // %+d always prints a sign: 2 gives "+2", -1 gives "-1" and 0 gives "+0".
        en.put("settings.start_pressure", "Starting pressure: %+d");
        // One %s for the difficulty name: "Veteran" gives "Difficulty set to Veteran.".
        en.put("settings.difficulty_changed", "Difficulty set to %s.");
        en.put("settings.bgm_enabled", "BGM enabled.");
        en.put("settings.bgm_disabled", "BGM disabled.");
        // settings.bgm.on and settings.bgm.off carry the "BGM: " label inside the value.
        // settings.on and settings.off below are bare words suited to a slot such as the "BGM: %s"
        // line of lore.settings.
        en.put("settings.bgm.on", "BGM: On");
        en.put("settings.bgm.off", "BGM: Off");
        en.put("settings.bgm.description", "Toggles Infinite Card map, battle, victory, and defeat music.");
        // settings.close and pvp.deck.close both read "Close" under separate keys.
        en.put("settings.close", "Close");
        en.put("settings.close.description", "Return to the game.");
        en.put("settings.on", "On");
        en.put("settings.off", "Off");
        en.put("settings.unavailable_battle", "Finish the current battle before changing run settings.");
        en.put("settings.hotbar.entered", "Settings hotbar opened.");
        en.put("settings.hotbar.exited", "Settings restored.");
        // "Difficulty: %s" is also the English text of run.screen.difficulty,
        // message.run_difficulty and inspect.seal.difficulty. Each is its own key and must be
        // edited separately.
        en.put("settings.hotbar.difficulty", "Difficulty: %s");
        en.put("settings.hotbar.difficulty_lore", "Right click to cycle difficulty.");
        en.put("settings.hotbar.bgm_lore", "Right click to toggle BGM.");
        // One %s for the language's display text, e.g. "Language: English".
        en.put("settings.hotbar.language", "Language: %s");
        en.put("settings.hotbar.language_lore", "Right click to switch language.");
        // Same single %s as settings.hotbar.language, followed by a period.
        en.put("settings.language_changed", "Language switched to %s.");
        // Each hint line below is prose; the "once" and "always" it states are not enforced by
        // these strings.
        en.put("settings.hotbar.guide_hints", "Encyclopedia Hints: %s");
        en.put("settings.hotbar.guide_hints_lore", "Right click to toggle optional contextual hints.");
        en.put("settings.guide_hints.description", "Shows each contextual encyclopedia hint once. The encyclopedia itself always remains available.");
        en.put("settings.guide_hints_enabled", "Encyclopedia hints enabled.");
        // Names both the Settings entry and a literal command; either can drift from the real
        // command without any error here.
        en.put("settings.guide_hints_disabled", "Encyclopedia hints disabled. Re-enable them from Settings or /ic guide hints on.");
        // A %s, then a period: with the "On" of settings.on this reads "Encyclopedia hints: On.".
        en.put("settings.guide_hints_status", "Encyclopedia hints: %s.");
        en.put("settings.guide_hints_reset", "Encyclopedia hint history cleared and hints enabled.");
        en.put("settings.hotbar.exit", "Exit Settings");
        en.put("settings.hotbar.exit_lore", "Right click to restore your previous hotbar.");
        // Short bracketed tags. The parentheses are part of each value, so they are not added by a
        // format string.
        en.put("messagebar.prefix.run", "(Run)");
        en.put("messagebar.prefix.event", "(Event)");
        en.put("messagebar.prefix.reward", "(Reward)");
        en.put("messagebar.prefix.rest", "(Rest)");
        en.put("messagebar.prefix.shop", "(Shop)");
        en.put("messagebar.prefix.tutorial", "(Tutorial)");
        en.put("messagebar.prefix.guide", "(Guide)");
        en.put("messagebar.prefix.system", "(System)");
        en.put("messagebar.prefix.error", "(Error)");
        // Sits outside the messagebar.prefix.* group, although its value has the same
        // parenthesized form.
        en.put("messagebar.details", "(Progress)");
        en.put("messagebar.hover_details", "Click Progress to open the Advancements route view.");
        // Same "(Guide)" text as messagebar.prefix.guide, stored under a different key.
        en.put("messagebar.guide", "(Guide)");
        en.put("messagebar.hover_guide", "Open the encyclopedia at the related rule.");
        // The chapter title goes before a period: "Battles" gives "Open encyclopedia chapter:
        // Battles.".
        en.put("messagebar.hover_guide_chapter", "Open encyclopedia chapter: %s.");
        en.put("messagebar.guide_disable", "(Disable hints)");
        en.put("messagebar.hover_guide_disable", "Disable optional encyclopedia hints. You can re-enable them in Settings.");
        en.put("run.screen.title", "Infinite Card Run");
        // The three dots are ASCII periods, not a single ellipsis character.
        en.put("run.screen.loading", "Loading run map...");
        en.put("run.screen.start_run", "Start Run");
        en.put("run.screen.start_new_run", "Start New Run");
        en.put("run.screen.settings", "Settings");
        en.put("run.screen.refresh", "Refresh");
        en.put("run.screen.abandon", "Abandon");
        // run.screen.no_active and run.progress.no_active carry nearly the same message under
        // different keys.
        en.put("run.screen.no_active", "No active run.");
        // The command is written out as text and shown as is. Nothing here checks it against a
        // registered command.
        en.put("run.screen.no_active_hint", "Use /ic run start to begin a run.");
        // "Status: %s" is also the English text of message.run_status, under a separate key.
        en.put("run.screen.status", "Status: %s");
        en.put("run.screen.difficulty", "Difficulty: %s");
        // %d accepts a long as well as an int, so a 64-bit seed prints in full, with a minus sign
        // when negative.
        en.put("run.screen.seed", "Seed: %d");
        // A node number in brackets, then a name: 4 and "Plains Clash" give "Current: [4] Plains
        // Clash".
        en.put("run.screen.current", "Current: [%d] %s");
        // Takes one %s, such as a node title: "Plains Clash" gives "Active Battle: Plains Clash".
        en.put("run.screen.active_battle", "Active Battle: %s");
        en.put("run.screen.last", "Last: %s");
        en.put("run.screen.nodes", "Nodes");
        en.put("run.screen.deck", "Deck");
        // Lowercase, so it reads naturally inside a slot such as message.run_deck's "Deck: %s".
        en.put("run.screen.empty", "empty");
        // The vertical bars are part of the text, with a space on each side. Nothing here splits
        // on them.
        en.put("run.screen.help", "Barrels draw cards | Bell ends turn | Axe sacrifices");
        en.put("run.progress.title", "Infinite Card Path");
        // The embedded \n splits this into four lines. Arguments are string, string, a number for
        // the seed, then an int node number shown after "#".
        en.put("run.progress.summary", "Status: %s\nDifficulty: %s\nSeed: %d\nCurrent node: #%d");
        en.put("run.progress.no_active", "No active Infinite Card run.");
        // The L key is written into the text. Rebinding that key in the game does not change this
        // string.
        en.put("run.progress.no_active_hint", "Use /ic run start, then press L again.");
        en.put("run.progress.help", "Native advancement route view.");
        en.put("run.progress.start_title", "Run Start");
        // One int for the depth: 3 gives "Unknown path at depth 3".
        en.put("run.progress.mystery_title", "Unknown path at depth %d");
        en.put("run.progress.tooltip_state", "State: %s");
        // Turns take %s here, unlike the %d used for turn counts elsewhere, so a text value such
        // as a dash also fits.
        en.put("run.progress.record_battle", "Battle: %s, turns %s");
        en.put("run.progress.record_reward", "Reward: %s");
        en.put("run.progress.record_rest", "Rest: %s");
        en.put("run.progress.record_event", "Event: %s");
        en.put("run.progress.record_card", "Card: %s");
        // Gold is %s here, unlike the %d of message.run_gold, so both an int and preformatted text
        // such as "+5" fit.
        en.put("run.progress.record_gold", "Gold: %s");
        // Trailing space, for the same reason as settings.selected_prefix.
        en.put("run.screen.done_prefix", "Done ");
        en.put("run.screen.node_mystery", "Unobserved node. Its contents remain hidden.");
        en.put("run.screen.node_state", "State: %s");
        // The node state words are lowercase and suit run.screen.node_state's "State: %s", e.g.
        // "State: completed".
        en.put("run.screen.node_completed", "completed");
        en.put("run.screen.node_active", "waiting for your choice");
        en.put("run.screen.node_available", "available");
        en.put("run.screen.node_unselected", "observed but not chosen");
        en.put("run.screen.node_pending", "No result yet. Finish this node to record details.");
        en.put("run.screen.node_unfinished", "Observed route branch. You did not choose it.");
        en.put("run.screen.battle_arena_created", "Battle arena created.");
        en.put("card_pool.title", "Current Card Pool");
        en.put("card_pool.none", "No current card pool is available.");
        // The three summaries take different argument sets: the first two take int, string, int
        // and battle takes a single int. Picking the wrong one with too few arguments throws at
        // format time.
        en.put("card_pool.summary.run", "Run deck: %d cards | Status: %s | Gold: %d");
        en.put("card_pool.summary.run_battle", "Battle deck: %d cards | Status: %s | Gold: %d");
        en.put("card_pool.summary.battle", "Battle pool: %d cards");
        // Count first, then name: 3 and "Zombie" give "3x Zombie".
        en.put("card_pool.line.name", "%dx %s");
        // Order is two strings, then material and sacrifice cost, then attack and health. The
        // Chinese entry keeps the same order.
        en.put("card_pool.line.detail", "%s | %s | Cost M/S %d/%d | A/H %d/%d");
        // With card_pool.sigils.none in the slot this reads "Sigils: none".
        en.put("card_pool.line.sigils", "Sigils: %s");
        en.put("card_pool.sigils.none", "none");
        en.put("card_pool.close_hint", "Esc: close | Mouse wheel: scroll");
        en.put("inspect.title", "Card Inspect");
        en.put("inspect.cost", "Cost");
        en.put("inspect.material", "Material");
        // cardFinishName builds these keys from CardFinish.id(), not from the constant name, so
        // each suffix here must equal the string id() returns. An id with no entry comes back as
        // the raw key.
        en.put("card_finish.standard", "Standard");
        en.put("card_finish.iron", "Iron");
        en.put("card_finish.gold", "Gold");
        en.put("card_finish.gold_holo", "Holographic Gold");
        en.put("card_finish.diamond", "Diamond");
        en.put("card_finish.diamond_prism", "Prismatic Diamond");
        en.put("card_finish.diamond_prism_facet", "Faceted Prismatic Diamond");
        en.put("card_finish.emerald", "Emerald");
        en.put("inspect.sacrifice", "Sacrifice");
        en.put("inspect.stats", "Stats");
        en.put("inspect.attack", "Attack");
        en.put("inspect.health", "Health");
        en.put("inspect.armor", "Armor");
        en.put("inspect.sigils", "Sigils");
        // Capitalized "None", while card_pool.sigils.none stores lowercase "none" for the same
        // idea. The two are separate keys.
        en.put("inspect.no_sigils", "None");
        en.put("inspect.type", "Type");
        en.put("inspect.rarity", "Rarity");
        en.put("inspect.theme", "Theme");
        // Fixed fallback text. It does not come from themeName.
        en.put("inspect.no_theme", "No theme");
        en.put("inspect.categories", "Categories");
        en.put("inspect.close_hint", "Esc: close");
        en.put("inspect.middle_hint", "Middle click to inspect. Right click still chooses the card.");
        // The R key is named as text only.
        en.put("inspect.view_hint", "Wheel: zoom | Drag: rotate | R: reset");
        en.put("inspect.seal.title", "Wax Seal Record");
        en.put("inspect.seal.difficulty", "Difficulty: %s");
        en.put("inspect.seal.seed", "Seed: %d");
        en.put("inspect.seal.final_theme", "Final Theme: %s");
        en.put("inspect.seal.final_node", "Final Node: %s");
        // %+d again, so an ending pressure of 0 shows as "+0".
        en.put("inspect.seal.pressure", "End Pressure: %+d");
        // Plain %d, so 0 prints "Battle Turns: 0".
        en.put("inspect.seal.turns", "Battle Turns: %d");
        en.put("inspect.seal.nodes", "Completed Nodes: %d");
        // One int before the word "cards": 0 gives "Final Deck: 0 cards", with no singular form
        // for 1.
        en.put("inspect.seal.deck", "Final Deck: %d cards");
        // warehouse.source.clear_reward and warehouse.source.bonus_reward hold texts suited to
        // this %s.
        en.put("inspect.seal.source", "Source: %s");
        // Takes the stored time as text that is already formatted. Nothing here turns a number
        // into a readable time.
        en.put("inspect.seal.created", "Stored: %s");
        en.put("inspect.seal.place_title", "Place Seal");
        // Three lines separated by \n; the semicolon in the last line is text, not a separator.
        en.put("inspect.seal.place_hint", "Left drag / wheel: rotate / zoom card\nRight drag card / seal: move / turn seal\nWheel on seal: resize; Enter: confirm");
        // runStatusName looks these up as "run.status." plus the lowercased RunStatus constant
        // name. Eleven status keys are stored, and any constant outside them comes back as the raw
        // key.
        en.put("run.status.map", "Map");
        en.put("run.status.event", "Event");
        en.put("run.status.shop", "Shop");
        en.put("run.status.rest", "Rest");
        en.put("run.status.in_battle", "In Battle");
        en.put("run.status.reward", "Reward");
        en.put("run.status.collection_reward", "Collection Reward");
        en.put("run.status.collection_seal", "Wax Seal");
        en.put("run.status.victory", "Victory");
        en.put("run.status.defeat", "Defeat");
        en.put("run.status.abandoned", "Abandoned");
        // nodeTypeName reads node.type.* the same way. Six types are stored: start, battle, elite,
        // boss, event and rest.
        en.put("node.type.start", "Start");
        en.put("node.type.battle", "Battle");
        en.put("node.type.elite", "Elite");
        en.put("node.type.boss", "Boss");
        en.put("node.type.event", "Event");
        en.put("node.type.rest", "Rest");
        en.put("node.title.start", "Trailhead");
        // The theme name comes first: "Plains" gives "Plains Clash". nodeTitle supplies the
        // capitalized theme.* text, so the title begins with a capital letter.
        en.put("node.title.battle", "%s Clash");
        en.put("node.title.elite", "%s Elite");
        en.put("node.title.boss", "%s Boss");
        en.put("node.title.event", "%s Event");
        en.put("node.title.rest", "%s Rest");
        // Takes no argument, like node.title.start, so nodeDescription's theme is dropped for the
        // start node.
        en.put("node.description.start", "Your run begins at the edge of a shifting route.");
        // The theme is placed mid-sentence with its capitals kept: "Desert Temple" gives "A Desert
        // Temple encounter blocks the route.".
        en.put("node.description.battle", "A %s encounter blocks the route.");
        en.put("node.description.elite", "A dangerous %s force guards this branch.");
        en.put("node.description.boss", "The run ends in a decisive %s battle.");
        en.put("node.description.event", "A strange %s discovery offers a deck change.");
        en.put("node.description.rest", "A quiet %s shelter gives you time to recover.");
        // One %s for an affix name such as affixName returns, e.g. "Affix: Horde".
        en.put("affix.node_line", "Affix: %s");
        // affixName and affixDescription build "affix." plus the lowercased BattleAffix name plus
        // ".name" or ".description". Four affixes are stored: none, horde, reinforcements and
        // rich_vein.
        en.put("affix.none.name", "None");
        en.put("affix.none.description", "No special battle modifier.");
        en.put("affix.horde.name", "Horde");
        en.put("affix.horde.description", "Extra cheap creatures join the deck and early enemy waves favor them.");
        en.put("affix.reinforcements.name", "Reinforcements");
        // The "+1 Gold" is text. No gold amount is read from it.
        en.put("affix.reinforcements.description", "Extra low-cost enemies join the deck. Victory grants +1 Gold.");
        en.put("affix.rich_vein.name", "Rich Vein");
        // The turn number and rates in affix descriptions are text only; they do not set when or
        // how much the affix applies.
        en.put("affix.rich_vein.description", "From turn 3, your material limit rises faster while enemies bring a little more pressure.");
        en.put("message.run_already_active", "Run already active. Use a node item to continue.");
        en.put("message.run_started", "Infinite Card run started.");
        en.put("message.run_abandoned", "Infinite Card run abandoned.");
        en.put("message.run_abandon_confirm", "Right click again to abandon this run. This will clean up current run items.");
        en.put("message.run_none_to_abandon", "No active run to abandon.");
        en.put("message.run_no_active_panel", "No active run. Start one from the Infinite Card run panel.");
        // The status is inserted as a string, so it can be one of the run.status.* names below.
        en.put("message.run_not_waiting", "Run is not waiting on the map. Current status: %s.");
        // One int node id: 7 gives "Unknown run node: 7".
        en.put("message.run_unknown_node", "Unknown run node: %d");
        // Same single int, placed mid-sentence: 7 gives "Node 7 is not available from the current
        // position.".
        en.put("message.run_node_unavailable", "Node %d is not available from the current position.");
        // Two strings around a colon: "Battle" and "Plains Clash" give "Entering Battle: Plains
        // Clash.".
        en.put("message.run_entering_node", "Entering %s: %s.");
        // Same two-string shape as message.run_entering_node.
        en.put("message.run_completed_node", "Completed %s: %s.");
        en.put("tutorial.no_run", "Start an Infinite Card run before entering training.");
        // One %s for the current status, such as a run.status.* name: "Training is only available
        // from the map. Current status: Shop.".
        en.put("tutorial.unavailable", "Training is only available from the map. Current status: %s.");
        en.put("tutorial.entering", "Entering beginner training.");
        // Names Pig and Sheep as text only. It does not check which cards the training hand holds.
        en.put("tutorial.hint", "Use the barrels to draw, place Pig or Sheep onto a lane, then ring the bell to resolve turns. This training battle does not advance the route.");
        en.put("message.run_state_header", "Infinite Card Run");
        // Shares "Status: %s" with run.screen.status under a separate key.
        en.put("message.run_status", "Status: %s");
        en.put("message.run_difficulty", "Difficulty: %s");
        // Plain %d: 0 gives "Gold: 0", and a negative value keeps its minus sign.
        en.put("message.run_gold", "Gold: %d");
        en.put("message.run_seed", "Seed: %d");
        // Two free strings around a spaced hyphen, the same shape as item.node_choice.
        en.put("message.run_current", "Current: %s - %s");
        // Fixed variant of message.run_current. It takes no arguments, so callers choose between
        // the two keys.
        en.put("message.run_current_unknown", "Current: unknown");
        en.put("message.run_theme", "Theme: %s");
        // One %s for the whole deck, so a list must be joined before the call or it prints with
        // brackets.
        en.put("message.run_deck", "Deck: %s");
        // message.run_available_none holds "none" for this slot, giving "Available: none".
        en.put("message.run_available", "Available: %s");
        en.put("message.run_available_none", "none");
        en.put("message.run_event_reward", "You found a lurking ally in an abandoned village. Added %s to your deck.");
        // One %s for the event name: "Lava Rift" gives "Event opened: Lava Rift. Choose how to
        // handle it from your hotbar.".
        en.put("message.run_event_opened", "Event opened: %s. Choose how to handle it from your hotbar.");
        // Two strings for the event and the option, a string for the card, then three %+d values.
        // Gold 5, pressure 0 and advantage -2 print as "Gold +5. Pressure +0. Next battle starting
        // advantage -2."
        en.put("message.run_event_resolved", "Event resolved: %s option %s. Card: %s. Gold %+d. Pressure %+d. Next battle starting advantage %+d.");
        en.put("message.run_event_card", "Added %s to your deck.");
        // These take %s rather than %+d, so any sign shown comes from the passed text, not from
        // the template.
        en.put("message.run_event_gold", "Gold %s.");
        en.put("message.run_event_pressure", "Pressure %s.");
        en.put("message.run_event_next_pressure", "Next battle starting advantage %s.");
        en.put("event.not_open", "No route event is waiting for a choice.");
        en.put("event.invalid_state", "The route event could not be resolved. Returned to map.");
        en.put("event.choice_hint", "Right click to choose this option.");
        // The "A: " and "B: " letters are part of each option name's value, not added by a format
        // string.
        en.put("run_event.abandoned_minecart.name", "Abandoned Minecart");
        // runEventOptionName reaches these keys as run_event.<id>.option_<choice>.name. A slot
        // spelled option_a or option_b therefore matches only a choice whose lowercased name is a
        // or b.
        en.put("run_event.abandoned_minecart.option_a.name", "A: Salvage Cargo");
        en.put("run_event.abandoned_minecart.option_a.lore", "Gain 1 random item card.");
        en.put("run_event.abandoned_minecart.option_b.name", "B: Free the Stowaway");
        en.put("run_event.abandoned_minecart.option_b.lore", "Gain a creature in exchange for a starting disadvantage in the next battle.");
        // Each event stores five keys: its name, plus a name and a lore for each of two options.
        // An event without all five in a table shows a raw key for the ones it lacks.
        en.put("run_event.village_aid.name", "Village Aid");
        en.put("run_event.village_aid.option_a.name", "A: Accept Supplies");
        en.put("run_event.village_aid.option_a.lore", "Improve the next battle's starting advantage.");
        en.put("run_event.village_aid.option_b.name", "B: Recruit Local Help");
        en.put("run_event.village_aid.option_b.lore", "Gain 1 Plains or Village themed card.");
        en.put("run_event.broken_altar.name", "Broken Altar");
        en.put("run_event.broken_altar.option_a.name", "A: Claim the Relic");
        en.put("run_event.broken_altar.option_a.lore", "Gain 1 higher-cost creature.");
        en.put("run_event.broken_altar.option_b.name", "B: Bind a Death Oath");
        en.put("run_event.broken_altar.option_b.lore", "Gain 1 death-trigger card at the cost of the next battle's starting advantage.");
        en.put("run_event.lava_rift.name", "Lava Rift");
        en.put("run_event.lava_rift.option_a.name", "A: Study the Embers");
        en.put("run_event.lava_rift.option_a.lore", "Gain 1 Burning card.");
        en.put("run_event.lava_rift.option_b.name", "B: Pack Explosives");
        en.put("run_event.lava_rift.option_b.lore", "Gain TNT at the cost of the next battle's starting advantage.");
        en.put("run_event.mossy_hatchery.name", "Mossy Hatchery");
        en.put("run_event.mossy_hatchery.option_a.name", "A: Scoop the Eggs");
        en.put("run_event.mossy_hatchery.option_a.lore", "Gain a swamp creature. Weak low-cost decks may take a Tadpole for a small pressure risk.");
        en.put("run_event.mossy_hatchery.option_b.name", "B: Disturb the Mire");
        en.put("run_event.mossy_hatchery.option_b.lore", "Disturb the mire for a swamp card, or leave it untouched for a better next-battle start.");
        en.put("run_event.sunken_vault.name", "Sunken Vault");
        en.put("run_event.sunken_vault.option_a.name", "A: Wake the Guardian");
        en.put("run_event.sunken_vault.option_a.lore", "Gain an ocean-themed creature. Deeper routes may claim a Guardian at a next-battle disadvantage.");
        en.put("run_event.sunken_vault.option_b.name", "B: Deep Scavenge");
        en.put("run_event.sunken_vault.option_b.lore", "Gain gold or supplies, especially if your deck lacks item cards.");
        en.put("run_event.sealed_chamber.name", "Sealed Chamber");
        en.put("run_event.sealed_chamber.option_a.name", "A: Follow Dune Marks");
        en.put("run_event.sealed_chamber.option_a.lore", "Gain a desert card. Low-cost decks can find a Camel and ease the next fight.");
        en.put("run_event.sealed_chamber.option_b.name", "B: Loot the Sarcophagus");
        en.put("run_event.sealed_chamber.option_b.lore", "Gain treasure, and in deeper routes gain a desert card for a pressure cost.");
        en.put("run_event.pillager_raid_remnant.name", "Raid Remnant");
        en.put("run_event.pillager_raid_remnant.option_a.name", "A: Hire Mercenary");
        en.put("run_event.pillager_raid_remnant.option_a.lore", "Gain a raid creature. Disadvantaged routes can hire heavier help and improve the next opening.");
        en.put("run_event.pillager_raid_remnant.option_b.name", "B: Loot the Outpost");
        en.put("run_event.pillager_raid_remnant.option_b.lore", "Gain explosives, or mark a safe route for a larger next-battle advantage.");
        // Option texts keyed by option id rather than by event slot. Several repeat a per-event
        // option_a or option_b text word for word, e.g. salvage_cargo matches
        // abandoned_minecart.option_a. Editing one copy does not change the other.
        en.put("run_event.option.salvage_cargo.name", "A: Salvage Cargo");
        // No method in this file builds run_event.option.* keys. They are reached only by passing
        // the full key to t.
        en.put("run_event.option.salvage_cargo.lore", "Gain 1 random item card.");
        en.put("run_event.option.free_stowaway.name", "B: Free the Stowaway");
        // Numbers in these lore lines, such as -2, +3 or 10 gold, are display text only. Changing
        // one here changes no effect in play, and both languages must be edited to stay in step.
        en.put("run_event.option.free_stowaway.lore", "Gain 1 common creature. Next battle starting advantage -2.");
        en.put("run_event.option.empty_pack_supplies.name", "A: Restock Empty Pack");
        en.put("run_event.option.empty_pack_supplies.lore", "Your deck lacks items: gain an item card, a little gold, and mark your pack as restocked.");
        en.put("run_event.option.small_creature_swarm.name", "B: Rally the Stowaways");
        en.put("run_event.option.small_creature_swarm.lore", "Rally the noisy nest: gain a death-trigger creature. Next battle starting advantage -1.");
        en.put("run_event.option.accept_supplies.name", "A: Accept Supplies");
        // Its title matches run_event.village_aid.option_a.name word for word, but this lore
        // states a number that the per-event lore leaves out.
        en.put("run_event.option.accept_supplies.lore", "Accept provisions and a safe approach. Next battle starting advantage +3.");
        en.put("run_event.option.recruit_local_help.name", "B: Recruit Local Help");
        // Word for word the same as run_event.village_aid.option_b.lore.
        en.put("run_event.option.recruit_local_help.lore", "Gain 1 Plains or Village themed card.");
        en.put("run_event.option.field_medic.name", "A: Field Medic");
        en.put("run_event.option.field_medic.lore", "A disadvantaged route receives stronger aid. Next battle starting advantage +4.");
        en.put("run_event.option.volunteer_guard.name", "B: Volunteer Guard");
        en.put("run_event.option.volunteer_guard.lore", "Your deck lacks cheap bodies: gain a local helper. Next battle starting advantage +1.");
        en.put("run_event.option.militia_training.name", "B: Militia Training");
        en.put("run_event.option.militia_training.lore", "A large deck can organize local help better: gain a themed card and some gold.");
        en.put("run_event.option.claim_relic.name", "A: Claim the Relic");
        // Word for word the same as run_event.broken_altar.option_a.lore.
        en.put("run_event.option.claim_relic.lore", "Gain 1 higher-cost creature.");
        en.put("run_event.option.bind_death_oath.name", "B: Bind a Death Oath");
        en.put("run_event.option.bind_death_oath.lore", "Gain 1 death-trigger card. Starting advantage -1 at depths 1-2, or -2 later.");
        en.put("run_event.option.sealed_relic.name", "A: Break the Seal");
        en.put("run_event.option.sealed_relic.lore", "Your deck lacks cheap stabilizers, so the altar offers a stronger relic plus gold.");
        en.put("run_event.option.first_blood_oath.name", "B: First Blood Oath");
        en.put("run_event.option.first_blood_oath.lore", "Your deck has few death triggers: gain one and 3 gold. Next battle starting advantage -1.");
        en.put("run_event.option.echoing_oath.name", "B: Echoing Oath");
        en.put("run_event.option.echoing_oath.lore", "Your death-trigger deck resonates: gain a death-trigger card. Next battle starting advantage -1.");
        en.put("run_event.option.study_embers.name", "A: Study the Embers");
        // Word for word the same as run_event.lava_rift.option_a.lore.
        en.put("run_event.option.study_embers.lore", "Gain 1 Burning card.");
        en.put("run_event.option.pack_explosives.name", "B: Pack Explosives");
        en.put("run_event.option.pack_explosives.lore", "Gain TNT. Next battle starting advantage -1.");
        en.put("run_event.option.kindle_spark.name", "A: Kindle a First Spark");
        en.put("run_event.option.kindle_spark.lore", "Your deck has no Burning cards: gain a Burning card to start the theme.");
        en.put("run_event.option.absorb_flame.name", "B: Absorb Flame");
        en.put("run_event.option.absorb_flame.lore", "Your Burning cards stabilize the rift: gain a Burning card. Next battle starting advantage +1.");
        en.put("run_event.option.scoop_eggs.name", "A: Scoop the Eggs");
        en.put("run_event.option.scoop_eggs.lore", "Your deck lacks cheap bodies: gain a Tadpole. Next battle starting advantage -1.");
        en.put("run_event.option.observe_hatchery.name", "A: Observe the Hatchery");
        en.put("run_event.option.observe_hatchery.lore", "Gain 1 swamp card from the hatchery.");
        en.put("run_event.option.disturb_mire.name", "B: Disturb the Mire");
        en.put("run_event.option.disturb_mire.lore", "Gain 1 swamp card and mark the mire as disturbed.");
        en.put("run_event.option.leave_mire.name", "B: Leave the Mire");
        en.put("run_event.option.leave_mire.lore", "Leave the hatchery untouched. Next battle starting advantage +1.");
        // The id says salvage_guardian, but the shown title matches
        // run_event.sunken_vault.option_a.name. Callers pick the key by id; players see only the
        // title.
        en.put("run_event.option.salvage_guardian.name", "A: Wake the Guardian");
        en.put("run_event.option.salvage_guardian.lore", "Gain a Guardian. Next battle starting advantage -2.");
        en.put("run_event.option.take_prismarine.name", "A: Take Prismarine");
        en.put("run_event.option.take_prismarine.lore", "Gain 1 Ocean Ruins card from the vault.");
        // The id is ocean_scavenge, while the shown title "B: Deep Scavenge" is the same as
        // run_event.sunken_vault.option_b.name.
        en.put("run_event.option.ocean_scavenge.name", "B: Deep Scavenge");
        en.put("run_event.option.ocean_scavenge.lore", "Your deck lacks items: gain an item card and 10 gold.");
        en.put("run_event.option.pocket_pearls.name", "B: Pocket Pearls");
        en.put("run_event.option.pocket_pearls.lore", "Take loose treasure from the vault. Gain 8 gold.");
        en.put("run_event.option.camel_caravan.name", "A: Join the Caravan");
        en.put("run_event.option.camel_caravan.lore", "Your low-cost creatures can keep pace: gain a Camel. Next battle starting advantage +1.");
        // Same title as run_event.sealed_chamber.option_a.name.
        en.put("run_event.option.follow_dune_marks.name", "A: Follow Dune Marks");
        en.put("run_event.option.follow_dune_marks.lore", "Gain 1 Desert Temple card.");
        // The id says ancient_curse, while the shown title is the same as
        // run_event.sealed_chamber.option_b.name.
        en.put("run_event.option.ancient_curse.name", "B: Loot the Sarcophagus");
        en.put("run_event.option.ancient_curse.lore", "Gain 12 gold and 1 Desert Temple card. Next battle starting advantage -1.");
        en.put("run_event.option.take_sand_cache.name", "B: Take Sand Cache");
        en.put("run_event.option.take_sand_cache.lore", "Take the unguarded cache. Gain 6 gold.");
        // The id is shortened to hire_merc. The title matches
        // run_event.pillager_raid_remnant.option_a.name.
        en.put("run_event.option.hire_merc.name", "A: Hire Mercenary");
        en.put("run_event.option.hire_merc.lore", "A disadvantaged route can hire stronger help: gain a Vindicator. Next battle starting advantage +1.");
        en.put("run_event.option.question_scout.name", "A: Question Scout");
        en.put("run_event.option.question_scout.lore", "Gain a Pillager from the scattered raiders.");
        // Same title as run_event.pillager_raid_remnant.option_b.name.
        en.put("run_event.option.loot_outpost.name", "B: Loot the Outpost");
        en.put("run_event.option.loot_outpost.lore", "Gain TNT and 5 gold.");
        en.put("run_event.option.mark_safe_path.name", "B: Mark Safe Path");
        en.put("run_event.option.mark_safe_path.lore", "Avoid the worst patrol routes. Next battle starting advantage +2.");
        // One int for current gold at the end: 12 gives "... Gold: 12.".
        en.put("message.run_shop_opened", "A wandering trader opens a card stall. Gold: %d.");
        en.put("message.run_rest_reward", "You made camp before moving on. Added %s to your deck.");
        en.put("message.run_rest_opened", "You made camp before moving on. Choose one rest option.");
        en.put("message.run_complete", "Infinite Card: Run complete.");
        en.put("message.run_complete_collection", "Infinite Card: Run complete. An Adventure Card Pack was stored in your warehouse.");
        en.put("message.run_complete_pack", "Run complete. An Adventure Card Pack was stored in your warehouse. Open Collection to find it.");
        en.put("message.battle_won_returned", "Infinite Card: Battle won. Returned to map.");
        en.put("message.battle_won_reward", "Infinite Card: Battle won. Choose a reward card.");
        // Two ints, the amount gained and then the new total: 3 and 15 give "Reward: +3 Gold.
        // Gold: 15.". The plus is literal.
        en.put("message.battle_reward_gold", "Reward: +%d Gold. Gold: %d.");
        // Three arguments in the order int, string, int: 3, "Zombie" and 15 give "Reward: +3 Gold
        // and Zombie. Gold: 15.".
        en.put("message.battle_reward_card", "Reward: +%d Gold and %s. Gold: %d.");
        en.put("message.battle_defeat", "Infinite Card: Defeat.");
        // Same "Affix: %s" text as affix.node_line, under a separate key.
        en.put("battle.affix_status", "Affix: %s");
        // An int, then a string: 1 and "Zombie" give "Reward 1: Zombie".
        en.put("reward.choice_name", "Reward %d: %s");
        // Three \n-separated lines after the first: attack and health as two ints, then gold as
        // one int.
        en.put("reward.choice_lore", "Right click to add this card to your deck.\nA/H: %d/%d\nGold: %d");
        en.put("reward.chosen", "Added %s to your deck. Returned to map.");
        en.put("reward.not_open", "No reward draft is open.");
        en.put("reward.invalid_choice", "That reward choice is no longer available.");
        en.put("warehouse.title", "Card Warehouse");
        en.put("warehouse.none", "Your card warehouse is empty. Complete a run to store a card.");
        en.put("warehouse.browser.previous", "Previous Page");
        en.put("warehouse.browser.next", "Next Page");
        // Two ints around a spaced slash: 2 and 5 give "Page 2 / 5".
        en.put("warehouse.browser.page_lore", "Page %d / %d");
        en.put("warehouse.browser.sort", "Sort Warehouse");
        // One %s on the first of two lines: "Name" shows "Current: Name" above the click hint.
        en.put("warehouse.browser.sort_lore", "Current: %s\nClick to use the next order.");
        en.put("warehouse.browser.filter", "Filter Warehouse");
        // Same two-line shape as warehouse.browser.sort_lore.
        en.put("warehouse.browser.filter_lore", "Current: %s\nClick to show the next category.");
        en.put("warehouse.browser.status", "Warehouse View");
        // Six arguments in order: shown and total entries, current and last page, then sort and
        // filter names.
        en.put("warehouse.browser.status_lore", "Showing: %d / %d entries\nPage: %d / %d\nSort: %s\nFilter: %s");
        en.put("warehouse.browser.reset", "Reset View");
        // "page 1" is text. It does not set which page a reset opens.
        en.put("warehouse.browser.reset_lore", "Restore recommended sorting, show every category, and return to page 1.");
        en.put("warehouse.browser.no_matches", "No Matching Collections");
        en.put("warehouse.browser.no_matches_lore", "No warehouse entry matches the current filter.");
        en.put("warehouse.browser.recycle_off", "Recycle Bin");
        // Two lines split by \n, with no arguments.
        en.put("warehouse.browser.recycle_off_lore", "Click to enter recycle mode.\nIn recycle mode, click a warehouse entry twice to destroy one copy.");
        en.put("warehouse.browser.recycle_on", "Recycle Bin Active");
        en.put("warehouse.browser.recycle_on_lore", "Click to leave recycle mode.\nClick an entry once to mark it, then click it again to destroy it.");
        // The card name is the only argument; the question mark is literal.
        en.put("warehouse.browser.recycle_confirm", "Destroy %s?");
        en.put("warehouse.browser.recycle_confirm_lore", "Click this entry again to permanently destroy one copy.\nClick another slot to cancel this confirmation.");
        // The card name sits mid-sentence: "Zombie" gives "Recycle bin armed for Zombie. Click the
        // same entry again to destroy one copy.".
        en.put("warehouse.browser.recycle_pending", "Recycle bin armed for %s. Click the same entry again to destroy one copy.");
        en.put("warehouse.browser.recycle_destroyed", "Destroyed one warehouse copy of %s.");
        en.put("warehouse.browser.recycle_failed", "Could not destroy %s. The warehouse entry may have changed.");
        en.put("warehouse.browser.recycle_cancelled", "Recycle confirmation cancelled.");
        // These sort names, like the filter names below, are short labels suited to the %s slots
        // of warehouse.browser.sort_lore, filter_lore and status_lore.
        en.put("warehouse.browser.sort.recommended", "Recommended");
        en.put("warehouse.browser.sort.name", "Name");
        en.put("warehouse.browser.sort.cost", "Cost");
        en.put("warehouse.browser.sort.finish", "Card Finish");
        en.put("warehouse.browser.sort.newest", "Newest");
        en.put("warehouse.browser.filter.all", "All");
        en.put("warehouse.browser.filter.packs", "Card Packs");
        en.put("warehouse.browser.filter.sealed", "Wax-Sealed Cards");
        en.put("warehouse.browser.filter.special", "Special Finishes");
        en.put("warehouse.browser.filter.standard", "Standard Cards");
        // An int, then a string, the same shape as reward.choice_name: 2 and "Zombie" give "Store
        // 2: Zombie".
        en.put("warehouse.choice_name", "Store %d: %s");
        // Three ints over three lines: the A/H pair, then owned copies. 3, 2 and 1 give "A/H: 3/2"
        // and "Owned copies: 1".
        en.put("warehouse.choice_lore", "Right click to collect this card permanently.\nA/H: %d/%d\nOwned copies: %d");
        // A string, then an int: "Zombie" and 2 give "Stored Zombie in your warehouse. Copies: 2.
        // Run complete.".
        en.put("warehouse.chosen", "Stored %s in your warehouse. Copies: %d. Run complete.");
        en.put("warehouse.not_open", "No warehouse collection reward is open.");
        en.put("warehouse.invalid_choice", "That warehouse reward choice is no longer available.");
        // The card name opens the sentence and keeps whatever case it is passed in, so a lowercase
        // card name stays lowercase.
        en.put("warehouse.seal_prepare", "%s is ready. Inspect it, then choose whether to press a wax seal.");
        en.put("warehouse.seal_not_open", "No wax seal choice is open.");
        // A string, then an int: the card name and the count of sealed cards.
        en.put("warehouse.seal_chosen", "Pressed a wax seal onto %s. Sealed cards: %d. Run complete.");
        en.put("warehouse.sealed_card_name", "%s · Sealed");
        en.put("warehouse.sealed_suffix", "Sealed");
        en.put("warehouse.sealed_lore", "Wax sealed. Inspect and hover the seal to read its run record.");
        // One %s after the colon.
        en.put("warehouse.pending_card_name", "Ready to Store: %s");
        // Two lines split by \n, with no arguments.
        en.put("warehouse.pending_card_lore", "Middle click to inspect this card.\nThen right click the wax seal or direct store item.");
        en.put("warehouse.pending_card_hint", "Middle click the prepared card to inspect it. Use the wax seal item to stamp it.");
        en.put("warehouse.seal_apply_name", "Press Wax Seal");
        en.put("warehouse.seal_apply_lore", "Right click to personally seal this card before storing it.");
        en.put("warehouse.seal_skip_name", "Store Without Seal");
        en.put("warehouse.seal_skip_lore", "Right click to store the card as a normal warehouse copy.");
        en.put("warehouse.source.clear_reward", "Clear reward");
        en.put("warehouse.source.bonus_reward", "Elite/Boss bonus");
        // pack.name and pack.gui.title both read "Adventure Card Pack" under separate keys.
        en.put("pack.name", "Adventure Card Pack");
        // Two lines split by \n. pack.lore.results below has the same two-line shape.
        en.put("pack.lore.sealed", "Right click to open the pack.\nResults are locked after confirmation.");
        en.put("pack.lore.results", "This pack has been opened.\nRight click to reveal and choose one card.");
        en.put("pack.lore.claimed", "The reward from this pack has already been claimed.");
        en.put("pack.gui.title", "Adventure Card Pack");
        en.put("pack.gui.confirm.pack", "Sealed Adventure Pack");
        en.put("pack.gui.confirm.open", "Open Pack");
        en.put("pack.gui.confirm.cancel", "Keep Sealed");
        en.put("pack.gui.opening", "Opening...");
        en.put("pack.gui.reveal_hint", "Click each card back to reveal it.");
        en.put("pack.gui.select_hint", "Choose one revealed card to seal and store.");
        // One int for the slot number: 1 gives "Face-down Card 1".
        en.put("pack.gui.card_back", "Face-down Card %d");
        en.put("pack.gui.card_back_lore", "Click to reveal this card.");
        en.put("pack.gui.card.choose_lore", "Click to choose this card and place a wax seal.");
        en.put("pack.gui.claimed", "Pack Claimed");
        en.put("pack.message.granted", "A sealed Adventure Card Pack was stored in your warehouse.");
        en.put("pack.message.locked", "The pack has been opened. Its card results are now locked.");
        en.put("pack.message.reveal_all", "Reveal every card before choosing one.");
        en.put("pack.not_ready", "This pack can only be claimed after an adventure clear.");
        // A string, then an int: "Zombie" and 5 give "Zombie - 5 Gold".
        en.put("shop.offer_name", "%s - %d Gold");
        // Four lines: price, current gold, then attack and health, all %d.
        en.put("shop.offer_lore", "Right click to buy.\nPrice: %d Gold\nYour Gold: %d\nA/H: %d/%d");
        en.put("shop.exit", "Leave Shop");
        // Two lines. The int fills the gold count on the second.
        en.put("shop.exit_lore", "Right click to leave the shop.\nGold: %d");
        // String, int, int: "Zombie", 5 and 10 give "Bought Zombie for 5 Gold. Gold: 10.".
        en.put("shop.bought", "Bought %s for %d Gold. Gold: %d.");
        // Arguments are gold held, then gold needed: 4 and 6 give "Not enough Gold. You have 4,
        // need 6."
        en.put("shop.not_enough_gold", "Not enough Gold. You have %d, need %d.");
        en.put("shop.sold_out", "That offer is no longer available.");
        en.put("shop.not_open", "No shop is open.");
        // Plain %d for the gold left.
        en.put("shop.closed", "Left shop. Gold: %d.");
        // The amount is %s, which takes an int or text alike. rest.chosen.supply below uses %d and
        // needs an integral value.
        en.put("rest.choice.supply.name", "Supplies: +%s Gold");
        // Mixed types over three lines. The gain is %s, so text or an int fits; current gold is %d
        // and must be integral.
        en.put("rest.choice.supply.lore", "Right click to take supplies.\nGain: %s Gold\nYour Gold: %d");
        en.put("rest.choice.recruit.name", "Recruit: %s");
        // A string for the card, then an int for gold, on separate lines.
        en.put("rest.choice.recruit.lore", "Right click to add this card to your deck.\nCard: %s\nYour Gold: %d");
        // Takes no argument. Its lore line below carries the gold figure.
        en.put("rest.choice.trim.name", "Trim Deck");
        // Describes removing the first duplicate; the string does not define which card that is.
        en.put("rest.choice.trim.lore", "Right click to remove the first duplicate card in your deck.\nYour Gold: %d");
        // Two ints, the gain and then the total: 6 and 20 give "Rested and gained 6 Gold. Gold:
        // 20.".
        en.put("rest.chosen.supply", "Rested and gained %d Gold. Gold: %d.");
        en.put("rest.chosen.recruit", "Rested and added %s to your deck.");
        // The card name ends the sentence, right after the word "duplicate".
        en.put("rest.chosen.trim", "Rested and removed duplicate %s from your deck.");
        en.put("rest.chosen.trim_none", "Rested, but no duplicate card could be removed.");
        en.put("rest.not_open", "No rest choice is open.");
        en.put("rest.invalid_choice", "That rest choice is no longer available.");
        en.put("lore.mob_almanac.1", "Right click to open the creature almanac.");
        en.put("lore.mob_almanac.2", "Defeated creatures reveal full entries.");
        // Three formatted lines. ("Intern", 50, 0) gives "Target clear rate: about 50%" and
        // "Starting pressure: +0".
        en.put("lore.run.start", "Right click to start a new roguelike run.\nDifficulty: %s\nTarget clear rate: about %d%%\nStarting pressure: %+d");
        en.put("lore.run.battle", "Battle in progress. Finish the board battle to return to the map.");
        en.put("lore.run.reward", "Choose one reward card before moving on.");
        en.put("lore.run.collection_reward", "Run complete. Choose one card to store in your warehouse.");
        en.put("lore.run.collection_seal", "Choose whether to press a wax seal onto the prepared card.");
        en.put("lore.run.rest", "Choose one rest option before moving on.");
        // One %s for the event name, before a period.
        en.put("lore.run.event", "Choose an option for event: %s.");
        // One %s, such as a run.status.* name: "Victory" gives "Run ended: Victory. Right click to
        // start a new run.".
        en.put("lore.run.ended", "Run ended: %s. Right click to start a new run.");
        en.put("lore.run.refresh", "Right click to refresh map items and print run status.");
        // Three %s slots on separate lines, for difficulty, BGM and hint state, in that order.
        en.put("lore.settings", "Right click to open settings.\nDifficulty: %s\nBGM: %s\nEncyclopedia hints: %s");
        en.put("lore.tutorial", "Right click to enter a safe training battle.\nFixed hand, fixed enemies, no route progress.");
        en.put("lore.guide_book", "Right click to open the in-game encyclopedia.\nCovers controls, battles, route choices, rewards, statuses, and card inspection.");
        // Three lines split by \n, with no arguments.
        en.put("lore.card_pool", "Right click to open cards.\nDuring a run: current deck.\nOutside a run: warehouse.");
        // Three lines: the theme after "Theme: ", then a whole %s line such as a node description,
        // then the fixed hint.
        en.put("lore.node", "Theme: %s\n%s\nRight click to enter this node.");
        en.put("lore.abandon", "Right click to abandon the current run and clean up run items.");
        // Two lines split by \n, with no arguments.
        en.put("lore.abandon_confirm", "Right click again to confirm.\nAny other hotbar refresh cancels this confirmation.");
        en.put("guide.title", "Infinite Card Guide");
        // Plain product name. The Chinese table stores the same ASCII text.
        en.put("guide.author", "Infinite Card");
        en.put("guide.entry_hint", "Need controls or rule help? Open the encyclopedia.");
        en.put("guide_hint.route", "Right click a node item to choose your next stop; press L to view the full route.");
        // The four lanes and the green colour are text only. This string does not set the lane
        // count.
        en.put("guide_hint.battle_controls", "Combat uses four lanes. Draw first, then play a card onto an empty green lane.");
        en.put("guide_hint.card_inspection", "Middle click a held card to open its 3D inspection view.");
        en.put("guide_hint.incoming", "Enemies shown in Incoming act during the same enemy turn in which they enter.");
        // The +10 and -10 limits are text. They do not set where a battle ends.
        en.put("guide_hint.pressure", "Direct player damage raises pressure and direct enemy damage lowers it. Normal battles end at +10 or -10.");
        en.put("guide_hint.materials", "Emeralds are material cost. Materials recover each turn up to the current cap.");
        en.put("guide_hint.sacrifice", "Broken hearts are sacrifice cost. Use the axe on a friendly unit to gain sacrifice value for this turn.");
        en.put("guide_hint.statuses", "Statuses appear beside unit stats. Some statuses temporarily suppress groups of sigils.");
        en.put("guide_hint.affixes", "This battle has an affix that changes enemy composition or resource pacing.");
        en.put("guide_hint.events", "Event options can change with deck composition, pressure, depth and earlier choices.");
        en.put("guide_hint.rewards", "Battle rewards join only the current run deck; they do not go directly to the permanent warehouse.");
        en.put("guide_hint.rest", "Rest choices provide supplies, recruit a card, or remove a duplicate from the deck.");
        en.put("guide_hint.boss_common", "Boss battles add separate health, lane warnings or encounter-specific tools.");
        // "Fireball Block" is capitalized here, while the card name stored for
        // card.infinite_card.fireball_block is lowercase.
        en.put("guide_hint.boss_ghast", "Ghast warns a fireball lane. Use Fireball Block on the threatened lane to reflect it.");
        en.put("guide_hint.boss_warden", "Warden sonic attacks can bypass ordinary blockers. Watch player health and sound tools.");
        en.put("guide_hint.boss_wither", "Wither status deals turn-start damage and disables death-trigger sigils.");
        en.put("guide_hint.boss_dragon", "Ender Dragon alternates spatial attacks. Preserve flexible lane space for dives and sweeps.");
        en.put("guide_hint.warehouse", "The final collection choice is stored permanently and is separate from run deck rewards.");
        en.put("guide_hint.wax_seals", "Wax seals store run details and appear only while inspecting the sealed card.");
        en.put("guide_hint.recovery", "The interrupted battle could not be restored. The recovery chapter lists reset and repair commands.");
        // The doubled \n sequences leave blank lines. The value is one string holding three
        // paragraphs.
        en.put("guide.page1", "Infinite Card\nBattle Tools\n\nThis book and the sacrifice axe are temporary battle tools.\n\nThey are given when battle starts and removed when battle ends.");
        // Each page-two fragment ends in \n, so appending them in order gives one line each. The
        // pressure fragment ends in \n\n, which leaves a blank line before the pool heading.
        en.put("guide.page2.title", "Battle State\n");
        // An int, then a string: 3 and "Main Action" give "Turn: 3 Main Action" followed by a line
        // break.
        en.put("guide.page2.turn", "Turn: %d %s\n");
        // Three ints, two for the material pair and one for sacrifices: 2, 4 and 1 give "Mat: 2/4
        // Sac: 1".
        en.put("guide.page2.resources", "Mat: %d/%d Sac: %d\n");
        // An int, then a string. A negative pressure prints with its minus sign because this is
        // plain %d, not %+d.
        en.put("guide.page2.pressure", "Pressure: %d Draw Ready: %s\n\n");
        en.put("guide.page2.pool", "Card Pool\n");
        // Paragraphs are separated by \n\n; single \n breaks a label from its description.
        en.put("guide.page3", "Controls\n\nMain/Side barrel:\nDraw a card.\n\nRight click slot:\nPlay or use held card.\n\nAxe left click:\nSacrifice player unit.\n\nBell:\nEnd turn.");
        en.put("tooltip.unbound_card", "Unbound card");
        // Two ints split by a slash, with no label saying which cost comes first. codex.cost
        // spells out M/S for the same pair.
        en.put("tooltip.cost", "Cost: %d/%d");
        // Two ints, the same bare shape as tooltip.cost.
        en.put("tooltip.stats", "Stats: %d/%d");
        en.put("tooltip.sigils", "Sigils: %s");
        en.put("tooltip.card_finish", "Card finish: %s");
        // Two strings, a name and its description. sigilName and sigilSummary give matching pairs,
        // e.g. "- flying: Flying attacks over ground blockers".
        en.put("tooltip.sigil_detail", "- %s: %s");
        // Heal, damage and reflect amounts in usage lines are text only and are not read back as
        // values.
        en.put("tooltip.card_usage.bread", "Use: heal a friendly unit by 2.");
        en.put("tooltip.card_usage.tnt", "Use: deal 3 damage to an enemy lane and adjacent lanes.");
        en.put("tooltip.card_usage.fireball_block", "Use: give a friendly melee unit Block to reflect the next ghast fireball.");
        en.put("tooltip.card_usage.wool", "Use: give a unit Silent until the next warden attack condition.");
        en.put("codex.title", "Mob Almanac");
        // Two ints, revealed and total: 7 and 30 give "7/30 revealed".
        en.put("codex.revealed", "%d/%d revealed");
        en.put("codex.unknown", "Unknown");
        en.put("codex.unknown_creature", "Unknown Creature");
        en.put("codex.locked_hint", "Defeat this creature in battle to reveal its full almanac entry.");
        en.put("codex.type", "Type: %s");
        en.put("codex.rarity", "Rarity: %s");
        // Material cost first, then sacrifice cost, matching the "M/S" in the label.
        en.put("codex.cost", "Cost M/S: %d/%d");
        // Two ints under the A/H label: 3 and 2 give "A/H: 3/2".
        en.put("codex.stats", "A/H: %d/%d");
        // "Theme: %s" is also the text of codex.node_theme and message.run_theme, each under its
        // own key.
        en.put("codex.tribe", "Theme: %s");
        en.put("codex.sigil", "Sigil: %s");
        en.put("codex.role", "Role: %s");
        en.put("codex.discovered", "New entry spotted: %s");
        en.put("codex.completed", "Entry completed: %s");
        en.put("codex.tab.mobs", "Mobs");
        en.put("codex.tab.nodes", "Nodes");
        en.put("codex.tab.rules", "Rules");
        en.put("codex.node_title", "Node Almanac");
        // One %s, such as a difficulty name. codex.node_best_none is the fixed variant with "none"
        // already in it.
        en.put("codex.node_best", "Best clear: %s");
        en.put("codex.node_best_none", "Best clear: none");
        en.put("codex.node_hint", "Complete this node type in a run to record its highest cleared difficulty.");
        en.put("codex.node_theme", "Theme: %s");
        // One %s, such as a node type word from nodeTypeName: "Node: Elite".
        en.put("codex.node_type", "Node: %s");
        en.put("codex.rule_title", "Rules Almanac");
        en.put("codex.rule_category", "Category: %s");
        en.put("codex.rule_categories", "Tags: %s");
        en.put("codex.rule_used_by", "Used by: %s");
        // Plain %d: 2 gives "Danger: 2".
        en.put("codex.rule_danger", "Danger: %d");
        en.put("codex.rule_affix_hint", "Affixes are battle modifiers attached to route nodes. They change enemy decks, reward pacing, or resource pressure.");
        en.put("codex.rule_kind.sigil", "Sigil");
        en.put("codex.rule_kind.affix", "Battle Affix");
        en.put("codex.rule_kind.run_event", "Route Event");
        en.put("codex.rule_kind.bgm", "BGM");
        // Tags stored with their square brackets, the way the message bar prefixes keep their
        // parentheses.
        en.put("codex.rule_prefix.sigil", "[Sigil]");
        en.put("codex.rule_prefix.affix", "[Affix]");
        en.put("codex.rule_prefix.run_event", "[Event]");
        en.put("codex.rule_prefix.bgm", "[BGM]");
        en.put("codex.bgm.trigger", "Trigger: %s");
        // The "infinite_card:" prefix is text in front of the passed id; this line registers and
        // plays nothing.
        en.put("codex.bgm.resource", "Sound id: infinite_card:%s");
        // Each BGM entry has three keys under codex.bgm.<id>: name, description and trigger. No
        // method in this file builds these keys.
        en.put("codex.bgm.map_loop.name", "Map Loop");
        en.put("codex.bgm.map_loop.description", "Low-pressure route music used while the run is waiting on the map.");
        en.put("codex.bgm.map_loop.trigger", "Adventure map state");
        en.put("codex.bgm.battle_default_loop.name", "Battle Loop");
        en.put("codex.bgm.battle_default_loop.description", "Standard battle music for normal encounters.");
        en.put("codex.bgm.battle_default_loop.trigger", "Normal battle start");
        en.put("codex.bgm.elite_default_loop.name", "Elite Battle Loop");
        en.put("codex.bgm.elite_default_loop.description", "Higher-intensity battle music for elite encounters.");
        en.put("codex.bgm.elite_default_loop.trigger", "Elite battle start");
        en.put("codex.bgm.nether_fortress_elite.name", "Nether Fortress Elite Loop");
        // "Reserved" here is descriptive text only.
        en.put("codex.bgm.nether_fortress_elite.description", "Theme-specific elite music reserved for Nether Fortress pressure moments.");
        en.put("codex.bgm.nether_fortress_elite.trigger", "Reserved theme-specific elite track");
        en.put("codex.bgm.victory.name", "Victory Cue");
        en.put("codex.bgm.victory.description", "Short success cue played after winning a battle before returning to map music.");
        en.put("codex.bgm.victory.trigger", "Battle victory");
        en.put("codex.bgm.defeat.name", "Defeat Cue");
        en.put("codex.bgm.defeat.description", "Short failure cue played when the battle or run is lost.");
        en.put("codex.bgm.defeat.trigger", "Battle defeat");
        // typeName looks these up as "type." plus the lowercased CardType constant name. Five
        // types are stored.
        en.put("type.creature", "Creature");
        en.put("type.block", "Block");
        en.put("type.item", "Item");
        en.put("type.equipment", "Equipment");
        en.put("type.relic", "Relic");
        // Rarity words are lowercase and are shown exactly as written, e.g. "Rarity: common".
        en.put("rarity.common", "common");
        en.put("rarity.uncommon", "uncommon");
        en.put("rarity.rare", "rare");
        en.put("rarity.boss", "boss");
        // Roles are lowercase, like the rarity words, and suit codex.role's "Role: %s". No method
        // in this file builds role.* keys.
        en.put("role.sacrifice_payoff", "sacrifice payoff");
        en.put("role.heavy_attacker", "heavy attacker");
        en.put("role.durable_blocker", "durable blocker");
        en.put("role.utility_creature", "utility creature");
        en.put("role.basic_board_unit", "basic board unit");
        // sigilName reads these as "sigil." plus the lowercased Sigil constant name. The same 25
        // suffixes appear under sigil_summary., so each stored sigil has both a name and a
        // summary.
        en.put("sigil.flying", "flying");
        en.put("sigil.reach", "reach");
        en.put("sigil.guardian", "guardian");
        en.put("sigil.pack_tactics", "pack tactics");
        en.put("sigil.focus_fire", "focus fire");
        en.put("sigil.command", "command");
        en.put("sigil.blink", "blink");
        en.put("sigil.void_lock", "void lock");
        en.put("sigil.instability", "instability");
        en.put("sigil.explode_on_death", "explode on death");
        en.put("sigil.poison", "poison");
        en.put("sigil.wither", "wither");
        en.put("sigil.burning", "burning");
        en.put("sigil.curse", "curse");
        en.put("sigil.mire", "mire");
        en.put("sigil.resource_on_death", "resource on death");
        en.put("sigil.web_on_death", "web on death");
        en.put("sigil.split", "split");
        en.put("sigil.infest", "infest");
        en.put("sigil.growth", "growth");
        en.put("sigil.armor", "armor");
        en.put("sigil.thorns", "thorns");
        en.put("sigil.token", "token");
        en.put("sigil.silent", "silent");
        // The key says fireball_block but the shown word is "block". type.block is a separate key
        // with its own capitalized text.
        en.put("sigil.fireball_block", "block");
        // sigilCategoryName reads "sigil_category." plus the lowercased SigilCategory name, and
        // thirteen categories are stored. The capitals in PvE and PvP are part of the values.
        en.put("sigil_category.attack_boost", "attack boost");
        en.put("sigil_category.attack_status", "attack status");
        en.put("sigil_category.death_trigger", "death trigger");
        en.put("sigil_category.defense", "defense");
        en.put("sigil_category.mobility", "mobility");
        en.put("sigil_category.summon", "summon");
        en.put("sigil_category.economy", "economy");
        en.put("sigil_category.board_control", "board control");
        en.put("sigil_category.scaling", "scaling");
        en.put("sigil_category.token", "token");
        en.put("sigil_category.boss_item", "boss item");
        en.put("sigil_category.pve_only", "PvE only");
        en.put("sigil_category.pvp_allowed", "PvP allowed");
        // Summaries are phrases with no closing period. Any punctuation after them comes from the
        // surrounding template, as in tooltip.sigil_detail.
        en.put("sigil_summary.flying", "Flying attacks over ground blockers");
        en.put("sigil_summary.reach", "Reach blocks flying");
        en.put("sigil_summary.blink", "Before attacking, moves sideways into an empty lane that allows a direct hit");
        en.put("sigil_summary.void_lock", "Opposing creatures in this lane have -1 attack");
        en.put("sigil_summary.instability", "After attacking, shifts sideways into an empty adjacent lane");
        en.put("sigil_summary.guardian", "Intercepts direct attacks aimed at adjacent empty lanes");
        // The N is literal text. No number is substituted into it.
        en.put("sigil_summary.pack_tactics", "Attack +N, where N is your board's pack tactics count");
        en.put("sigil_summary.focus_fire", "+1 attack while this lane has a defender");
        en.put("sigil_summary.command", "Once per battle, before attacking, summons a vex into an empty friendly lane");
        en.put("sigil_summary.explode_on_death", "Explodes on death");
        en.put("sigil_summary.poison", "Damaging attacks poison surviving targets. Poison disables Pack Tactics, Focus Fire, and Command for the target's next attack");
        en.put("sigil_summary.wither", "Damaging attacks wither surviving targets. Wither disables death-trigger traits and does not deal ongoing damage");
        en.put("sigil_summary.burning", "Damaging attacks ignite surviving targets for 1 turn. Burning units take 1 damage at turn start");
        en.put("sigil_summary.curse", "Damaged targets have -1 attack on their next attack");
        en.put("sigil_summary.mire", "Damaging attacks mire surviving targets. Mire disables Flying, Blink, Instability, and Void Lock for the target's next attack");
        en.put("sigil_summary.resource_on_death", "Gives material when your unit dies");
        en.put("sigil_summary.web_on_death", "On death, webs the opposing creature for its next attack");
        en.put("sigil_summary.split", "Splits into a smaller body");
        // The 0/1 larva stats are text; they are not parsed.
        en.put("sigil_summary.infest", "On death, spawns a 0/1 larva in an empty adjacent friendly lane");
        en.put("sigil_summary.growth", "At the start of each turn, max health +1. Transforms into its mature creature when max health reaches that creature's max health");
        en.put("sigil_summary.armor", "Armor reduces first damage");
        en.put("sigil_summary.thorns", "When attacked, deals 1 damage back to the attacker");
        en.put("sigil_summary.token", "Generated by another card or battle rule; not a normal directly playable zero-cost card");
        en.put("sigil_summary.silent", "Does not reveal its lane to the warden");
        en.put("sigil_summary.fireball_block", "Reflects the next ghast fireball");
        // in-mission actions
        en.put("expedition.actions.title", "Actions");
        // Two ints around a slash: 3 and 5 give "Actions 3/5".
        en.put("expedition.actions.item", "Actions %d/%d");
        en.put("expedition.actions.item_lore", "Right click to choose which actions stay on the hotbar.");
        en.put("expedition.actions.selected", "On hotbar");
        en.put("expedition.actions.stored", "Not on hotbar");
        en.put("expedition.actions.click_lore", "Click to add to or remove from the hotbar.");
        // One int for the limit: 5 gives "The hotbar holds at most 5 actions. Remove one first.".
        en.put("expedition.actions.full", "The hotbar holds at most %d actions. Remove one first.");
        en.put("expedition.partner.item_name", "Partner: %s");
        // A %s on the first line, then a fixed second line.
        en.put("expedition.partner.item_lore", "Identity: %s\nRight click to summon your partner again if it is gone.");
        en.put("expedition.phase.travel", "Travel");
        en.put("expedition.phase.encounter", "Encounter");
        en.put("expedition.phase.return", "Return");
        // A string, then three ints: a distance in metres and a progress pair. "the Ruin", 42, 1
        // and 3 give "Find the Ruin: 42m (1/3)".
        en.put("expedition.objective.locate", "Find %s: %dm (%d/%d)");
        // A string, then three ints: guardians left, then the progress pair.
        en.put("expedition.objective.clear", "Clear %s: %d guardians left (%d/%d)");
        // Same shape as expedition.objective.locate.
        en.put("expedition.objective.interact", "Reach %s: %dm (%d/%d)");
        // A string, then four ints: seconds left, guardians, and the progress pair.
        en.put("expedition.objective.defend", "Defend %s: %ds left, %d guardians (%d/%d)");
        // One int for the distance: 15 gives "Return to start: 15m".
        en.put("expedition.objective.return", "Return to start: %dm");
        // The three compass names share the prefix "Objective Compass - ", but each stores it in
        // full, so changing the prefix means editing all three.
        en.put("expedition.objective_item.travel", "Objective Compass - Travel");
        en.put("expedition.objective_item.encounter", "Objective Compass - Encounter");
        en.put("expedition.objective_item.return", "Objective Compass - Return");
        en.put("expedition.objective_item.follow_lore", "Follow the compass. Right click to check the objective.");
        en.put("expedition.objective_item.interact_lore", "Open the relic container at the landmark.");
        en.put("expedition.objective_item.return_lore", "Right click near the start to extract.");
        // Seven arguments: five strings, the last two shown after "Identity" and "Partner", then
        // two ints for the action and partner counts.
        en.put("expedition.status", "%s | %s | %s | Identity %s | Partner %s | Actions %d | Partners %d");
        en.put("expedition.combat.status", "Expedition: %s");
        en.put("expedition.combat.status_lore", "Right click twice to abandon this mission.");
        en.put("expedition.combat.abandon_confirm", "Confirm Abandon");
        en.put("expedition.combat.abandon_confirm_lore", "Right click again to abandon this mission.");
        // The 5-second window is written as text. It does not set any timer.
        en.put("expedition.combat.abandon_warning", "Right click the status item again within 5 seconds to abandon this mission.");
        en.put("expedition.combat.abandoned", "Mission abandoned.");
        // Two ints around a slash: 1 and 3 give "Revives 1/3".
        en.put("expedition.combat.revives", "Revives %d/%d");
        // The name comes first: "Swamp" gives "Swamp Guardian".
        en.put("expedition.guardian.name", "%s Guardian");
        // The name is followed by a fixed parenthesized tag: "Ruin" gives "Ruin (Contested)".
        en.put("expedition.landmark.contested", "%s (Contested)");
        // in-mission messages
        en.put("expedition.message.started", "Expedition started: %s.");
        en.put("expedition.message.stopped", "Expedition stopped.");
        en.put("expedition.message.none_active", "No active expedition.");
        en.put("expedition.message.restored", "Expedition resumed: %s.");
        en.put("expedition.message.dimension_failed", "Expedition failed: you left its dimension or it could not be resumed.");
        en.put("expedition.message.structure_protected", "This structure belongs to an active expedition.");
        en.put("expedition.message.partner_ready", "%s is ready.");
        // A string, then an int: "Blast" and 4 give "Blast is cooling down: 4s left.".
        en.put("expedition.message.cooldown", "%s is cooling down: %ds left.");
        en.put("expedition.message.no_target", "%s found no target.");
        // Two strings, the actor and then the target: "Archer" and "Zombie" give "Archer marked
        // Zombie.".
        en.put("expedition.message.marked_volley", "%s marked %s.");
        en.put("expedition.message.bone_shot", "%s fired.");
        // expedition.message.controlled_blast and expedition.message.blast_dash hold identical
        // text under separate keys.
        en.put("expedition.message.controlled_blast", "%s hit %d targets.");
        en.put("expedition.message.blast_dash", "%s hit %d targets.");
        en.put("expedition.message.lunged", "%s struck %s.");
        en.put("expedition.message.no_uses", "%s has no uses left.");
        en.put("expedition.message.healed", "%s healed you and your partners.");
        // A string, then an int, like the two lines above but naming hostile mobs.
        en.put("expedition.message.blast", "%s hit %d hostile mobs.");
        en.put("expedition.message.partner_active", "%s is already with you.");
        en.put("expedition.message.partner_joined", "%s joined you.");
        en.put("expedition.message.partners_recalled", "Partners recalled.");
        en.put("expedition.message.encounter", "Guardians appeared at %s!");
        // Two ints, the wave and the total: 2 and 3 give "Wave 2/3 is coming.".
        en.put("expedition.message.defend_wave", "Wave %d/%d is coming.");
        en.put("expedition.message.relic", "Relic opened: found %s.");
        en.put("expedition.message.relic_empty", "Relic opened, but it was empty.");
        en.put("expedition.message.relic_locked", "Defeat the guardians before opening the relic.");
        en.put("expedition.message.relic_not_ready", "The relic cannot be opened yet.");
        en.put("expedition.message.use_relic_container", "Open the relic container to claim it.");
        // One int for the distance in blocks.
        en.put("expedition.message.interact_required", "Too far: %d blocks away. Move closer.");
        en.put("expedition.message.return_required", "Return to the start to extract: %d blocks away.");
        // objective_next_empty gets the same three arguments; the third is "" and is left out.
        en.put("expedition.message.objective_next", "Objective complete. Next: %d/%d. Reward: %s.");
        en.put("expedition.message.objective_next_empty", "Objective complete. Next: %d/%d.");
        // Two ints: cards kept, then cards newly stored.
        en.put("expedition.message.complete", "Expedition complete. Cards kept: %d, newly stored: %d.");
        // campaign
        en.put("expedition.campaign.none", "No campaign is prepared.");
        en.put("expedition.campaign.already_prepared", "A campaign is already in progress. End it before choosing another identity.");
        en.put("expedition.campaign.prepared", "Campaign prepared with %s. Choose a mission, then start it.");
        en.put("expedition.campaign.end_active", "Finish or abandon the current mission before ending the campaign.");
        // One int for missions completed. expedition.campaign.victory has the same shape.
        en.put("expedition.campaign.ended", "Campaign ended. Missions completed: %d.");
        en.put("expedition.campaign.victory", "Campaign won! Missions completed: %d.");
        // One int for the revives used.
        en.put("expedition.campaign.failed", "Campaign failed: %d revives used, over the limit. Identity storage cleared.");
        // Two ints: revives left, then the limit.
        en.put("expedition.campaign.mission_failed", "Mission failed. Revives left: %d/%d.");
        // Three ints: coins gained, the coin total, and newly stored cards.
        en.put("expedition.campaign.mission_complete", "Mission complete! +%d coins (total %d). New cards stored: %d.");
        // One %s; with expedition.key_item.swamp_relic's text it reads "Key item obtained: Swamp
        // Relic.".
        en.put("expedition.campaign.key_item_obtained", "Key item obtained: %s.");
        en.put("expedition.key_item.swamp_relic", "Swamp Relic");
        en.put("expedition.campaign.boss_defeated", "Boss defeated: %s.");
        en.put("expedition.campaign.victory_ready", "Victory conditions met. End the campaign to claim victory.");
        // identity selection and storage
        en.put("expedition.identity.wrong_mode", "Switch to Expedition mode first.");
        en.put("expedition.identity.invalid", "That card cannot serve as an expedition identity.");
        en.put("expedition.identity.missing", "You no longer own that identity card.");
        en.put("expedition.identity.required", "Choose an identity card in your warehouse first.");
        en.put("expedition.identity.changed", "Expedition identity set to %s.");
        en.put("expedition.identity.none", "No warehouse card can serve as an expedition identity.");
        en.put("expedition.identity.title", "Choose Expedition Identity");
        en.put("expedition.identity.sealed", "Wax-sealed card");
        // One int for the number of warehouse copies.
        en.put("expedition.identity.shared", "Warehouse copies: %d");
        en.put("expedition.identity.select_lore", "Click to prepare a campaign with this identity.");
        // Three strings on three lines, and only the middle one has a label.
        en.put("expedition.identity.entry_lore", "%s\nStorage: %s\n%s");
        en.put("expedition.storage.title", "Identity Storage");
        en.put("expedition.storage.empty", "No cards stored");
        en.put("expedition.storage.view_lore", "Click to list the stored cards in chat.");
        // lobby and staging hotbar
        en.put("expedition.lobby.identity", "Prepare Campaign");
        en.put("expedition.lobby.identity_lore", "Right click to prepare a campaign with the identity card chosen in your warehouse.");
        en.put("expedition.lobby.warehouse", "Cards / Warehouse");
        en.put("expedition.lobby.warehouse_lore", "Right click to open your warehouse and choose an identity card.");
        // One int inside parentheses: 4 gives "Expedition Log (4)".
        en.put("expedition.log.item", "Expedition Log (%d)");
        en.put("expedition.log.item_lore", "Right click to show campaign logs in chat.");
        en.put("expedition.log.empty", "No expedition logs yet.");
        en.put("expedition.staging.identity", "Identity: %s");
        // One int on the first line, then a fixed hint on the second.
        en.put("expedition.staging.identity_lore", "Missions completed: %d\nRight click to show campaign status.");
        en.put("expedition.staging.mission", "Choose Mission");
        en.put("expedition.staging.mission_lore", "Current mission: %s\nRight click to choose a mission.");
        en.put("expedition.staging.mission_selected", "Mission selected: %s.");
        // One int for coins, inside parentheses.
        en.put("expedition.staging.shop", "Expedition Shop (%d coins)");
        en.put("expedition.staging.shop_lore", "Right click to buy cards for this identity.");
        en.put("expedition.staging.backpack", "Identity Backpack");
        en.put("expedition.staging.backpack_lore", "Right click to view the partner and trick cards stored for this identity.");
        en.put("expedition.staging.start", "Start Mission");
        en.put("expedition.staging.start_lore", "Right click to start: %s");
        // Two ints after "Revives". expedition.staging.progress_ready has the same pair.
        en.put("expedition.staging.progress_active", "Campaign Progress - Revives %d/%d");
        en.put("expedition.staging.progress_ready", "Victory Ready - Revives %d/%d");
        // Twelve arguments: a string, five int pairs for coins, missions, key items, bosses and
        // mission types, then a string line before the fixed hint. Revives are not among them.
        en.put("expedition.staging.progress_lore", "Mission: %s\nCoins: %d/%d\nMissions: %d/%d\nKey items: %d/%d\nBosses: %d/%d\nMission types: %d/%d\n%s\nRight click to end the campaign.");
        en.put("expedition.staging.end_confirm", "Confirm End Campaign");
        en.put("expedition.staging.end_confirm_lore", "Right click again to end the campaign.");
        en.put("expedition.staging.end_warning_retire", "Right click again within 5 seconds to retire. The campaign ends and its identity storage is cleared.");
        en.put("expedition.staging.end_warning_victory", "Right click again within 5 seconds to end the campaign with a victory. Its identity storage is cleared.");
        en.put("expedition.staging.summary", "Campaign Summary");
        // Fifteen arguments: two strings, six int pairs for coins, missions, revives, key items,
        // bosses and mission types, then a string line.
        en.put("expedition.staging.summary_lore", "Identity: %s\nMission: %s\nCoins: %d/%d\nMissions: %d/%d\nRevives: %d/%d\nKey items: %d/%d\nBosses: %d/%d\nMission types: %d/%d\n%s\nRight click to show status in chat.");
        // Eleven arguments: two strings, four int pairs for coins, missions, revives and mission
        // types, then a trailing string. Key items and bosses are left out of this line.
        en.put("expedition.staging.status", "Identity %s | Mission %s | Coins %d/%d | Missions %d/%d | Revives %d/%d | Mission types %d/%d | %s");
        // expedition.staging.victory.ready and .continue are full sentences suited to the trailing
        // %s of the staging lore and status lines.
        en.put("expedition.staging.victory.ready", "Victory conditions met.");
        en.put("expedition.staging.victory.continue", "Victory conditions not met yet.");
        // mission selector, shop, backpack
        en.put("expedition.mission_selector.title", "Choose Mission");
        // The mission state words suit the "State: %s" line of expedition.mission.entry_lore.
        en.put("expedition.mission.state.locked", "Locked");
        en.put("expedition.mission.state.selected", "Selected");
        en.put("expedition.mission.state.completed", "Completed");
        en.put("expedition.mission.state.available", "Available");
        en.put("expedition.mission.none", "None");
        // Six arguments over six lines: a string, a state string, two ints for objectives and
        // reward coins, then two strings.
        en.put("expedition.mission.entry_lore", "%s\nState: %s\nObjectives: %d\nReward: %d coins\nRecommended: %s\nRequires: %s");
        en.put("expedition.mission.locked", "That mission is locked. Complete its required missions first.");
        en.put("expedition.mission.completed_once", "This mission can only be completed once.");
        en.put("expedition.mission.unavailable", "The selected mission is not available. Choose another one.");
        // One int for coins, after a spaced hyphen.
        en.put("expedition.shop.title", "Expedition Shop - %d coins");
        en.put("expedition.shop.offer_lore", "Price: %d coins\nClick to buy for this identity.");
        // Two lines. The int fills the price.
        en.put("expedition.shop.owned_lore", "Owned\nPrice: %d coins");
        en.put("expedition.shop.already_owned", "This identity already owns that card.");
        en.put("expedition.shop.insufficient", "Not enough coins.");
        // A string, then an int: "Zombie" and 20 give "Bought Zombie for 20 coins.".
        en.put("expedition.shop.purchased", "Bought %s for %d coins.");
        // One int for the card count, inside parentheses.
        en.put("expedition.backpack.title", "Identity Backpack (%d cards)");
        // One %s on the first line. expedition.backpack.type.partner and .trick hold values for
        // it.
        en.put("expedition.backpack.card_lore", "Type: %s\nStored for this identity and carried into each mission.");
        en.put("expedition.backpack.type.partner", "Partner");
        en.put("expedition.backpack.type.trick", "Trick");
        // settings mode switch
        en.put("settings.hotbar.mode", "Mode: %s");
        // One %s for the target mode name: "Siege" gives "Right click to switch to Siege.".
        en.put("settings.hotbar.mode_lore", "Right click to switch to %s.");
        // Lists the four activities as text. It does not check which of them is running.
        en.put("settings.mode_busy", "Finish or cancel your current run, duel, expedition or siege before changing mode.");
        // One %s, such as a mode.* name.
        en.put("settings.mode_changed", "Mode set to %s.");
        en.put("settings.unavailable_run", "Finish the current run or battle before opening settings.");
        // game mode names
        en.put("mode.adventure", "Adventure");
        // The mode.* names carry no prefix or argument. They suit the %s of settings.hotbar.mode
        // and settings.mode_changed.
        en.put("mode.competitive", "Competitive");
        en.put("mode.expedition", "Expedition");
        en.put("mode.siege", "Siege");
        // PvP hotbar items
        en.put("pvp.item.warehouse", "Cards / Warehouse");
        en.put("pvp.item.warehouse_lore", "Right click to open your card warehouse.");
        en.put("pvp.item.invite", "Send Duel Invite");
        // One %s on the first line for the opponent's name, then a fixed second line.
        en.put("pvp.item.invite_lore", "Opponent: %s\nRight click to invite this player to a duel.");
        en.put("pvp.item.deck", "PvP Decks");
        en.put("pvp.item.deck_lore", "Right click to edit your PvP decks and choose the active one.");
        en.put("pvp.item.opponent", "Opponent: %s");
        en.put("pvp.item.opponent_lore", "Right click to select the next available player.");
        en.put("pvp.item.records", "Match Records");
        // One int. "up to five" is text and sets no limit.
        en.put("pvp.item.records_lore", "Recorded matches: %d\nRight click to show up to five records.");
        en.put("pvp.item.codex", "Mob Almanac");
        en.put("pvp.item.codex_lore", "Right click to open the creature almanac.");
        en.put("pvp.item.status", "Duel Status");
        en.put("pvp.item.status_lore", "Right click to show the duel status.");
        en.put("pvp.item.cancel", "Cancel Duel");
        // Two lines split by \n, with no arguments.
        en.put("pvp.item.cancel_lore", "Right click to withdraw or reject the pending invite,\nor to cancel a duel that has not started.");
        en.put("pvp.item.waiting", "Waiting for Opponent");
        en.put("pvp.item.waiting_lore", "You are ready. The duel starts when your opponent is ready.\nRight click to show the duel status.");
        en.put("pvp.item.ready", "Ready");
        en.put("pvp.item.ready_lore", "Right click to confirm you are ready with your active deck.");
        // Suits the %s of pvp.item.opponent: "Opponent: None selected".
        en.put("pvp.no_opponent", "None selected");
        // PvP duels
        en.put("pvp.opponent.none_available", "No other player can duel right now.");
        en.put("pvp.opponent.selected", "Selected opponent: %s.");
        en.put("pvp.invite.select_first", "Select an opponent first.");
        en.put("pvp.invite.offline", "The selected opponent is offline.");
        en.put("pvp.invite.pending_self", "You already have a pending duel invite.");
        en.put("pvp.invite.pending_target", "%s already has a pending duel invite.");
        en.put("pvp.invite.sent", "Invite sent.");
        // Ends with a space after the period, so text appended after it does not touch it. The
        // Chinese value has no such trailing space.
        en.put("pvp.invite.message", "%s invites you to a duel. ");
        en.put("pvp.invite.accept", "[Accept]");
        en.put("pvp.invite.accept_hover", "Click to accept the duel.");
        en.put("pvp.invite.reject", "[Reject]");
        en.put("pvp.invite.reject_hover", "Click to reject the duel.");
        en.put("pvp.invite.rejected", "Duel invite rejected.");
        en.put("pvp.invite.rejected_sender", "%s rejected your duel invite.");
        en.put("pvp.invite.cancelled_other", "%s cancelled the duel.");
        en.put("pvp.invite.expired_sender", "Your duel invite expired.");
        en.put("pvp.invite.expired_target", "The duel invite expired.");
        en.put("pvp.records.none", "No PvP matches recorded yet.");
        en.put("pvp.records.header", "PvP match records:");
        // A hyphen bullet before one %s per record.
        en.put("pvp.records.entry", "- %s");
        en.put("pvp.ready.accepted_sender", "%s accepted your duel. Get ready.");
        en.put("pvp.ready.accepted_target", "Duel accepted. Get ready.");
        en.put("pvp.ready.accepted_result", "Duel accepted.");
        en.put("pvp.ready.label", "Ready");
        en.put("pvp.ready.hover", "Click to confirm you are ready.");
        en.put("pvp.ready.cancel_action", "Or cancel before the duel starts.");
        en.put("pvp.ready.cancel_label", "Cancel");
        en.put("pvp.ready.cancel_hover", "Click to cancel this duel.");
        en.put("pvp.ready.confirmed", "You are ready.");
        en.put("pvp.ready.opponent_ready", "%s is ready.");
        en.put("pvp.ready.started", "Both players are ready. The duel begins.");
        en.put("pvp.surrendered", "You surrendered the duel.");
        en.put("pvp.draw.offered", "%s offers a draw.");
        en.put("pvp.draw.accept_label", "Accept");
        en.put("pvp.draw.accept_hover", "Click to accept the draw.");
        en.put("pvp.draw.reject_action", "Or reject the draw offer.");
        en.put("pvp.draw.reject_label", "Reject");
        en.put("pvp.draw.reject_hover", "Click to reject the draw.");
        en.put("pvp.draw.sent", "Draw offer sent.");
        en.put("pvp.draw.accepted", "Draw accepted.");
        en.put("pvp.draw.rejected", "%s rejected your draw offer.");
        en.put("pvp.draw.rejected_result", "Draw offer rejected.");
        en.put("pvp.cancel.ready", "Duel cancelled.");
        en.put("pvp.cancel.use_surrender", "The duel has started. Surrender instead.");
        en.put("pvp.cancel.none", "You have no pending duel invite to cancel.");
        en.put("pvp.cancel.pending", "Duel invite cancelled.");
        en.put("pvp.status.none", "No active PvP duel.");
        en.put("pvp.status.pending", "PvP invitation pending. Use Cancel to withdraw or reject it.");
        // Nine arguments in order: two strings, an int round, a string for whose turn it is, then
        // five ints for pressure, the material pair, sacrifices and hand size.
        en.put("pvp.status.summary", "Duel: %s | Opponent: %s | Round %d | Turn: %s | Pressure %d | Materials %d/%d | Sacrifices %d | Hand %d");
        // The pvp.status.* state words take no arguments and suit the first %s of
        // pvp.status.summary.
        en.put("pvp.status.preparing", "Preparing");
        en.put("pvp.status.in_battle", "In battle");
        en.put("pvp.status.completed", "Completed");
        en.put("pvp.status.abandoned", "Abandoned");
        en.put("pvp.status.expired", "Expired");
        en.put("pvp.status.aborted", "Aborted");
        en.put("pvp.disconnect.timeout_win", "Your opponent did not reconnect in time. You win.");
        en.put("pvp.disconnect.reconnected", "Reconnected to your PvP duel.");
        // One int for seconds: 60 gives "Your opponent disconnected. They forfeit if not back
        // within 60 seconds.".
        en.put("pvp.disconnect.notice", "Your opponent disconnected. They forfeit if not back within %d seconds.");
        // The outcome words suit the %s of pvp.outcome.summary and pvp.outcome.prebattle.
        en.put("pvp.outcome.victory", "Victory");
        en.put("pvp.outcome.defeat", "Defeat");
        en.put("pvp.outcome.draw", "Draw");
        en.put("pvp.outcome.cancelled", "Cancelled");
        en.put("pvp.outcome.expired", "Expired");
        en.put("pvp.outcome.ended", "Ended");
        // A string outcome, then plain %d pressure, so a negative pressure keeps its minus sign
        // and a positive one shows no plus.
        en.put("pvp.outcome.summary", "PvP duel over: %s. Final pressure: %d.");
        // Same string-then-int shape as pvp.outcome.summary.
        en.put("pvp.outcome.prebattle", "PvP duel ended before battle: %s. Pressure: %d.");
        // PvP deck screens
        en.put("pvp.deck.select_title", "PvP Decks");
        en.put("pvp.deck.title", "Edit Deck: %s");
        en.put("pvp.deck.validation.ok", "Deck is valid.");
        // The positional indexes read the second argument first. Callers pass (current, required),
        // so 9 and 12 give "Main deck needs 12 cards (has 9).".
        en.put("pvp.deck.validation.main", "Main deck needs %2$d cards (has %1$d).");
        // Same indexed order as the main-deck line.
        en.put("pvp.deck.validation.side", "Side deck needs %2$d cards (has %1$d).");
        // A string, then an int: "Zombie" and 2 give "Too many copies of Zombie (limit 2).".
        en.put("pvp.deck.validation.copies", "Too many copies of %s (limit %d).");
        en.put("pvp.deck.validation.unknown", "Unknown card: %s");
        en.put("pvp.deck.validation.blocked", "%s cannot be used in PvP.");
        en.put("pvp.deck.validation.main_card", "%s cannot go in the main deck.");
        en.put("pvp.deck.validation.side_card", "%s cannot go in the side deck.");
        en.put("pvp.deck.validation.invalid", "Deck is invalid.");
        en.put("pvp.deck.active", "Active deck");
        en.put("pvp.deck.inactive", "Not active");
        // Six arguments: a name string, four ints for the main and side counts, then a status
        // string such as pvp.deck.active.
        en.put("pvp.deck.profile_lore", "%s\nMain deck: %d/%d\nSide deck: %d/%d\n%s\nLeft click to edit. Right click to set active.");
        en.put("pvp.deck.new", "New Deck");
        en.put("pvp.deck.new_lore", "Create an empty deck and open it in the editor.");
        // Two ints: profiles used, then the maximum.
        en.put("pvp.deck.selection_status", "Deck Profiles %d/%d");
        // Only %3$s is read, so the call must pass at least three arguments. The first two are
        // skipped and never type-checked, and the 12 and the 8 are fixed text.
        en.put("pvp.deck.selection_status_lore", "Main deck: 12 board cards, such as %3$s.\nSide deck: 8 Chickens or item cards.\nLeft click a deck to edit it. Right click to set it active.");
        en.put("pvp.deck.close", "Close");
        en.put("pvp.deck.close_lore", "Close this menu.");
        en.put("pvp.deck.active_set", "Active PvP deck: %s.");
        en.put("pvp.deck.too_many", "You already have the maximum number of decks.");
        // Two ints: cards in the deck, then the target.
        en.put("pvp.deck.main", "Main Deck %d/%d");
        en.put("pvp.deck.side", "Side Deck %d/%d");
        en.put("pvp.deck.tab_lore", "Click to switch between the main and side deck.");
        en.put("pvp.deck.back", "Back");
        en.put("pvp.deck.back_lore", "Return to deck selection.\nUnsaved changes are lost.");
        en.put("pvp.deck.previous", "Previous Page");
        en.put("pvp.deck.next", "Next Page");
        // Only the third argument is printed, so at least three must be passed. The first two are
        // neither read nor checked.
        en.put("pvp.deck.page", "Card Pool: %3$d cards");
        // Two ints: the page, then the page count.
        en.put("pvp.deck.page_lore", "Page %d / %d");
        en.put("pvp.deck.save", "Save Deck");
        en.put("pvp.deck.save_lore", "Check this deck and save it.");
        en.put("pvp.deck.clear", "Clear Deck");
        // One %s for the deck name mid-sentence, then a second line.
        en.put("pvp.deck.clear_lore", "Remove every card from %s.\nSave to keep the change.");
        en.put("pvp.deck.summary", "Deck: %s");
        // Reads arguments 2 to 6 and skips the first, so six must be passed: four ints for the two
        // count pairs and a string line.
        en.put("pvp.deck.summary_lore", "Main deck: %2$d/%3$d\nSide deck: %4$d/%5$d\n%6$s");
        en.put("pvp.deck.activate", "Save and Set Active");
        en.put("pvp.deck.activate_lore", "Save this deck and use it in PvP duels.");
        // Four arguments: a rarity string, two ints for copies, then a string naming the deck
        // side.
        en.put("pvp.deck.card_lore", "Rarity: %s\nCopies in both decks: %d/%d\nLeft click: add to %s\nRight click: remove one copy");
        // Four arguments: a string, then three ints.
        en.put("pvp.deck.deck_card_lore", "%s, card %d\nCopies in both decks: %d/%d\nRight click to remove.");
        en.put("pvp.deck.save_failed", "Could not save the deck.");
        // One %s for the deck name.
        en.put("pvp.deck.saved", "Saved deck %s.");
        // One int for the card count.
        en.put("pvp.deck.deck_full", "This deck is full (%d cards).");
        en.put("pvp.deck.copy_limit", "Copy limit reached (%d).");
        en.put("pvp.deck.cleared", "Deck cleared. Save to keep the change.");
        // PvP arena
        en.put("pvp.arena.ready", "PvP arena ready. Open a barrel to draw, play cards on your lanes, and ring the bell to end your turn.");
        en.put("pvp.arena.own_side", "Creature cards go on your own side.");
        en.put("pvp.arena.own_controls", "Those are your opponent's controls.");
        en.put("pvp.arena.own_sacrifice", "You can only sacrifice your own units.");
        en.put("pvp.arena.draw_tool", "Offer Draw");
        en.put("pvp.arena.surrender_tool", "Surrender");
        en.put("pvp.arena.sacrifice_tool", "Sacrifice Axe");
        // Four arguments: the round as an int, the turn as a string, then two pressure ints for
        // sides A and B. The letters are fixed text.
        en.put("pvp.arena.bossbar", "Round %d | Turn: %s | Pressure A %d : B %d");
        en.put("pvp.arena.resolving", "Resolving");
        en.put("pvp.arena.your_action", "Your turn");
        en.put("pvp.arena.observing", "Opponent's turn");
        // Starts with " | " so it can fill the final %s of pvp.arena.hud. With it the HUD reads
        // "... | Sacrifices 1 | Draw a card"; passing "" instead leaves "... | Sacrifices 1".
        en.put("pvp.arena.draw_required", " | Draw a card");
        // Six arguments: the round as an int, a string such as pvp.arena.your_action, the material
        // pair, sacrifices, then a trailing %s with no space before it.
        en.put("pvp.arena.hud", "Round %d | %s | Materials %d/%d | Sacrifices %d%s");
        // siege hub hotbar
        en.put("siege.hub.start", "Start Siege");
        en.put("siege.hub.start_lore", "Right click to start a solo siege at a nearby site.");
        en.put("siege.hub.invite", "Invite Partner");
        en.put("siege.hub.invite_lore", "Right click to invite the selected player to a co-op siege.");
        // Same "Partner: %s" shape as expedition.partner.item_name, under a separate key.
        en.put("siege.hub.opponent", "Partner: %s");
        en.put("siege.hub.opponent_lore", "Right click to select the next player in Siege mode.");
        // Suits the %s of siege.hub.opponent, as pvp.no_opponent does for the PvP line.
        en.put("siege.hub.no_opponent", "None selected");
        en.put("siege.hub.deck", "Siege Deck");
        en.put("siege.hub.deck_lore", "Right click to preview the siege cards.");
        en.put("siege.hub.warehouse", "Cards / Warehouse");
        en.put("siege.hub.warehouse_lore", "Right click to open your card warehouse.");
        en.put("siege.hub.results", "Last Result");
        en.put("siege.hub.results_lore", "Right click to show your last siege result.");
        en.put("siege.hub.guide", "Infinite Card Encyclopedia");
        en.put("siege.hub.guide_lore", "Right click to open the in-game encyclopedia.");
        en.put("siege.hub.mode", "Switch Mode");
        en.put("siege.hub.mode_lore", "Right click to return to Adventure mode.");
        // The player name is followed by a literal "'s": "Alex" gives "Join Alex's Siege".
        en.put("siege.hub.accept", "Join %s's Siege");
        en.put("siege.hub.accept_lore", "Right click to accept the invite and start the siege.");
        en.put("siege.hub.cancel", "Cancel Invite");
        en.put("siege.hub.cancel_lore", "Right click to withdraw your siege invite.");
        en.put("siege.hub.party_idle", "No Invites");
        en.put("siege.hub.party_idle_lore", "Siege invites you send or receive show here.");
        // siege messages
        en.put("siege.message.revive_used", "A player fell. Revives left: %d.");
        en.put("siege.message.interaction_locked", "Only siege items can be used here.");
        en.put("siege.message.break_denied", "You can only remove blocks built in this siege, during construction.");
        // One %s for a player name at the start of the sentence.
        en.put("siege.message.player_unavailable", "%s cannot start a siege right now.");
        en.put("siege.message.no_site", "No flat, open site was found nearby. Try another spot.");
        en.put("siege.message.started", "Siege started. Build your defenses before the first wave.");
        en.put("siege.message.opponent_selected", "Selected partner: %s.");
        en.put("siege.message.no_opponent", "No other player in Siege mode is available.");
        en.put("siege.message.select_first", "Select a player in Siege mode first.");
        en.put("siege.message.invite_busy", "You or that player is already in a siege or invite.");
        en.put("siege.message.invite_sent", "Siege invite sent to %s.");
        en.put("siege.message.invite_received", "%s invited you to a siege. Right click the join item in your hotbar to accept.");
        en.put("siege.message.invite_expired", "The siege invite expired.");
        en.put("siege.message.invite_cancelled", "Siege invite cancelled.");
        en.put("siege.message.party_idle", "No siege invite to accept or cancel.");
        en.put("siege.message.no_result", "No siege result yet.");
        en.put("siege.message.build_locked", "You can only build during construction.");
        en.put("siege.message.no_build_stock", "No blocks of that type left.");
        en.put("siege.message.invalid_build", "You cannot build there.");
        en.put("siege.message.card_cooldown", "That card is on cooldown.");
        en.put("siege.message.invalid_deploy", "That position is outside the siege area or blocked.");
        // One int for the points needed: 4 gives "Not enough command points (needs 4).".
        en.put("siege.message.no_command_points", "Not enough command points (needs %d).");
        en.put("siege.message.tactical_locked", "Tactical cards can only be used during a wave.");
        en.put("siege.message.no_uses", "That card has no uses left.");
        en.put("siege.message.no_defender", "You have no defender to move.");
        en.put("siege.message.post_moved", "Defender post moved.");
        en.put("siege.message.pickaxe_hint", "Right click a block you placed during construction to remove it.");
        en.put("siege.message.ready_wait", "Ready. Waiting for the other players.");
        // The 5-second window is text only.
        en.put("siege.message.abandon_confirm", "Use the status item again within 5 seconds to abandon the siege.");
        en.put("siege.message.returned_to_area", "You were returned to the siege area.");
        // One int for the wave number.
        en.put("siege.message.wave_started", "Wave %d begins!");
        en.put("siege.message.boss_reinforcements", "The Ravager Captain calls reinforcements!");
        // The "+3" is literal text. No argument is read.
        en.put("siege.message.last_stand", "Last stand! The core is low. +3 command points.");
        en.put("siege.message.wave_complete", "Wave %d cleared. The core was repaired and blocks restocked.");
        // One int after a literal plus, so -1 would print "+-1".
        en.put("siege.message.wave_supply", "Supply: +%d command points.");
        en.put("siege.message.defender_refund", "A defender fell. Refunded %d command points.");
        en.put("siege.message.batch_reward", "Enemy group cleared: +%d command points.");
        en.put("siege.message.teammate_disconnect_timeout", "A teammate did not reconnect in time and left the siege.");
        en.put("siege.message.restore_failed", "Your siege could not be restored and was ended.");
        en.put("siege.message.resumed", "Siege resumed.");
        // A string and three ints for cost, health and damage: "Zombie", 2, 20 and 3 give "Zombie:
        // 2 CP, health 20, damage 3.".
        en.put("siege.message.preview_defender", "%s: %d CP, health %d, damage %d.");
        // A string and one int for the cost.
        en.put("siege.message.preview_tactical", "%s: %d CP tactical card.");
        en.put("siege.message.card_selected", "Selected %s.");
        // siege identity card
        en.put("siege.identity.required", "%s needs a siege identity card. Choose one from the warehouse.");
        en.put("siege.identity.missing", "Identity card missing");
        en.put("siege.identity.active", "Your identity card is locked during a siege.");
        en.put("siege.identity.invalid", "That card cannot be a siege identity.");
        en.put("siege.identity.changed", "Siege identity set to %s.");
        en.put("siege.identity.starter_granted", "A Zombie card was added to your warehouse as your first siege identity.");
        // siege status
        en.put("siege.enemy.ravager_captain", "Ravager Captain");
        en.put("siege.countdown.subtitle", "Next wave incoming");
        // Seven arguments over six lines: a phase string, then six ints for time left, the two
        // core values, command points, enemies and revives.
        en.put("siege.status", "Phase: %s\nTime left: %ds\nCore: %d/%d\nCommand points: %d\nEnemies: %d\nRevives left: %d");
        // Three ints: the wave, command points and enemies.
        en.put("siege.actionbar", "Wave %d | Command points: %d | Enemies: %d");
        en.put("siege.bossbar.core", "Core: %d/%d");
        // Positional: %1$s, then %5$s in parentheses, then ints 2 to 4. "Victory", 3, 40, 5 and
        // "Solo" give "Siege over: Victory (Solo). Waves cleared: 3. Core: 40. Command points:
        // 5.".
        en.put("siege.result.summary", "Siege over: %1$s (%5$s). Waves cleared: %2$d. Core: %3$d. Command points: %4$d.");
        // siege hotbar items
        en.put("siege.item.post", "Defender Post");
        en.put("siege.item.post_lore", "Right click a block to move your nearest defender's post there.");
        en.put("siege.item.pickaxe", "Demolition Pickaxe");
        en.put("siege.item.pickaxe_lore", "Right click a block you placed to remove it.\nUndamaged blocks go back to your stock.");
        en.put("siege.item.command_sword", "Command Sword");
        en.put("siege.item.command_sword_lore", "Hit an enemy to mark it.\nSkeleton defenders focus the marked enemy.");
        en.put("siege.item.binder", "Siege Deck");
        en.put("siege.item.binder_lore", "Right click to open the siege deck and select a card.");
        en.put("siege.item.ready", "Ready");
        en.put("siege.item.ready_lore", "Right click when your defenses are done.\nThe next wave starts when everyone is ready or time runs out.");
        en.put("siege.item.ready_done", "Ready!");
        en.put("siege.item.ready_done_lore", "Waiting for the other players.");
        en.put("siege.item.status", "Siege: %s");
        en.put("siege.item.status_lore", "Right click twice to abandon the siege.");
        en.put("siege.item.abandon_confirm", "Confirm Abandon Siege");
        en.put("siege.item.abandon_confirm_lore", "Right click again to abandon the siege.");
        // siege deck screen
        en.put("siege.deck.title", "Siege Deck");
        en.put("siege.deck.preview_lore", "Preview only. Cards are used during a siege.");
        en.put("siege.deck.selected", "Selected");
        en.put("siege.deck.select_lore", "Click to select this card.");
        // siege cards
        en.put("siege.card.defender_lore", "Cost: %d CP\nHealth: %d | Damage: %d\nRight click a block to deploy.");
        // One int for the cost, then a fixed line.
        en.put("siege.card.tactical_lore", "Cost: %d CP\nRight click during a wave to use.");
        en.put("siege.card.identity_lore", "Your identity card");
        // Three ints for cost, health and damage, in the same order as siege.card.defender_lore.
        en.put("siege.card.preview_defender", "Defender | Cost: %d CP | Health: %d | Damage: %d");
        en.put("siege.card.preview_tactical", "Tactical card | Cost: %d CP");
        // The siege card names are capitalized and separate from the lowercase
        // card.infinite_card.* names, so "Zombie" here and "zombie" there are edited
        // independently.
        en.put("siege.card.zombie", "Zombie");
        en.put("siege.card.skeleton", "Skeleton");
        en.put("siege.card.spider", "Spider");
        en.put("siege.card.wolf", "Wolf");
        en.put("siege.card.vex", "Vex");
        en.put("siege.card.iron_golem", "Iron Golem");
        en.put("siege.card.bread", "Bread");
        en.put("siege.card.tnt", "TNT");
        // The role texts describe behaviour in words. The 4 seconds in the spider line is text and
        // sets nothing.
        en.put("siege.card.role.zombie", "Takes less damage from enemies in front of it.");
        en.put("siege.card.role.skeleton", "Shoots ranged enemies first and focuses the marked enemy.");
        en.put("siege.card.role.spider", "Its hits slow enemies for 4 seconds.");
        en.put("siege.card.role.wolf", "Hunts the weakest enemy in range.");
        en.put("siege.card.role.vex", "Flies. Targets flying and ranged enemies first.");
        en.put("siege.card.role.iron_golem", "Guards the core: ordinary enemies near it cannot hit the core.");
        // siege phases and build blocks
        en.put("siege.phase.build", "Construction");
        // The wave and intermission numbers are part of each key and value, so a further wave
        // would need new keys in both tables.
        en.put("siege.phase.defend_1", "Wave 1");
        en.put("siege.phase.intermission_1", "Intermission 1");
        en.put("siege.phase.defend_2", "Wave 2");
        en.put("siege.phase.intermission_2", "Intermission 2");
        en.put("siege.phase.defend_3", "Wave 3");
        en.put("siege.phase.result", "Result");
        // One int for the stock count: 12 gives "Cobblestone x12".
        en.put("siege.block.cobblestone", "Cobblestone x%d");
        en.put("siege.block.oak_planks", "Oak Planks x%d");
        en.put("siege.block.oak_fence", "Oak Fence x%d");
        en.put("siege.block.ladder", "Ladder x%d");
        // Two lines split by \n.
        en.put("siege.block.lore", "Right click to build during construction.\nUse the pickaxe to remove placed blocks.");
        // Values are passed by position: 24 creature and item names, 12 lowercase theme names,
        // then 10 capitalized theme names. Some capitalized forms differ from their lowercase ones
        // ("desert" and "Desert Temple"), and "frozen" and "village defense" have no capitalized
        // twin. The Chinese call passes 46 values in the same order, so a name added or removed
        // here must go in at the same position there.
        putCommonNames(en, "chicken", "zombie", "skeleton", "creeper", "slime", "slimelet", "spider", "husk", "drowned", "cave spider", "witch", "blaze", "pillager", "vindicator", "wither skeleton", "stray", "enderman", "evoker", "magma cube", "iron golem", "ravager", "warden", "bread", "tnt", "plains", "crypt", "swamp", "cave", "desert", "frozen", "ocean ruins", "nether fortress", "village raid", "village defense", "ancient city", "end", "Plains", "Crypt", "Swamp", "Cave", "Desert Temple", "Ocean Ruins", "Village Raid", "Nether Fortress", "Ancient City", "End");
        // Runs after every literal put above, so any key it writes that already exists replaces
        // that earlier text.
        putAddedCardNamesEn(en);
        // Stored only after the map is fully filled.
        TEXTS.put(InfiniteCardLanguage.EN_US, en);
        // A separate HashMap, so the Chinese table shares no entries with the English one. A key
        // this table lacks is still looked up in the DEFAULT table by t.
        Map<String, String> zh = new HashMap<>();
        // Keeps the two %s of the English text in the same order. The command text and language
        // codes are the same ASCII as in English.
        zh.put("command.lang.current", "Infinite Card \u8bed\u8a00\uff1a%s\uff08%s\uff09\u3002\u4f7f\u7528 /ic lang en_us \u6216 /ic lang zh_cn \u5207\u6362\u3002");
        zh.put("command.lang.changed", "Infinite Card \u8bed\u8a00\u5df2\u5207\u6362\u4e3a\uff1a%s\uff08%s\uff09\u3002");
        zh.put("command.lang.invalid", "\u4e0d\u652f\u6301\u7684\u8bed\u8a00\uff1a%s\u3002\u53ef\u7528\u8bed\u8a00\uff1aen_us\u3001zh_cn\u3002");
        // Plain %d, as in English.
        zh.put("bossbar.pressure", "\u538b\u529b\uff1a%d");
        zh.put("bossbar.ghast", "\u6076\u9b42\uff1a%d/%d");
        zh.put("bossbar.warden", "\u76d1\u5b88\u8005\uff1a%d/%d");
        zh.put("bossbar.wither", "\u51cb\u7075\uff1a%d/%d");
        zh.put("bossbar.ender_dragon", "\u672b\u5f71\u9f99\uff1a%d/%d");
        // Same %s followed by two %d as in English, so one argument list fits both.
        zh.put("bossbar.with_player_health", "%s | \u73a9\u5bb6HP\uff1a%d/%d");
        zh.put("battle.resolving", "\u6b63\u5728\u7ed3\u7b97\u56de\u5408...");
        // Same order as English: %d, %d/%d, then %s.
        zh.put("battle.resolved", "\u56de\u5408\u7ed3\u7b97\u5b8c\u6210\u3002\u538b\u529b %d\u3002\u6750\u6599 %d/%d\u3002\u62bd\u724c\u53ef\u7528\uff1a%s");
        zh.put("battle.turn_resolving", "\u56de\u5408\u6b63\u5728\u7ed3\u7b97\u3002");
        zh.put("battle.turn_already_resolving", "\u56de\u5408\u5df2\u7ecf\u5728\u7ed3\u7b97\u4e2d\u3002");
        zh.put("battle.no_active", "\u6ca1\u6709\u6b63\u5728\u8fdb\u884c\u7684 Infinite Card \u6218\u6597\u3002");
        zh.put("battle.resume_missing", "\u672a\u80fd\u627e\u5230\u5b8c\u6574\u6218\u6597\u72b6\u6001\uff0c\u5df2\u8fd4\u56de\u5730\u56fe\u3002");
        // Same %s then %d as English.
        zh.put("battle.played_card", "\u5df2\u5c06 %s \u653e\u5165\u7b2c %d \u8def\u3002");
        zh.put("battle.opening_hand", "\u8d77\u59cb\u624b\u724c\uff1a%s");
        // Four %d, in the English order.
        zh.put("battle.sacrificed", "\u732e\u796d\u7b2c %d \u8def\u3002\u6750\u6599 %d/%d\u3002\u732e\u796d\u6570\uff1a%d");
        zh.put("battle.must_play_board_slot", "\u573a\u4e0a\u5361\u5fc5\u987b\u653e\u5230\u5df1\u65b9\u69fd\u4f4d\u3002");
        zh.put("battle.unusable_board_card", "\u8fd9\u5f20\u5361\u6682\u65f6\u4e0d\u80fd\u5bf9\u68cb\u76d8\u69fd\u4f4d\u4f7f\u7528\uff1a%s");
        zh.put("battle.only_player_sacrifice", "\u53ea\u80fd\u732e\u796d\u5df1\u65b9\u5355\u4f4d\u3002");
        zh.put("battle.use_sacrifice_axe", "\u4f7f\u7528\u732e\u796d\u65a7\u5de6\u952e\u732e\u796d\u5df1\u65b9\u5355\u4f4d\u3002");
        zh.put("battle.arena_created", "Infinite Card \u6218\u6597\u7a7a\u95f4\u5df2\u521b\u5efa\u3002\u6253\u5f00\u6728\u6876\u62bd\u724c\uff0c\u7136\u540e\u628a\u5361\u724c\u653e\u5230\u5df1\u65b9\u69fd\u4f4d\u3002");
        zh.put("battle.status", "\u56de\u5408 %d | %s | \u6750\u6599 %d/%d | \u538b\u529b %d | \u62bd\u724c\u53ef\u7528\uff1a%s");
        zh.put("battle.boss_player_health", "\u73a9\u5bb6HP %d/%d");
        zh.put("battle.draw_yes", "\u53ef\u7528");
        zh.put("battle.draw_no", "\u4e0d\u53ef\u7528");
        // Each lane warning keeps its single %d.
        zh.put("battle.ghast_fireball_lane", "\u706b\u7403\u76ee\u6807\uff1a\u7b2c %d \u8def");
        zh.put("battle.warden_sonic_lane", "\u58f0\u6ce2\u76ee\u6807\uff1a\u7b2c %d \u8def");
        zh.put("battle.wither_skull_lane", "\u51cb\u7075\u5934\u9885\uff1a\u7b2c %d \u8def");
        zh.put("battle.dragon_dive_lane", "\u4fef\u51b2\u76ee\u6807\uff1a\u7b2c %d \u8def");
        // Two %d joined by a hyphen, as in English.
        zh.put("battle.dragon_sweep_lanes", "\u7ffc\u626b\u76ee\u6807\uff1a\u7b2c %d-%d \u8def");
        zh.put("battle.not_enough_materials", "\u6750\u6599\u4e0d\u8db3\u3002");
        zh.put("battle.not_enough_sacrifices", "\u732e\u796d\u4e0d\u8db3\u3002");
        zh.put("battle.need_draw", "\u8bf7\u5148\u62bd\u724c\u3002");
        zh.put("battle.cannot_draw_phase", "\u53ea\u80fd\u5728\u4e3b\u884c\u52a8\u9636\u6bb5\u62bd\u724c\u3002");
        zh.put("battle.already_drawn", "\u672c\u56de\u5408\u5df2\u7ecf\u62bd\u8fc7\u724c\u3002");
        zh.put("battle.draw_empty", "\u8be5\u724c\u5806\u5df2\u7a7a\u3002");
        // %2$s takes the second argument and %1$s the first. This sentence shows the source before
        // the card while callers keep passing (card, source) as battle.drew_card in English
        // expects.
        zh.put("battle.drew_card", "\u4ece%2$s\u62bd\u5230 %1$s\u3002");
        zh.put("battle.draw_source.deck", "\u4e3b\u724c\u5806");
        zh.put("battle.draw_source.side", "\u5907\u7528\u724c\u5806");
        zh.put("phase.init", "\u521d\u59cb");
        zh.put("phase.draw", "\u62bd\u724c");
        zh.put("phase.main_action", "\u4e3b\u884c\u52a8");
        zh.put("phase.enemy_intent", "\u654c\u65b9\u610f\u56fe");
        zh.put("phase.attack", "\u653b\u51fb");
        zh.put("phase.resolve", "\u7ed3\u7b97");
        zh.put("phase.reward", "\u5956\u52b1");
        zh.put("phase.ended", "\u7ed3\u675f");
        zh.put("label.main_deck", "\u4e3b\u724c\u5806");
        zh.put("label.side_deck", "\u5907\u7528\u724c\u5806");
        zh.put("label.end_turn", "\u7ed3\u675f\u56de\u5408");
        zh.put("label.incoming", "\u6765\u88ad");
        zh.put("label.ghast_fireball_target", "\u706b\u7403");
        zh.put("label.warden_sonic_target", "\u58f0\u6ce2");
        zh.put("label.wither_skull_target", "\u51cb\u7075\u5934\u9885");
        zh.put("label.dragon_dive_target", "\u4fef\u51b2");
        zh.put("label.dragon_sweep_target", "\u7ffc\u626b");
        // The same four specifiers in the same order as English, including the double space before
        // the second pair.
        zh.put("hud.action_hit", "%s -> \u7b2c %d \u8def  %d -> %d");
        // Literal plus before %d, as in English.
        zh.put("hud.action_direct", "%s -> \u7b2c %d \u8def  \u76f4\u51fb +%d");
        zh.put("hud.action_reflect", "%s \u53cd\u5f39\u706b\u7403 +%d");
        zh.put("hud.hit", "\u4f24\u5bb3 %d");
        zh.put("hud.direct", "\u76f4\u51fb +%d");
        zh.put("hud.reflect", "\u53cd\u5f39 +%d");
        zh.put("hud.poison", "\u5267\u6bd2");
        zh.put("hud.wither", "\u51cb\u96f6");
        zh.put("hud.curse", "\u8bc5\u5492");
        zh.put("hud.mire", "\u6ce5\u6cbc");
        zh.put("hud.webbed", "\u7f20\u7ed5");
        zh.put("hud.web_skip", "\u65e0\u6cd5\u884c\u52a8");
        zh.put("hud.burn", "\u71c3\u70e7");
        zh.put("hud.growth", "\u6210\u957f");
        zh.put("hud.transform", "\u53d8\u5f62");
        zh.put("hud.explode", "\u7206\u70b8");
        zh.put("hud.split", "\u5206\u88c2");
        zh.put("hud.infest", "\u86c0\u8680");
        zh.put("hud.summon", "\u53ec\u5524");
        zh.put("hud.blink", "\u95ea\u70c1");
        zh.put("hud.instability", "\u4f4d\u79fb");
        // The escaped text comes before "+%d", whereas English puts "+%d" first. The single int
        // argument is unchanged.
        zh.put("hud.material", "\u6750\u6599 +%d");
        zh.put("barrel.main_deck", "Infinite Card - \u4e3b\u724c\u5806");
        zh.put("barrel.side_deck", "Infinite Card - \u5907\u7528\u724c\u5806");
        zh.put("item.sacrifice_axe", "\u732e\u796d\u65a7");
        zh.put("item.guide_book", "Infinite Card \u767e\u79d1\u5168\u4e66");
        zh.put("item.card_pool", "\u5361\u724c / \u4ed3\u5e93");
        zh.put("item.mob_almanac", "\u751f\u7269\u56fe\u9274");
        zh.put("item.run_map", "Infinite Card \u5192\u9669\u5730\u56fe");
        zh.put("item.start_run_map", "\u5f00\u59cb Infinite Card \u5192\u9669");
        zh.put("item.tutorial", "\u65b0\u624b\u8bad\u7ec3");
        zh.put("item.run_settings", "Infinite Card \u8bbe\u7f6e");
        // Identical to the English value.
        zh.put("item.node_choice", "%s - %s");
        zh.put("item.abandon_run", "\u653e\u5f03 Infinite Card \u5192\u9669");
        zh.put("item.abandon_run_confirm", "\u786e\u8ba4\u653e\u5f03\u5192\u9669");
        zh.put("difficulty.newcomer", "\u65b0\u624b");
        zh.put("difficulty.intern", "\u5b9e\u4e60");
        zh.put("difficulty.veteran", "\u8001\u5175");
        zh.put("difficulty.newcomer.description", "\u5bbd\u5bb9\u5192\u9669\uff1a\u66f4\u5b89\u5168\u7684\u521d\u59cb\u538b\u529b\uff0c\u989d\u5916\u8d77\u59cb\u8865\u7ed9\uff0c\u654c\u4eba\u8282\u594f\u66f4\u7f13\u3002");
        zh.put("difficulty.intern.description", "\u6807\u51c6\u5192\u9669\uff1a\u5f53\u524d\u9884\u671f\u7684\u57fa\u51c6\u96be\u5ea6\u3002");
        zh.put("difficulty.veteran.description", "\u9ad8\u538b\u5192\u9669\uff1a\u66f4\u6076\u52a3\u7684\u521d\u59cb\u538b\u529b\uff0c\u66f4\u7cbe\u7b80\u7684\u8d77\u59cb\u724c\u7ec4\uff0c\u654c\u4eba\u66f4\u5bc6\u3002");
        zh.put("settings.title", "Infinite Card \u8bbe\u7f6e");
        zh.put("settings.selected_prefix", "\u5df2\u9009\uff1a");
        // Keeps %d%%, so one int prints followed by a single percent sign.
        zh.put("settings.target_clear", "\u76ee\u6807\u901a\u5173\u7387\uff1a\u7ea6 %d%%");
        // Keeps %+d, so 0 prints "+0" here as well.
        zh.put("settings.start_pressure", "\u521d\u59cb\u538b\u529b\uff1a%+d");
        zh.put("settings.difficulty_changed", "\u96be\u5ea6\u5df2\u8bbe\u4e3a %s\u3002");
        zh.put("settings.bgm_enabled", "BGM \u5df2\u5f00\u542f\u3002");
        zh.put("settings.bgm_disabled", "BGM \u5df2\u5173\u95ed\u3002");
        zh.put("settings.bgm.on", "BGM\uff1a\u5f00");
        zh.put("settings.bgm.off", "BGM\uff1a\u5173");
        zh.put("settings.bgm.description", "\u5207\u6362 Infinite Card \u5730\u56fe\u3001\u6218\u6597\u3001\u80dc\u5229\u548c\u5931\u8d25\u97f3\u4e50\u3002");
        zh.put("settings.close", "\u5173\u95ed");
        zh.put("settings.close.description", "\u8fd4\u56de\u6e38\u620f\u3002");
        zh.put("settings.on", "\u5f00");
        zh.put("settings.off", "\u5173");
        zh.put("settings.unavailable_battle", "\u8bf7\u5148\u5b8c\u6210\u5f53\u524d\u6218\u6597\uff0c\u518d\u4fee\u6539\u5192\u9669\u8bbe\u7f6e\u3002");
        zh.put("settings.hotbar.entered", "\u5df2\u5207\u6362\u5230\u8bbe\u7f6e\u5de5\u5177\u680f\u3002");
        zh.put("settings.hotbar.exited", "\u5df2\u6062\u590d\u539f\u5de5\u5177\u680f\u3002");
        zh.put("settings.hotbar.difficulty", "\u96be\u5ea6\uff1a%s");
        zh.put("settings.hotbar.difficulty_lore", "\u53f3\u952e\u5faa\u73af\u5207\u6362\u96be\u5ea6\u3002");
        zh.put("settings.hotbar.bgm_lore", "\u53f3\u952e\u5207\u6362 BGM\u3002");
        zh.put("settings.hotbar.language", "\u8bed\u8a00\uff1a%s");
        zh.put("settings.hotbar.language_lore", "\u53f3\u952e\u5207\u6362\u4e2d\u82f1\u6587\u3002");
        zh.put("settings.language_changed", "\u8bed\u8a00\u5df2\u5207\u6362\u4e3a\uff1a%s\u3002");
        zh.put("settings.hotbar.guide_hints", "\u767e\u79d1\u63d0\u793a\uff1a%s");
        zh.put("settings.hotbar.guide_hints_lore", "\u53f3\u952e\u5f00\u5173\u53ef\u9009\u7684\u4e0a\u4e0b\u6587\u767e\u79d1\u63d0\u793a\u3002");
        zh.put("settings.guide_hints.description", "\u6bcf\u4e2a\u4e0a\u4e0b\u6587\u767e\u79d1\u63d0\u793a\u53ea\u663e\u793a\u4e00\u6b21\uff1b\u5173\u95ed\u540e\u4ecd\u53ef\u968f\u65f6\u6253\u5f00\u767e\u79d1\u5168\u4e66\u3002");
        zh.put("settings.guide_hints_enabled", "\u767e\u79d1\u63d0\u793a\u5df2\u5f00\u542f\u3002");
        zh.put("settings.guide_hints_disabled", "\u767e\u79d1\u63d0\u793a\u5df2\u5173\u95ed\u3002\u53ef\u5728\u8bbe\u7f6e\u4e2d\u91cd\u65b0\u5f00\u542f\uff0c\u6216\u4f7f\u7528 /ic guide hints on\u3002");
        zh.put("settings.guide_hints_status", "\u767e\u79d1\u63d0\u793a\uff1a%s\u3002");
        zh.put("settings.guide_hints_reset", "\u767e\u79d1\u63d0\u793a\u8bb0\u5f55\u5df2\u6e05\u7a7a\uff0c\u5e76\u5df2\u91cd\u65b0\u5f00\u542f\u63d0\u793a\u3002");
        zh.put("settings.hotbar.exit", "\u9000\u51fa\u8bbe\u7f6e");
        zh.put("settings.hotbar.exit_lore", "\u53f3\u952e\u6062\u590d\u4e4b\u524d\u7684\u5de5\u5177\u680f\u3002");
        zh.put("messagebar.prefix.run", "(\u5192\u9669)");
        zh.put("messagebar.prefix.event", "(\u4e8b\u4ef6)");
        zh.put("messagebar.prefix.reward", "(\u5956\u52b1)");
        zh.put("messagebar.prefix.rest", "(\u4f11\u6574)");
        zh.put("messagebar.prefix.shop", "(\u5546\u5e97)");
        zh.put("messagebar.prefix.tutorial", "(\u6559\u7a0b)");
        zh.put("messagebar.prefix.guide", "(\u767e\u79d1)");
        zh.put("messagebar.prefix.system", "(\u7cfb\u7edf)");
        zh.put("messagebar.prefix.error", "(\u9519\u8bef)");
        zh.put("messagebar.details", "(\u8fdb\u5ea6)");
        zh.put("messagebar.hover_details", "\u70b9\u51fb\u8fdb\u5ea6\u53ef\u6253\u5f00\u539f\u751f\u8fdb\u5ea6\u8def\u7ebf\u89c6\u56fe\u3002");
        zh.put("messagebar.guide", "(\u767e\u79d1)");
        zh.put("messagebar.hover_guide", "\u6253\u5f00\u767e\u79d1\u5e76\u5b9a\u4f4d\u5230\u76f8\u5173\u89c4\u5219\u3002");
        zh.put("messagebar.hover_guide_chapter", "\u6253\u5f00\u767e\u79d1\u7ae0\u8282\uff1a%s\u3002");
        zh.put("messagebar.guide_disable", "(\u5173\u95ed\u63d0\u793a)");
        zh.put("messagebar.hover_guide_disable", "\u5173\u95ed\u53ef\u9009\u767e\u79d1\u63d0\u793a\uff1b\u4e4b\u540e\u53ef\u5728\u8bbe\u7f6e\u4e2d\u91cd\u65b0\u5f00\u542f\u3002");
        zh.put("run.screen.title", "Infinite Card \u5192\u9669");
        zh.put("run.screen.loading", "\u6b63\u5728\u8f7d\u5165\u5192\u9669\u5730\u56fe...");
        zh.put("run.screen.start_run", "\u5f00\u59cb\u5192\u9669");
        zh.put("run.screen.start_new_run", "\u5f00\u59cb\u65b0\u5192\u9669");
        zh.put("run.screen.settings", "\u8bbe\u7f6e");
        zh.put("run.screen.refresh", "\u5237\u65b0");
        zh.put("run.screen.abandon", "\u653e\u5f03");
        zh.put("run.screen.no_active", "\u6ca1\u6709\u8fdb\u884c\u4e2d\u7684\u5192\u9669\u3002");
        zh.put("run.screen.no_active_hint", "\u4f7f\u7528 /ic run start \u5f00\u59cb\u5192\u9669\u3002");
        // Same single %s as English.
        zh.put("run.screen.status", "\u72b6\u6001\uff1a%s");
        zh.put("run.screen.difficulty", "\u96be\u5ea6\uff1a%s");
        // Plain %d, which also takes a long.
        zh.put("run.screen.seed", "\u79cd\u5b50\uff1a%d");
        // A bracketed %d, then %s, as in English.
        zh.put("run.screen.current", "\u5f53\u524d\uff1a[%d] %s");
        zh.put("run.screen.active_battle", "\u6218\u6597\u8282\u70b9\uff1a%s");
        zh.put("run.screen.last", "\u6700\u8fd1\uff1a%s");
        zh.put("run.screen.nodes", "\u8282\u70b9");
        zh.put("run.screen.deck", "\u724c\u7ec4");
        zh.put("run.screen.empty", "\u7a7a");
        zh.put("run.screen.help", "\u6728\u6876\u62bd\u724c | \u94c3\u7ed3\u675f\u56de\u5408 | \u65a7\u5b50\u732e\u796d");
        zh.put("run.progress.title", "Infinite Card \u8def\u5f84");
        // Four lines split by \n, with specifiers %s, %s, %d, %d matching English.
        zh.put("run.progress.summary", "\u72b6\u6001\uff1a%s\n\u96be\u5ea6\uff1a%s\n\u79cd\u5b50\uff1a%d\n\u5f53\u524d\u8282\u70b9\uff1a#%d");
        zh.put("run.progress.no_active", "\u6ca1\u6709\u8fdb\u884c\u4e2d\u7684 Infinite Card \u5192\u9669\u3002");
        zh.put("run.progress.no_active_hint", "\u4f7f\u7528 /ic run start \u540e\u518d\u6309 L \u67e5\u770b\u3002");
        zh.put("run.progress.help", "\u539f\u751f\u8fdb\u5ea6\u8def\u7ebf\u89c6\u56fe\u3002");
        zh.put("run.progress.start_title", "\u5192\u9669\u8d77\u70b9");
        // One %d, as in English.
        zh.put("run.progress.mystery_title", "\u6df1\u5ea6 %d \u7684\u672a\u77e5\u8def\u5f84");
        zh.put("run.progress.tooltip_state", "\u72b6\u6001\uff1a%s");
        // Two %s matching English, so the turn slot stays a string.
        zh.put("run.progress.record_battle", "\u6218\u6597\uff1a%s\uff0c\u56de\u5408 %s");
        zh.put("run.progress.record_reward", "\u5956\u52b1\uff1a%s");
        zh.put("run.progress.record_rest", "\u4f11\u6574\uff1a%s");
        zh.put("run.progress.record_event", "\u4e8b\u4ef6\uff1a%s");
        zh.put("run.progress.record_card", "\u5361\u724c\uff1a%s");
        zh.put("run.progress.record_gold", "\u91d1\u5e01\uff1a%s");
        // Ends with a space, like the English "Done ".
        zh.put("run.screen.done_prefix", "\u5df2\u5b8c\u6210 ");
        zh.put("run.screen.node_mystery", "\u672a\u89c2\u6d4b\u8282\u70b9\uff0c\u5185\u5bb9\u4fdd\u6301\u795e\u79d8\u3002");
        zh.put("run.screen.node_state", "\u72b6\u6001\uff1a%s");
        zh.put("run.screen.node_completed", "\u5df2\u5b8c\u6210");
        zh.put("run.screen.node_active", "\u7b49\u5f85\u9009\u62e9");
        zh.put("run.screen.node_available", "\u53ef\u9009");
        zh.put("run.screen.node_unselected", "\u5df2\u89c2\u6d4b\u4f46\u672a\u9009\u62e9");
        zh.put("run.screen.node_pending", "\u5c1a\u65e0\u7ed3\u679c\uff0c\u5b8c\u6210\u6b64\u8282\u70b9\u540e\u8bb0\u5f55\u8be6\u60c5\u3002");
        zh.put("run.screen.node_unfinished", "\u5df2\u89c2\u6d4b\u7684\u5206\u652f\uff0c\u4f60\u6ca1\u6709\u9009\u62e9\u5b83\u3002");
        zh.put("run.screen.battle_arena_created", "\u6218\u6597\u573a\u5df2\u751f\u6210\u3002");
        zh.put("card_pool.title", "\u5f53\u524d\u5361\u6c60");
        zh.put("card_pool.none", "\u5f53\u524d\u6ca1\u6709\u53ef\u663e\u793a\u7684\u5361\u6c60\u3002");
        // Same %d, %s, %d as English, and the next two summaries match English too.
        zh.put("card_pool.summary.run", "\u5192\u9669\u724c\u7ec4\uff1a%d \u5f20 | \u72b6\u6001\uff1a%s | \u91d1\u5e01\uff1a%d");
        zh.put("card_pool.summary.run_battle", "\u6218\u6597\u724c\u7ec4\uff1a%d \u5f20 | \u72b6\u6001\uff1a%s | \u91d1\u5e01\uff1a%d");
        zh.put("card_pool.summary.battle", "\u6218\u6597\u5361\u6c60\uff1a%d \u5f20");
        // Identical to English.
        zh.put("card_pool.line.name", "%dx %s");
        zh.put("card_pool.line.detail", "%s | %s | \u8d39\u7528 \u6750/\u732e %d/%d | \u653b/\u8840 %d/%d");
        zh.put("card_pool.line.sigils", "\u7279\u6027\uff1a%s");
        zh.put("card_pool.sigils.none", "\u65e0");
        zh.put("card_pool.close_hint", "Esc\uff1a\u5173\u95ed | \u9f20\u6807\u6eda\u8f6e\uff1a\u6eda\u52a8");
        zh.put("inspect.title", "\u5361\u724c\u68c0\u89c6");
        zh.put("inspect.cost", "\u8d39\u7528");
        zh.put("inspect.material", "\u6750\u6599");
        zh.put("card_finish.standard", "\u666e\u901a");
        zh.put("card_finish.iron", "\u94c1\u8d28");
        zh.put("card_finish.gold", "\u91d1\u8d28");
        zh.put("card_finish.gold_holo", "\u5168\u606f\u91d1\u8d28");
        zh.put("card_finish.diamond", "\u94bb\u77f3");
        zh.put("card_finish.diamond_prism", "\u68f1\u5149\u94bb\u77f3");
        zh.put("card_finish.diamond_prism_facet", "\u6676\u7eb9\u68f1\u5149\u94bb\u77f3");
        zh.put("card_finish.emerald", "\u7eff\u5b9d\u77f3");
        zh.put("inspect.sacrifice", "\u732e\u796d");
        zh.put("inspect.stats", "\u6570\u503c");
        zh.put("inspect.attack", "\u653b\u51fb");
        zh.put("inspect.health", "\u751f\u547d");
        zh.put("inspect.armor", "\u62a4\u7532");
        zh.put("inspect.sigils", "\u7279\u6027");
        zh.put("inspect.no_sigils", "\u65e0");
        zh.put("inspect.type", "\u7c7b\u578b");
        zh.put("inspect.rarity", "\u7a00\u6709\u5ea6");
        zh.put("inspect.theme", "\u4e3b\u9898");
        zh.put("inspect.no_theme", "\u65e0\u4e3b\u9898");
        zh.put("inspect.categories", "\u5206\u7c7b");
        zh.put("inspect.close_hint", "Esc\uff1a\u5173\u95ed");
        zh.put("inspect.middle_hint", "\u4e2d\u952e\u68c0\u89c6\uff0c\u53f3\u952e\u4ecd\u4f1a\u9009\u62e9\u8fd9\u5f20\u5361\u3002");
        zh.put("inspect.view_hint", "\u6eda\u8f6e\u7f29\u653e | \u62d6\u62fd\u65cb\u8f6c | R\u91cd\u7f6e");
        zh.put("inspect.seal.title", "\u8721\u5c01\u8bb0\u5f55");
        zh.put("inspect.seal.difficulty", "\u96be\u5ea6\uff1a%s");
        zh.put("inspect.seal.seed", "\u79cd\u5b50\uff1a%d");
        zh.put("inspect.seal.final_theme", "\u6700\u7ec8\u4e3b\u9898\uff1a%s");
        zh.put("inspect.seal.final_node", "\u6700\u7ec8\u8282\u70b9\uff1a%s");
        // Keeps %+d.
        zh.put("inspect.seal.pressure", "\u7ed3\u675f\u538b\u529b\uff1a%+d");
        zh.put("inspect.seal.turns", "\u6218\u6597\u56de\u5408\uff1a%d");
        zh.put("inspect.seal.nodes", "\u5b8c\u6210\u8282\u70b9\uff1a%d");
        // A single %d with no space before the escaped text that follows it.
        zh.put("inspect.seal.deck", "\u6700\u7ec8\u5361\u7ec4\uff1a%d\u5f20");
        zh.put("inspect.seal.source", "\u6765\u6e90\uff1a%s");
        zh.put("inspect.seal.created", "\u5165\u5e93\u65f6\u95f4\uff1a%s");
        zh.put("inspect.seal.place_title", "\u8d34\u8721\u5c01");
        // Three lines split by \n, as in English.
        zh.put("inspect.seal.place_hint", "\u5de6\u62d6/\u6eda\u8f6e\uff1a\u65cb\u8f6c/\u7f29\u653e\u5361\u724c\n\u53f3\u62d6\u5361\u9762/\u8721\u5c01\uff1a\u79fb\u52a8/\u65cb\u8f6c\u8721\u5c01\n\u8721\u5c01\u4e0a\u6eda\u8f6e\uff1a\u7f29\u653e\uff1bEnter\uff1a\u786e\u8ba4");
        zh.put("run.status.map", "\u5730\u56fe");
        zh.put("run.status.event", "\u4e8b\u4ef6");
        zh.put("run.status.shop", "\u5546\u5e97");
        zh.put("run.status.rest", "\u4f11\u6574");
        zh.put("run.status.in_battle", "\u6218\u6597\u4e2d");
        zh.put("run.status.reward", "\u5956\u52b1");
        zh.put("run.status.collection_reward", "\u6536\u85cf\u5956\u52b1");
        zh.put("run.status.collection_seal", "\u8721\u5c01");
        zh.put("run.status.victory", "\u80dc\u5229");
        zh.put("run.status.defeat", "\u5931\u8d25");
        zh.put("run.status.abandoned", "\u5df2\u653e\u5f03");
        zh.put("node.type.start", "\u8d77\u70b9");
        zh.put("node.type.battle", "\u6218\u6597");
        zh.put("node.type.elite", "\u7cbe\u82f1");
        zh.put("node.type.boss", "\u9996\u9886");
        zh.put("node.type.event", "\u4e8b\u4ef6");
        zh.put("node.type.rest", "\u4f11\u606f");
        zh.put("node.title.start", "\u8d77\u884c\u4e4b\u8def");
        // %s comes first, with the escaped text directly after it and no space between.
        zh.put("node.title.battle", "%s\u4ea4\u950b");
        zh.put("node.title.elite", "%s\u7cbe\u82f1");
        zh.put("node.title.boss", "%s\u9996\u9886");
        zh.put("node.title.event", "%s\u4e8b\u4ef6");
        zh.put("node.title.rest", "%s\u4f11\u606f\u70b9");
        zh.put("node.description.start", "\u4f60\u7684\u5192\u9669\u4ece\u4e00\u6761\u53d8\u5e7b\u83ab\u6d4b\u7684\u9053\u8def\u8fb9\u7f18\u5f00\u59cb\u3002");
        // %s sits between escaped text with no spaces around it.
        zh.put("node.description.battle", "\u4e00\u573a%s\u906d\u9047\u6321\u4f4f\u4e86\u524d\u8def\u3002");
        zh.put("node.description.elite", "\u4e00\u652f\u5371\u9669\u7684%s\u52bf\u529b\u5b88\u5728\u8fd9\u6761\u652f\u8def\u4e0a\u3002");
        zh.put("node.description.boss", "\u8fd9\u6b21\u5192\u9669\u5c06\u5728\u4e00\u573a\u51b3\u5b9a\u6027\u7684%s\u6218\u6597\u4e2d\u7ed3\u675f\u3002");
        zh.put("node.description.event", "\u4e00\u6b21\u5947\u7279\u7684%s\u53d1\u73b0\u4e3a\u4f60\u63d0\u4f9b\u4e86\u724c\u7ec4\u53d8\u5316\u7684\u673a\u4f1a\u3002");
        zh.put("node.description.rest", "\u4e00\u5904\u5b89\u9759\u7684%s\u907f\u96be\u6240\u8ba9\u4f60\u5f97\u4ee5\u4f11\u6574\u3002");
        // Same single %s as English.
        zh.put("affix.node_line", "\u8bcd\u7f00\uff1a%s");
        zh.put("affix.none.name", "\u65e0");
        zh.put("affix.none.description", "\u6ca1\u6709\u7279\u6b8a\u6218\u6597\u4fee\u9970\u3002");
        zh.put("affix.horde.name", "\u5c38\u6f6e");
        zh.put("affix.horde.description", "\u989d\u5916\u4f4e\u8d39\u751f\u7269\u52a0\u5165\u724c\u7ec4\uff0c\u524d\u671f\u654c\u4eba\u6ce2\u6b21\u4f18\u5148\u51fa\u73b0\u5b83\u4eec\u3002");
        zh.put("affix.reinforcements.name", "\u589e\u63f4");
        zh.put("affix.reinforcements.description", "\u989d\u5916\u4f4e\u8d39\u654c\u4eba\u52a0\u5165\u724c\u7ec4\uff0c\u80dc\u5229\u65f6\u989d\u5916+1\u91d1\u5e01\u3002");
        zh.put("affix.rich_vein.name", "\u5bcc\u77ff");
        zh.put("affix.rich_vein.description", "\u4ece\u7b2c3\u56de\u5408\u5f00\u59cb\uff0c\u4f60\u7684\u6750\u6599\u4e0a\u9650\u66f4\u5feb\u63d0\u5347\uff0c\u654c\u4eba\u4e5f\u5e26\u6765\u7565\u591a\u538b\u529b\u3002");
        zh.put("message.run_already_active", "\u5192\u9669\u5df2\u5728\u8fdb\u884c\u4e2d\u3002\u4f7f\u7528\u8282\u70b9\u7269\u54c1\u7ee7\u7eed\u3002");
        zh.put("message.run_started", "Infinite Card \u5192\u9669\u5df2\u5f00\u59cb\u3002");
        zh.put("message.run_abandoned", "Infinite Card \u5192\u9669\u5df2\u653e\u5f03\u3002");
        zh.put("message.run_abandon_confirm", "\u518d\u6b21\u53f3\u952e\u624d\u4f1a\u653e\u5f03\u672c\u6b21\u5192\u9669\uff0c\u5e76\u6e05\u7406\u5f53\u524d\u5192\u9669\u7269\u54c1\u3002");
        zh.put("message.run_none_to_abandon", "\u6ca1\u6709\u53ef\u653e\u5f03\u7684\u5192\u9669\u3002");
        zh.put("message.run_no_active_panel", "\u6ca1\u6709\u6b63\u5728\u8fdb\u884c\u7684\u5192\u9669\u3002\u8bf7\u4ece Infinite Card \u5192\u9669\u5730\u56fe\u5f00\u59cb\u3002");
        zh.put("message.run_not_waiting", "\u5192\u9669\u5f53\u524d\u4e0d\u5728\u5730\u56fe\u7b49\u5f85\u72b6\u6001\u3002\u5f53\u524d\u72b6\u6001\uff1a%s\u3002");
        // One %d, as in English.
        zh.put("message.run_unknown_node", "\u672a\u77e5\u7684\u5192\u9669\u8282\u70b9\uff1a%d");
        zh.put("message.run_node_unavailable", "\u8282\u70b9 %d \u5f53\u524d\u65e0\u6cd5\u9009\u62e9\u3002");
        // Two %s, in the English order.
        zh.put("message.run_entering_node", "\u6b63\u5728\u8fdb\u5165%s\uff1a%s\u3002");
        zh.put("message.run_completed_node", "\u5df2\u5b8c\u6210%s\uff1a%s\u3002");
        zh.put("tutorial.no_run", "\u8bf7\u5148\u5f00\u59cb Infinite Card \u5192\u9669\uff0c\u518d\u8fdb\u5165\u8bad\u7ec3\u3002");
        zh.put("tutorial.unavailable", "\u53ea\u80fd\u5728\u5730\u56fe\u72b6\u6001\u8fdb\u5165\u8bad\u7ec3\u3002\u5f53\u524d\u72b6\u6001\uff1a%s\u3002");
        zh.put("tutorial.entering", "\u6b63\u5728\u8fdb\u5165\u65b0\u624b\u8bad\u7ec3\u3002");
        zh.put("tutorial.hint", "\u4f7f\u7528\u6728\u6876\u62bd\u724c\uff0c\u5c06\u732a\u6216\u7f8a\u653e\u5230\u724c\u9053\u4e0a\uff0c\u7136\u540e\u6572\u949f\u7ed3\u7b97\u56de\u5408\u3002\u8fd9\u573a\u8bad\u7ec3\u4e0d\u4f1a\u63a8\u8fdb\u6b63\u5f0f\u8def\u7ebf\u3002");
        zh.put("message.run_state_header", "Infinite Card \u5192\u9669");
        zh.put("message.run_status", "\u72b6\u6001\uff1a%s");
        zh.put("message.run_difficulty", "\u96be\u5ea6\uff1a%s");
        zh.put("message.run_gold", "\u91d1\u5e01\uff1a%d");
        zh.put("message.run_seed", "\u79cd\u5b50\uff1a%d");
        zh.put("message.run_current", "\u5f53\u524d\uff1a%s - %s");
        zh.put("message.run_current_unknown", "\u5f53\u524d\uff1a\u672a\u77e5");
        zh.put("message.run_theme", "\u4e3b\u9898\uff1a%s");
        zh.put("message.run_deck", "\u724c\u7ec4\uff1a%s");
        zh.put("message.run_available", "\u53ef\u9009\u8282\u70b9\uff1a%s");
        zh.put("message.run_available_none", "\u65e0");
        zh.put("message.run_event_reward", "\u4f60\u5728\u5e9f\u5f03\u6751\u5e84\u91cc\u627e\u5230\u4e86\u6f5c\u4f0f\u7684\u76df\u53cb\uff0c\u5df2\u5c06%s\u52a0\u5165\u724c\u7ec4\u3002");
        zh.put("message.run_event_opened", "\u4e8b\u4ef6\u5df2\u6253\u5f00\uff1a%s\u3002\u8bf7\u5728\u5feb\u6377\u680f\u9009\u62e9\u5904\u7406\u65b9\u5f0f\u3002");
        // The same six specifiers in the same order: three %s, then three %+d.
        zh.put("message.run_event_resolved", "\u4e8b\u4ef6\u5df2\u7ed3\u7b97\uff1a%s \u9009\u9879 %s\u3002\u5361\u724c\uff1a%s\u3002\u91d1\u5e01 %+d\u3002\u538b\u529b %+d\u3002\u4e0b\u4e00\u6218\u8d77\u59cb\u4f18\u52bf %+d\u3002");
        zh.put("message.run_event_card", "\u5df2\u5c06%s\u52a0\u5165\u724c\u7ec4\u3002");
        // %s follows the escaped text directly, so any sign or spacing comes from the argument.
        zh.put("message.run_event_gold", "\u91d1\u5e01%s\u3002");
        zh.put("message.run_event_pressure", "\u538b\u529b%s\u3002");
        zh.put("message.run_event_next_pressure", "\u4e0b\u4e00\u6218\u8d77\u59cb\u4f18\u52bf%s\u3002");
        zh.put("event.not_open", "\u5f53\u524d\u6ca1\u6709\u7b49\u5f85\u9009\u62e9\u7684\u8def\u7ebf\u4e8b\u4ef6\u3002");
        zh.put("event.invalid_state", "\u8def\u7ebf\u4e8b\u4ef6\u72b6\u6001\u5f02\u5e38\uff0c\u5df2\u8fd4\u56de\u5730\u56fe\u3002");
        zh.put("event.choice_hint", "\u53f3\u952e\u9009\u62e9\u8fd9\u4e2a\u9009\u9879\u3002");
        // Each option name starts with the same ASCII letter as English, followed directly by
        // escaped text.
        zh.put("run_event.abandoned_minecart.name", "\u5e9f\u5f03\u77ff\u8f66");
        zh.put("run_event.abandoned_minecart.option_a.name", "A\uff1a\u641c\u522e\u8d27\u7bb1");
        zh.put("run_event.abandoned_minecart.option_a.lore", "\u83b7\u5f97 1 \u5f20\u968f\u673a\u9053\u5177\u724c\u3002");
        zh.put("run_event.abandoned_minecart.option_b.name", "B\uff1a\u653e\u51fa\u5077\u6e21\u8005");
        zh.put("run_event.abandoned_minecart.option_b.lore", "\u83b7\u5f97\u751f\u7269\uff0c\u4f46\u4e0b\u4e00\u573a\u6218\u6597\u4f1a\u4ee5\u4e0d\u5229\u72b6\u6001\u5f00\u59cb\u3002");
        zh.put("run_event.village_aid.name", "\u6751\u5e84\u63f4\u52a9");
        zh.put("run_event.village_aid.option_a.name", "A\uff1a\u63a5\u53d7\u8865\u7ed9");
        zh.put("run_event.village_aid.option_a.lore", "\u63d0\u9ad8\u4e0b\u4e00\u573a\u6218\u6597\u7684\u8d77\u59cb\u4f18\u52bf\u3002");
        zh.put("run_event.village_aid.option_b.name", "B\uff1a\u62db\u52df\u672c\u5730\u63f4\u624b");
        // Plains and Village are kept in ASCII inside the escaped text.
        zh.put("run_event.village_aid.option_b.lore", "\u83b7\u5f97 1 \u5f20 Plains \u6216 Village \u4e3b\u9898\u724c\u3002");
        zh.put("run_event.broken_altar.name", "\u7834\u635f\u796d\u575b");
        zh.put("run_event.broken_altar.option_a.name", "A\uff1a\u53d6\u8d70\u9057\u7269");
        zh.put("run_event.broken_altar.option_a.lore", "\u83b7\u5f97 1 \u5f20\u8f83\u9ad8\u8d39\u7528\u751f\u7269\u3002");
        zh.put("run_event.broken_altar.option_b.name", "B\uff1a\u7f14\u7ed3\u4ea1\u8a93");
        zh.put("run_event.broken_altar.option_b.lore", "\u83b7\u5f97 1 \u5f20\u4ea1\u8bed\u724c\uff0c\u4f46\u4f1a\u635f\u5931\u4e0b\u4e00\u6218\u8d77\u59cb\u4f18\u52bf\u3002");
        zh.put("run_event.lava_rift.name", "\u7194\u5ca9\u88c2\u9699");
        zh.put("run_event.lava_rift.option_a.name", "A\uff1a\u7814\u7a76\u4f59\u70ec");
        zh.put("run_event.lava_rift.option_a.lore", "\u83b7\u5f97 1 \u5f20 Burning \u724c\u3002");
        zh.put("run_event.lava_rift.option_b.name", "B\uff1a\u643a\u5e26\u7206\u70b8\u7269");
        // TNT stays in ASCII inside the escaped text.
        zh.put("run_event.lava_rift.option_b.lore", "\u83b7\u5f97 TNT\uff0c\u4f46\u4f1a\u635f\u5931\u4e0b\u4e00\u6218\u8d77\u59cb\u4f18\u52bf\u3002");
        zh.put("run_event.mossy_hatchery.name", "\u82d4\u85d3\u5b75\u5316\u6c60");
        zh.put("run_event.mossy_hatchery.option_a.name", "A\uff1a\u635e\u53d6\u5375\u888b");
        zh.put("run_event.mossy_hatchery.option_a.lore", "\u83b7\u5f97\u6cbc\u6cfd\u751f\u7269\u3002\u4f4e\u8d39\u7ad9\u573a\u4e0d\u8db3\u65f6\uff0c\u53ef\u5192\u5c0f\u5e45\u538b\u529b\u98ce\u9669\u83b7\u5f97\u874c\u86aa\u3002");
        zh.put("run_event.mossy_hatchery.option_b.name", "B\uff1a\u60ca\u6270\u6ce5\u6cbc");
        zh.put("run_event.mossy_hatchery.option_b.lore", "\u60ca\u6270\u6ce5\u6cbc\u53ef\u83b7\u5f97\u6cbc\u6cfd\u724c\uff1b\u4fdd\u6301\u5de2\u7a74\u539f\u6837\u5219\u6539\u5584\u4e0b\u4e00\u6218\u5f00\u5c40\u3002");
        zh.put("run_event.sunken_vault.name", "\u6c89\u6ca1\u5b9d\u5e93");
        zh.put("run_event.sunken_vault.option_a.name", "A\uff1a\u5524\u9192\u5b88\u536b\u8005");
        zh.put("run_event.sunken_vault.option_a.lore", "\u83b7\u5f97\u6d77\u5e95\u4e3b\u9898\u751f\u7269\u3002\u8f83\u6df1\u8def\u7ebf\u53ef\u727a\u7272\u4e0b\u4e00\u6218\u8d77\u59cb\u4f18\u52bf\u6362\u53d6\u5b88\u536b\u8005\u3002");
        zh.put("run_event.sunken_vault.option_b.name", "B\uff1a\u6df1\u6d77\u641c\u522e");
        zh.put("run_event.sunken_vault.option_b.lore", "\u83b7\u5f97\u91d1\u5e01\u6216\u8865\u7ed9\uff1b\u9053\u5177\u4e0d\u8db3\u65f6\u6536\u76ca\u66f4\u9ad8\u3002");
        zh.put("run_event.sealed_chamber.name", "\u5bc6\u95ed\u5893\u5ba4");
        zh.put("run_event.sealed_chamber.option_a.name", "A\uff1a\u8ffd\u968f\u6c99\u4e18\u6807\u8bb0");
        zh.put("run_event.sealed_chamber.option_a.lore", "\u83b7\u5f97\u6c99\u6f20\u724c\u3002\u4f4e\u8d39\u751f\u7269\u8f83\u591a\u65f6\u53ef\u627e\u5230\u9a86\u9a7c\u5e76\u7f13\u89e3\u4e0b\u4e00\u6218\u3002");
        zh.put("run_event.sealed_chamber.option_b.name", "B\uff1a\u641c\u522e\u77f3\u68fa");
        zh.put("run_event.sealed_chamber.option_b.lore", "\u83b7\u5f97\u8d22\u5b9d\uff1b\u8f83\u6df1\u8def\u7ebf\u53ef\u7528\u538b\u529b\u4ee3\u4ef7\u6362\u53d6\u6c99\u6f20\u724c\u3002");
        zh.put("run_event.pillager_raid_remnant.name", "\u88ad\u51fb\u4f59\u90e8");
        zh.put("run_event.pillager_raid_remnant.option_a.name", "A\uff1a\u96c7\u4f63\u4f63\u5175");
        zh.put("run_event.pillager_raid_remnant.option_a.lore", "\u83b7\u5f97\u88ad\u51fb\u4e3b\u9898\u751f\u7269\u3002\u8d77\u59cb\u4e0d\u5229\u65f6\u53ef\u96c7\u4f63\u66f4\u5f3a\u63f4\u624b\u5e76\u6539\u5584\u4e0b\u4e00\u6218\u5f00\u5c40\u3002");
        zh.put("run_event.pillager_raid_remnant.option_b.name", "B\uff1a\u641c\u522e\u54e8\u7ad9");
        zh.put("run_event.pillager_raid_remnant.option_b.lore", "\u83b7\u5f97\u7206\u70b8\u7269\uff0c\u6216\u6807\u8bb0\u5b89\u5168\u8def\u7ebf\u4ee5\u964d\u4f4e\u4e0b\u4e00\u6218\u538b\u529b\u3002");
        zh.put("run_event.option.salvage_cargo.name", "A\uff1a\u641c\u522e\u8d27\u7bb1");
        zh.put("run_event.option.salvage_cargo.lore", "\u83b7\u5f97 1 \u5f20\u968f\u673a\u9053\u5177\u724c\u3002");
        zh.put("run_event.option.free_stowaway.name", "B\uff1a\u653e\u51fa\u5077\u6e21\u8005");
        zh.put("run_event.option.free_stowaway.lore", "\u83b7\u5f97 1 \u5f20\u666e\u901a\u751f\u7269\u3002\u4e0b\u4e00\u6218\u8d77\u59cb\u4f18\u52bf -2\u3002");
        zh.put("run_event.option.empty_pack_supplies.name", "A\uff1a\u8865\u6ee1\u7a7a\u80cc\u5305");
        zh.put("run_event.option.empty_pack_supplies.lore", "\u4f60\u7684\u724c\u7ec4\u7f3a\u5c11\u9053\u5177\uff1a\u83b7\u5f97 1 \u5f20\u9053\u5177\u724c\u3001\u5c11\u91cf\u91d1\u5e01\uff0c\u5e76\u8bb0\u5f55\u8865\u7ed9\u6807\u8bb0\u3002");
        zh.put("run_event.option.small_creature_swarm.name", "B\uff1a\u53ec\u96c6\u5077\u6e21\u5c0f\u961f");
        zh.put("run_event.option.small_creature_swarm.lore", "\u5e26\u8d70\u5435\u95f9\u7684\u5c0f\u751f\u7269\u7fa4\uff1a\u83b7\u5f97 1 \u5f20\u6b7b\u4ea1\u89e6\u53d1\u724c\u3002\u4e0b\u4e00\u6218\u8d77\u59cb\u4f18\u52bf -1\u3002");
        zh.put("run_event.option.accept_supplies.name", "A\uff1a\u63a5\u53d7\u8865\u7ed9");
        zh.put("run_event.option.accept_supplies.lore", "\u63a5\u53d7\u8865\u7ed9\u548c\u5b89\u5168\u63a5\u654c\u8def\u7ebf\u3002\u4e0b\u4e00\u6218\u8d77\u59cb\u4f18\u52bf +3\u3002");
        zh.put("run_event.option.recruit_local_help.name", "B\uff1a\u62db\u52df\u672c\u5730\u63f4\u624b");
        zh.put("run_event.option.recruit_local_help.lore", "\u83b7\u5f97 1 \u5f20\u5e73\u539f\u6216\u6751\u5e84\u4e3b\u9898\u724c\u3002");
        zh.put("run_event.option.field_medic.name", "A\uff1a\u6218\u5730\u533b\u62a4");
        zh.put("run_event.option.field_medic.lore", "\u8d77\u59cb\u4e0d\u5229\u65f6\u53ef\u83b7\u5f97\u66f4\u5f3a\u63f4\u52a9\u3002\u4e0b\u4e00\u6218\u8d77\u59cb\u4f18\u52bf +4\u3002");
        zh.put("run_event.option.volunteer_guard.name", "B\uff1a\u5fd7\u613f\u5b88\u536b");
        zh.put("run_event.option.volunteer_guard.lore", "\u4f60\u7684\u724c\u7ec4\u7f3a\u5c11\u4f4e\u8d39\u7ad9\u573a\uff1a\u83b7\u5f97 1 \u5f20\u672c\u5730\u63f4\u624b\u3002\u4e0b\u4e00\u6218\u8d77\u59cb\u4f18\u52bf +1\u3002");
        zh.put("run_event.option.militia_training.name", "B\uff1a\u6c11\u5175\u8bad\u7ec3");
        zh.put("run_event.option.militia_training.lore", "\u8f83\u5927\u7684\u724c\u7ec4\u80fd\u66f4\u597d\u7ec4\u7ec7\u672c\u5730\u63f4\u52a9\uff1a\u83b7\u5f97\u4e3b\u9898\u724c\u548c\u5c11\u91cf\u91d1\u5e01\u3002");
        zh.put("run_event.option.claim_relic.name", "A\uff1a\u53d6\u8d70\u9057\u7269");
        zh.put("run_event.option.claim_relic.lore", "\u83b7\u5f97 1 \u5f20\u8f83\u9ad8\u8d39\u7528\u751f\u7269\u3002");
        zh.put("run_event.option.bind_death_oath.name", "B\uff1a\u7f14\u7ed3\u4ea1\u8a93");
        zh.put("run_event.option.bind_death_oath.lore", "\u83b7\u5f97 1 \u5f20\u4ea1\u8bed\u724c\u3002\u6df1\u5ea6 1-2 \u7684\u4e0b\u4e00\u6218\u8d77\u59cb\u4f18\u52bf -1\uff0c\u4e4b\u540e\u4e3a -2\u3002");
        zh.put("run_event.option.sealed_relic.name", "A\uff1a\u6253\u7834\u5c01\u5370");
        zh.put("run_event.option.sealed_relic.lore", "\u4f60\u7684\u724c\u7ec4\u7f3a\u5c11\u4f4e\u8d39\u7a33\u5b9a\u5668\uff0c\u56e0\u6b64\u796d\u575b\u63d0\u4f9b\u66f4\u5f3a\u9057\u7269\u548c\u91d1\u5e01\u3002");
        zh.put("run_event.option.first_blood_oath.name", "B\uff1a\u521d\u8840\u4ea1\u8a93");
        zh.put("run_event.option.first_blood_oath.lore", "\u4f60\u7684\u724c\u7ec4\u7f3a\u5c11\u4ea1\u8bed\uff1a\u83b7\u5f97 1 \u5f20\u4ea1\u8bed\u724c\u548c 3 \u91d1\u5e01\u3002\u4e0b\u4e00\u6218\u8d77\u59cb\u4f18\u52bf -1\u3002");
        zh.put("run_event.option.echoing_oath.name", "B\uff1a\u56de\u54cd\u4ea1\u8a93");
        zh.put("run_event.option.echoing_oath.lore", "\u4f60\u7684\u4ea1\u8bed\u6784\u7b51\u4e0e\u796d\u575b\u5171\u9e23\uff1a\u83b7\u5f97 1 \u5f20\u4ea1\u8bed\u724c\u3002\u4e0b\u4e00\u6218\u8d77\u59cb\u4f18\u52bf -1\u3002");
        zh.put("run_event.option.study_embers.name", "A\uff1a\u7814\u7a76\u4f59\u70ec");
        zh.put("run_event.option.study_embers.lore", "\u83b7\u5f97 1 \u5f20\u71c3\u70e7\u724c\u3002");
        zh.put("run_event.option.pack_explosives.name", "B\uff1a\u643a\u5e26\u7206\u70b8\u7269");
        zh.put("run_event.option.pack_explosives.lore", "\u83b7\u5f97 TNT\u3002\u4e0b\u4e00\u6218\u8d77\u59cb\u4f18\u52bf -1\u3002");
        zh.put("run_event.option.kindle_spark.name", "A\uff1a\u70b9\u71c3\u7b2c\u4e00\u7c92\u706b\u661f");
        zh.put("run_event.option.kindle_spark.lore", "\u4f60\u7684\u724c\u7ec4\u6ca1\u6709\u71c3\u70e7\u724c\uff1a\u83b7\u5f97 1 \u5f20\u71c3\u70e7\u724c\uff0c\u5f00\u542f\u71c3\u70e7\u4e3b\u9898\u3002");
        zh.put("run_event.option.absorb_flame.name", "B\uff1a\u5438\u6536\u706b\u7130");
        zh.put("run_event.option.absorb_flame.lore", "\u4f60\u7684\u71c3\u70e7\u724c\u7a33\u5b9a\u4e86\u88c2\u9699\uff1a\u83b7\u5f97\u71c3\u70e7\u724c\u3002\u4e0b\u4e00\u6218\u8d77\u59cb\u4f18\u52bf +1\u3002");
        zh.put("run_event.option.scoop_eggs.name", "A\uff1a\u635e\u53d6\u5375\u888b");
        zh.put("run_event.option.scoop_eggs.lore", "\u4f60\u7684\u724c\u7ec4\u7f3a\u5c11\u4f4e\u8d39\u7ad9\u573a\uff1a\u83b7\u5f97 1 \u5f20\u874c\u86aa\u3002\u4e0b\u4e00\u6218\u8d77\u59cb\u4f18\u52bf -1\u3002");
        zh.put("run_event.option.observe_hatchery.name", "A\uff1a\u89c2\u5bdf\u5b75\u5316\u6c60");
        zh.put("run_event.option.observe_hatchery.lore", "\u4ece\u5b75\u5316\u6c60\u83b7\u5f97 1 \u5f20\u6cbc\u6cfd\u724c\u3002");
        zh.put("run_event.option.disturb_mire.name", "B\uff1a\u60ca\u6270\u6ce5\u6cbc");
        zh.put("run_event.option.disturb_mire.lore", "\u83b7\u5f97 1 \u5f20\u6cbc\u6cfd\u724c\uff0c\u5e76\u8bb0\u5f55\u60ca\u6270\u6ce5\u6cbc\u6807\u8bb0\u3002");
        zh.put("run_event.option.leave_mire.name", "B\uff1a\u79bb\u5f00\u6ce5\u6cbc");
        zh.put("run_event.option.leave_mire.lore", "\u4fdd\u6301\u5b75\u5316\u6c60\u539f\u6837\u3002\u4e0b\u4e00\u6218\u8d77\u59cb\u4f18\u52bf +1\u3002");
        zh.put("run_event.option.salvage_guardian.name", "A\uff1a\u5524\u9192\u5b88\u536b\u8005");
        zh.put("run_event.option.salvage_guardian.lore", "\u83b7\u5f97 1 \u5f20\u5b88\u536b\u8005\u3002\u4e0b\u4e00\u6218\u8d77\u59cb\u4f18\u52bf -2\u3002");
        zh.put("run_event.option.take_prismarine.name", "A\uff1a\u53d6\u8d70\u6d77\u6676\u788e\u7247");
        zh.put("run_event.option.take_prismarine.lore", "\u4ece\u5b9d\u5e93\u83b7\u5f97 1 \u5f20\u6d77\u5e95\u5e9f\u589f\u724c\u3002");
        zh.put("run_event.option.ocean_scavenge.name", "B\uff1a\u6df1\u6d77\u641c\u522e");
        zh.put("run_event.option.ocean_scavenge.lore", "\u4f60\u7684\u724c\u7ec4\u7f3a\u5c11\u9053\u5177\uff1a\u83b7\u5f97 1 \u5f20\u9053\u5177\u724c\u548c 10 \u91d1\u5e01\u3002");
        zh.put("run_event.option.pocket_pearls.name", "B\uff1a\u6536\u8d77\u73cd\u73e0");
        zh.put("run_event.option.pocket_pearls.lore", "\u5e26\u8d70\u5b9d\u5e93\u91cc\u7684\u96f6\u6563\u8d22\u7269\u3002\u83b7\u5f97 8 \u91d1\u5e01\u3002");
        zh.put("run_event.option.camel_caravan.name", "A\uff1a\u52a0\u5165\u5546\u961f");
        zh.put("run_event.option.camel_caravan.lore", "\u4f60\u7684\u4f4e\u8d39\u751f\u7269\u80fd\u8ddf\u4e0a\u5546\u961f\u8282\u594f\uff1a\u83b7\u5f97 1 \u5f20\u9a86\u9a7c\u3002\u4e0b\u4e00\u6218\u8d77\u59cb\u4f18\u52bf +1\u3002");
        zh.put("run_event.option.follow_dune_marks.name", "A\uff1a\u8ffd\u968f\u6c99\u4e18\u6807\u8bb0");
        zh.put("run_event.option.follow_dune_marks.lore", "\u83b7\u5f97 1 \u5f20\u6c99\u6f20\u795e\u6bbf\u724c\u3002");
        zh.put("run_event.option.ancient_curse.name", "B\uff1a\u641c\u522e\u77f3\u68fa");
        zh.put("run_event.option.ancient_curse.lore", "\u83b7\u5f97 12 \u91d1\u5e01\u548c 1 \u5f20\u6c99\u6f20\u795e\u6bbf\u724c\u3002\u4e0b\u4e00\u6218\u8d77\u59cb\u4f18\u52bf -1\u3002");
        zh.put("run_event.option.take_sand_cache.name", "B\uff1a\u53d6\u8d70\u7802\u4e0b\u7269\u8d44");
        zh.put("run_event.option.take_sand_cache.lore", "\u5e26\u8d70\u65e0\u4eba\u770b\u5b88\u7684\u7269\u8d44\u3002\u83b7\u5f97 6 \u91d1\u5e01\u3002");
        zh.put("run_event.option.hire_merc.name", "A\uff1a\u96c7\u4f63\u4f63\u5175");
        zh.put("run_event.option.hire_merc.lore", "\u8d77\u59cb\u4e0d\u5229\u65f6\u53ef\u96c7\u4f63\u66f4\u5f3a\u63f4\u624b\uff1a\u83b7\u5f97 1 \u5f20\u536b\u9053\u58eb\u3002\u4e0b\u4e00\u6218\u8d77\u59cb\u4f18\u52bf +1\u3002");
        zh.put("run_event.option.question_scout.name", "A\uff1a\u76d8\u95ee\u65a5\u5019");
        zh.put("run_event.option.question_scout.lore", "\u4ece\u6e83\u6563\u7684\u88ad\u51fb\u8005\u4e2d\u83b7\u5f97 1 \u5f20\u63a0\u593a\u8005\u3002");
        zh.put("run_event.option.loot_outpost.name", "B\uff1a\u641c\u522e\u54e8\u7ad9");
        zh.put("run_event.option.loot_outpost.lore", "\u83b7\u5f97 TNT \u548c 5 \u91d1\u5e01\u3002");
        zh.put("run_event.option.mark_safe_path.name", "B\uff1a\u6807\u8bb0\u5b89\u5168\u8def\u7ebf");
        zh.put("run_event.option.mark_safe_path.lore", "\u907f\u5f00\u6700\u5371\u9669\u7684\u5de1\u903b\u8def\u7ebf\u3002\u4e0b\u4e00\u6218\u8d77\u59cb\u4f18\u52bf +2\u3002");
        // One %d, as in English.
        zh.put("message.run_shop_opened", "\u6d41\u6d6a\u5546\u4eba\u6446\u51fa\u4e86\u5361\u724c\u5c0f\u644a\u3002\u91d1\u5e01\uff1a%d\u3002");
        zh.put("message.run_rest_reward", "\u4f60\u5728\u524d\u8fdb\u524d\u624e\u8425\u4f11\u6574\uff0c\u5df2\u5c06%s\u52a0\u5165\u724c\u7ec4\u3002");
        zh.put("message.run_rest_opened", "\u4f60\u5728\u524d\u8fdb\u524d\u624e\u8425\u4f11\u6574\uff0c\u8bf7\u9009\u62e9\u4e00\u9879\u6574\u5907\u3002");
        zh.put("message.run_complete", "Infinite Card\uff1a\u5192\u9669\u5df2\u901a\u5173\u3002");
        zh.put("message.run_complete_collection", "Infinite Card\uff1a\u5192\u9669\u5df2\u901a\u5173\uff0c\u5192\u9669\u5361\u5305\u5df2\u6536\u5165\u4ed3\u5e93\u3002");
        zh.put("message.run_complete_pack", "\u5192\u9669\u5df2\u901a\u5173\u3002\u5192\u9669\u5361\u5305\u5df2\u6536\u5165\u4ed3\u5e93\uff0c\u53ef\u5728\u6536\u85cf\u4e2d\u6253\u5f00\u3002");
        zh.put("message.battle_won_returned", "Infinite Card\uff1a\u6218\u6597\u80dc\u5229\uff0c\u5df2\u8fd4\u56de\u5730\u56fe\u3002");
        zh.put("message.battle_won_reward", "Infinite Card\uff1a\u6218\u6597\u80dc\u5229\uff0c\u8bf7\u9009\u62e9\u4e00\u5f20\u5956\u52b1\u5361\u3002");
        // A literal plus before the first %d, then a second %d, as in English.
        zh.put("message.battle_reward_gold", "\u5956\u52b1\uff1a+%d\u91d1\u5e01\u3002\u91d1\u5e01\uff1a%d\u3002");
        // %d, %s, %d in the English order.
        zh.put("message.battle_reward_card", "\u5956\u52b1\uff1a+%d\u91d1\u5e01\u548c%s\u3002\u91d1\u5e01\uff1a%d\u3002");
        zh.put("message.battle_defeat", "Infinite Card\uff1a\u6218\u6597\u5931\u8d25\u3002");
        zh.put("battle.affix_status", "\u8bcd\u7f00\uff1a%s");
        // %d, then %s with escaped text between them, in the English order.
        zh.put("reward.choice_name", "\u5956\u52b1%d\uff1a%s");
        // Three lines: %d/%d, then %d, as in English.
        zh.put("reward.choice_lore", "\u53f3\u952e\u5c06\u8fd9\u5f20\u5361\u52a0\u5165\u724c\u7ec4\u3002\n\u653b/\u751f\uff1a%d/%d\n\u91d1\u5e01\uff1a%d");
        zh.put("reward.chosen", "\u5df2\u5c06%s\u52a0\u5165\u724c\u7ec4\uff0c\u8fd4\u56de\u5730\u56fe\u3002");
        zh.put("reward.not_open", "\u5f53\u524d\u6ca1\u6709\u53ef\u9009\u5956\u52b1\u3002");
        zh.put("reward.invalid_choice", "\u8be5\u5956\u52b1\u5df2\u4e0d\u53ef\u7528\u3002");
        zh.put("warehouse.title", "\u5361\u724c\u4ed3\u5e93");
        zh.put("warehouse.none", "\u4f60\u7684\u5361\u724c\u4ed3\u5e93\u8fd8\u662f\u7a7a\u7684\u3002\u901a\u5173\u4e00\u6b21\u5192\u9669\u540e\u53ef\u4ee5\u6536\u85cf\u5361\u724c\u3002");
        zh.put("warehouse.browser.previous", "\u4e0a\u4e00\u9875");
        zh.put("warehouse.browser.next", "\u4e0b\u4e00\u9875");
        // Two %d around a spaced slash.
        zh.put("warehouse.browser.page_lore", "\u9875\u7801\uff1a%d / %d");
        zh.put("warehouse.browser.sort", "\u4ed3\u5e93\u6392\u5e8f");
        zh.put("warehouse.browser.sort_lore", "\u5f53\u524d\uff1a%s\n\u70b9\u51fb\u5207\u6362\u4e0b\u4e00\u79cd\u6392\u5e8f\u3002");
        zh.put("warehouse.browser.filter", "\u7b5b\u9009\u4ed3\u5e93");
        zh.put("warehouse.browser.filter_lore", "\u5f53\u524d\uff1a%s\n\u70b9\u51fb\u663e\u793a\u4e0b\u4e00\u7c7b\u6536\u85cf\u3002");
        zh.put("warehouse.browser.status", "\u4ed3\u5e93\u89c6\u56fe");
        // The same six specifiers in the same order as English, over four lines.
        zh.put("warehouse.browser.status_lore", "\u663e\u793a\uff1a%d / %d \u4e2a\u6761\u76ee\n\u9875\u7801\uff1a%d / %d\n\u6392\u5e8f\uff1a%s\n\u7b5b\u9009\uff1a%s");
        zh.put("warehouse.browser.reset", "\u6062\u590d\u9ed8\u8ba4\u89c6\u56fe");
        zh.put("warehouse.browser.reset_lore", "\u6062\u590d\u63a8\u8350\u6392\u5e8f\uff0c\u663e\u793a\u5168\u90e8\u7c7b\u522b\uff0c\u5e76\u8fd4\u56de\u7b2c 1 \u9875\u3002");
        zh.put("warehouse.browser.no_matches", "\u6ca1\u6709\u7b26\u5408\u7684\u6536\u85cf");
        zh.put("warehouse.browser.no_matches_lore", "\u5f53\u524d\u7b5b\u9009\u6761\u4ef6\u4e0b\u6ca1\u6709\u4ed3\u5e93\u6761\u76ee\u3002");
        zh.put("warehouse.browser.recycle_off", "\u56de\u6536\u7ad9");
        zh.put("warehouse.browser.recycle_off_lore", "\u70b9\u51fb\u8fdb\u5165\u56de\u6536\u6a21\u5f0f\u3002\n\u5728\u56de\u6536\u6a21\u5f0f\u4e2d\uff0c\u8fde\u7eed\u70b9\u51fb\u67d0\u4e2a\u4ed3\u5e93\u6761\u76ee\u4e24\u6b21\u53ef\u9500\u6bc1 1 \u4efd\u3002");
        zh.put("warehouse.browser.recycle_on", "\u56de\u6536\u7ad9\u5df2\u542f\u7528");
        zh.put("warehouse.browser.recycle_on_lore", "\u70b9\u51fb\u9000\u51fa\u56de\u6536\u6a21\u5f0f\u3002\n\u5148\u70b9\u51fb\u6761\u76ee\u8fdb\u884c\u6807\u8bb0\uff0c\u518d\u70b9\u51fb\u540c\u4e00\u6761\u76ee\u5c06\u5176\u9500\u6bc1\u3002");
        zh.put("warehouse.browser.recycle_confirm", "\u9500\u6bc1 %s\uff1f");
        zh.put("warehouse.browser.recycle_confirm_lore", "\u518d\u6b21\u70b9\u51fb\u8fd9\u4e2a\u6761\u76ee\u5c06\u6c38\u4e45\u9500\u6bc1 1 \u4efd\u3002\n\u70b9\u51fb\u5176\u4ed6\u683c\u5b50\u53ef\u53d6\u6d88\u672c\u6b21\u786e\u8ba4\u3002");
        zh.put("warehouse.browser.recycle_pending", "\u5df2\u6807\u8bb0\u56de\u6536\uff1a%s\u3002\u518d\u6b21\u70b9\u51fb\u540c\u4e00\u6761\u76ee\u5c06\u9500\u6bc1 1 \u4efd\u3002");
        zh.put("warehouse.browser.recycle_destroyed", "\u5df2\u9500\u6bc1 1 \u4efd\u4ed3\u5e93\u6536\u85cf\uff1a%s\u3002");
        zh.put("warehouse.browser.recycle_failed", "\u65e0\u6cd5\u9500\u6bc1 %s\uff0c\u8be5\u4ed3\u5e93\u6761\u76ee\u53ef\u80fd\u5df2\u53d8\u5316\u3002");
        zh.put("warehouse.browser.recycle_cancelled", "\u5df2\u53d6\u6d88\u56de\u6536\u786e\u8ba4\u3002");
        zh.put("warehouse.browser.sort.recommended", "\u63a8\u8350");
        zh.put("warehouse.browser.sort.name", "\u540d\u79f0");
        zh.put("warehouse.browser.sort.cost", "\u8d39\u7528");
        zh.put("warehouse.browser.sort.finish", "\u5361\u724c\u6750\u8d28");
        zh.put("warehouse.browser.sort.newest", "\u6700\u65b0\u6536\u85cf");
        zh.put("warehouse.browser.filter.all", "\u5168\u90e8");
        zh.put("warehouse.browser.filter.packs", "\u5361\u5305");
        zh.put("warehouse.browser.filter.sealed", "\u8721\u5c01\u5361");
        zh.put("warehouse.browser.filter.special", "\u7279\u6b8a\u6750\u8d28");
        zh.put("warehouse.browser.filter.standard", "\u666e\u901a\u5361");
        // %d, then %s, as in English.
        zh.put("warehouse.choice_name", "\u5165\u5e93%d\uff1a%s");
        // Three lines: %d/%d, then %d.
        zh.put("warehouse.choice_lore", "\u53f3\u952e\u5c06\u8fd9\u5f20\u5361\u6c38\u4e45\u6536\u5165\u4ed3\u5e93\u3002\n\u653b/\u751f\uff1a%d/%d\n\u5df2\u62e5\u6709\uff1a%d");
        // %s, then %d.
        zh.put("warehouse.chosen", "\u5df2\u5c06%s\u6536\u5165\u4ed3\u5e93\u3002\u62e5\u6709\u6570\uff1a%d\u3002\u5192\u9669\u5b8c\u6210\u3002");
        zh.put("warehouse.not_open", "\u5f53\u524d\u6ca1\u6709\u4ed3\u5e93\u6536\u85cf\u5956\u52b1\u3002");
        zh.put("warehouse.invalid_choice", "\u8be5\u4ed3\u5e93\u5956\u52b1\u5df2\u4e0d\u53ef\u7528\u3002");
        zh.put("warehouse.seal_prepare", "%s\u5df2\u5907\u597d\u3002\u5148\u68c0\u89c6\u5b83\uff0c\u7136\u540e\u9009\u62e9\u662f\u5426\u76d6\u4e0a\u8721\u5c01\u3002");
        zh.put("warehouse.seal_not_open", "\u5f53\u524d\u6ca1\u6709\u8721\u5c01\u9009\u9879\u3002");
        // %s, then %d.
        zh.put("warehouse.seal_chosen", "\u5df2\u4eb2\u624b\u7ed9%s\u76d6\u4e0a\u8721\u5c01\u3002\u8721\u5c01\u5361\uff1a%d\u3002\u5192\u9669\u5b8c\u6210\u3002");
        // Same leading %s as English, followed by a space and escaped text.
        zh.put("warehouse.sealed_card_name", "%s \u00b7 \u5df2\u8721\u5c01");
        zh.put("warehouse.sealed_suffix", "\u5df2\u8721\u5c01");
        zh.put("warehouse.sealed_lore", "\u5df2\u8721\u5c01\u3002\u68c0\u89c6\u5361\u724c\u5e76\u60ac\u505c\u8721\u5c01\u53ef\u67e5\u770b\u8fd9\u6b21\u6311\u6218\u8bb0\u5f55\u3002");
        zh.put("warehouse.pending_card_name", "\u5f85\u5165\u5e93\uff1a%s");
        zh.put("warehouse.pending_card_lore", "\u4e2d\u952e\u68c0\u89c6\u8fd9\u5f20\u5361\u3002\n\u7136\u540e\u53f3\u952e\u8721\u5c01\u6216\u76f4\u63a5\u5165\u5e93\u9053\u5177\u3002");
        zh.put("warehouse.pending_card_hint", "\u4e2d\u952e\u68c0\u89c6\u5f85\u6536\u85cf\u5361\u3002\u4f7f\u7528\u8721\u5c01\u9053\u5177\u5373\u53ef\u76d6\u7ae0\u3002");
        zh.put("warehouse.seal_apply_name", "\u76d6\u4e0a\u8721\u5c01");
        zh.put("warehouse.seal_apply_lore", "\u53f3\u952e\u4eb2\u624b\u76d6\u7ae0\uff0c\u7136\u540e\u5c06\u8fd9\u5f20\u5361\u6536\u5165\u4ed3\u5e93\u3002");
        zh.put("warehouse.seal_skip_name", "\u76f4\u63a5\u5165\u5e93");
        zh.put("warehouse.seal_skip_lore", "\u53f3\u952e\u5c06\u8fd9\u5f20\u5361\u4f5c\u4e3a\u666e\u901a\u4ed3\u5e93\u5361\u6536\u85cf\u3002");
        zh.put("warehouse.source.clear_reward", "\u901a\u5173\u5956\u52b1");
        zh.put("warehouse.source.bonus_reward", "\u7cbe\u82f1/\u9996\u9886\u989d\u5916\u5956\u52b1");
        zh.put("pack.name", "\u5192\u9669\u5361\u5305");
        zh.put("pack.lore.sealed", "\u53f3\u952e\u6253\u5f00\u5361\u5305\u3002\n\u786e\u8ba4\u540e\u7ed3\u679c\u4f1a\u7acb\u5373\u9501\u5b9a\u3002");
        zh.put("pack.lore.results", "\u8fd9\u4e2a\u5361\u5305\u5df2\u6253\u5f00\u3002\n\u53f3\u952e\u7ffb\u5f00\u5361\u724c\u5e76\u9009\u62e9\u4e00\u5f20\u3002");
        zh.put("pack.lore.claimed", "\u8fd9\u4e2a\u5361\u5305\u7684\u5956\u52b1\u5df2\u9886\u53d6\u3002");
        zh.put("pack.gui.title", "\u5192\u9669\u5361\u5305");
        zh.put("pack.gui.confirm.pack", "\u5c01\u88c5\u7684\u5192\u9669\u5361\u5305");
        zh.put("pack.gui.confirm.open", "\u6253\u5f00\u5361\u5305");
        zh.put("pack.gui.confirm.cancel", "\u4fdd\u6301\u5c01\u5b58");
        zh.put("pack.gui.opening", "\u6b63\u5728\u5f00\u5305\u2026");
        zh.put("pack.gui.reveal_hint", "\u70b9\u51fb\u6bcf\u5f20\u80cc\u9762\u5361\u724c\u6765\u7ffb\u5f00\u5b83\u3002");
        zh.put("pack.gui.select_hint", "\u9009\u62e9\u4e00\u5f20\u5df2\u7ffb\u5f00\u7684\u5361\uff0c\u76d6\u4e0a\u8721\u5c01\u5e76\u5165\u5e93\u3002");
        // One %d directly after escaped text, with no space.
        zh.put("pack.gui.card_back", "\u672a\u7ffb\u5f00\u5361%d");
        zh.put("pack.gui.card_back_lore", "\u70b9\u51fb\u7ffb\u5f00\u8fd9\u5f20\u5361\u3002");
        zh.put("pack.gui.card.choose_lore", "\u70b9\u51fb\u9009\u62e9\u8fd9\u5f20\u5361\u5e76\u8fdb\u5165\u8721\u5c01\u653e\u7f6e\u3002");
        zh.put("pack.gui.claimed", "\u5361\u5305\u5df2\u9886\u53d6");
        zh.put("pack.message.granted", "\u4e00\u4e2a\u5c01\u88c5\u7684\u5192\u9669\u5361\u5305\u5df2\u6536\u5165\u4f60\u7684\u4ed3\u5e93\u3002");
        zh.put("pack.message.locked", "\u5361\u5305\u5df2\u6253\u5f00\uff0c\u5176\u4e2d\u7684\u5361\u724c\u7ed3\u679c\u5df2\u9501\u5b9a\u3002");
        zh.put("pack.message.reveal_all", "\u5148\u7ffb\u5f00\u6240\u6709\u5361\u724c\uff0c\u518d\u9009\u62e9\u5176\u4e2d\u4e00\u5f20\u3002");
        zh.put("pack.not_ready", "\u8fd9\u4e2a\u5361\u5305\u53ea\u80fd\u5728\u5192\u9669\u901a\u5173\u540e\u9886\u53d6\u3002");
        // %s, then %d, as in English.
        zh.put("shop.offer_name", "%s - %d\u91d1\u5e01");
        // Four lines with %d, %d and %d/%d.
        zh.put("shop.offer_lore", "\u53f3\u952e\u8d2d\u4e70\u3002\n\u4ef7\u683c\uff1a%d\u91d1\u5e01\n\u5f53\u524d\u91d1\u5e01\uff1a%d\n\u653b/\u751f\uff1a%d/%d");
        zh.put("shop.exit", "\u79bb\u5f00\u5546\u5e97");
        zh.put("shop.exit_lore", "\u53f3\u952e\u79bb\u5f00\u5546\u5e97\u3002\n\u91d1\u5e01\uff1a%d");
        // %s, %d, %d in the English order.
        zh.put("shop.bought", "\u5df2\u8d2d\u4e70%s\uff0c\u82b1\u8d39%d\u91d1\u5e01\u3002\u91d1\u5e01\uff1a%d\u3002");
        // Two %d, gold held and then gold needed, in the English order.
        zh.put("shop.not_enough_gold", "\u91d1\u5e01\u4e0d\u8db3\u3002\u5f53\u524d%d\uff0c\u9700\u8981%d\u3002");
        zh.put("shop.sold_out", "\u8fd9\u4e2a\u5546\u54c1\u5df2\u4e0d\u53ef\u7528\u3002");
        zh.put("shop.not_open", "\u5f53\u524d\u6ca1\u6709\u6253\u5f00\u7684\u5546\u5e97\u3002");
        zh.put("shop.closed", "\u5df2\u79bb\u5f00\u5546\u5e97\u3002\u91d1\u5e01\uff1a%d\u3002");
        // A literal plus before %s, as in English.
        zh.put("rest.choice.supply.name", "\u8865\u7ed9\uff1a+%s\u91d1\u5e01");
        // %s, then %d, on separate lines.
        zh.put("rest.choice.supply.lore", "\u53f3\u952e\u83b7\u5f97\u8865\u7ed9\u3002\n\u83b7\u5f97\uff1a%s\u91d1\u5e01\n\u5f53\u524d\u91d1\u5e01\uff1a%d");
        zh.put("rest.choice.recruit.name", "\u62db\u52df\uff1a%s");
        zh.put("rest.choice.recruit.lore", "\u53f3\u952e\u5c06\u8fd9\u5f20\u5361\u52a0\u5165\u724c\u7ec4\u3002\n\u5361\u724c\uff1a%s\n\u5f53\u524d\u91d1\u5e01\uff1a%d");
        zh.put("rest.choice.trim.name", "\u7cbe\u7b80\u724c\u7ec4");
        zh.put("rest.choice.trim.lore", "\u53f3\u952e\u79fb\u9664\u724c\u7ec4\u4e2d\u7b2c\u4e00\u5f20\u91cd\u590d\u5361\u3002\n\u5f53\u524d\u91d1\u5e01\uff1a%d");
        // Two %d.
        zh.put("rest.chosen.supply", "\u4f11\u6574\u5b8c\u6210\uff0c\u83b7\u5f97%d\u91d1\u5e01\u3002\u91d1\u5e01\uff1a%d\u3002");
        zh.put("rest.chosen.recruit", "\u4f11\u6574\u5b8c\u6210\uff0c\u5df2\u5c06%s\u52a0\u5165\u724c\u7ec4\u3002");
        zh.put("rest.chosen.trim", "\u4f11\u6574\u5b8c\u6210\uff0c\u5df2\u79fb\u9664\u91cd\u590d\u5361%s\u3002");
        zh.put("rest.chosen.trim_none", "\u4f11\u6574\u5b8c\u6210\uff0c\u4f46\u6ca1\u6709\u53ef\u79fb\u9664\u7684\u91cd\u590d\u5361\u3002");
        zh.put("rest.not_open", "\u5f53\u524d\u6ca1\u6709\u6253\u5f00\u7684\u4f11\u606f\u9009\u9879\u3002");
        zh.put("rest.invalid_choice", "\u8be5\u4f11\u606f\u9009\u9879\u5df2\u4e0d\u53ef\u7528\u3002");
        zh.put("lore.mob_almanac.1", "\u53f3\u952e\u6253\u5f00\u751f\u7269\u56fe\u9274\u3002");
        zh.put("lore.mob_almanac.2", "\u51fb\u8d25\u751f\u7269\u540e\u4f1a\u89e3\u9501\u5b8c\u6574\u6761\u76ee\u3002");
        // %s, %d%% and %+d over four lines, matching English.
        zh.put("lore.run.start", "\u53f3\u952e\u5f00\u59cb\u4e00\u6b21\u65b0\u7684 roguelike \u5192\u9669\u3002\n\u96be\u5ea6\uff1a%s\n\u76ee\u6807\u901a\u5173\u7387\uff1a\u7ea6 %d%%\n\u521d\u59cb\u538b\u529b\uff1a%+d");
        zh.put("lore.run.battle", "\u6218\u6597\u6b63\u5728\u8fdb\u884c\u3002\u5b8c\u6210\u68cb\u76d8\u6218\u6597\u540e\u8fd4\u56de\u5730\u56fe\u3002");
        zh.put("lore.run.reward", "\u9009\u62e9\u4e00\u5f20\u5956\u52b1\u5361\u540e\u7ee7\u7eed\u524d\u8fdb\u3002");
        zh.put("lore.run.collection_reward", "\u5192\u9669\u5df2\u901a\u5173\u3002\u8bf7\u9009\u62e9\u4e00\u5f20\u5361\u6536\u5165\u4ed3\u5e93\u3002");
        zh.put("lore.run.collection_seal", "\u9009\u62e9\u662f\u5426\u7ed9\u5f85\u6536\u85cf\u5361\u76d6\u4e0a\u8721\u5c01\u3002");
        zh.put("lore.run.rest", "\u9009\u62e9\u4e00\u9879\u4f11\u606f\u6574\u5907\u540e\u7ee7\u7eed\u524d\u8fdb\u3002");
        zh.put("lore.run.event", "\u5f53\u524d\u4e8b\u4ef6\uff1a%s\u3002\u8bf7\u5148\u9009\u62e9\u4e00\u4e2a\u4e8b\u4ef6\u9009\u9879\u3002");
        zh.put("lore.run.ended", "\u5192\u9669\u5df2\u7ed3\u675f\uff1a%s\u3002\u53f3\u952e\u5f00\u59cb\u65b0\u5192\u9669\u3002");
        zh.put("lore.run.refresh", "\u53f3\u952e\u5237\u65b0\u5730\u56fe\u7269\u54c1\u5e76\u663e\u793a\u5192\u9669\u72b6\u6001\u3002");
        // Three %s over four lines.
        zh.put("lore.settings", "\u53f3\u952e\u6253\u5f00\u8bbe\u7f6e\u3002\n\u96be\u5ea6\uff1a%s\nBGM\uff1a%s\n\u767e\u79d1\u63d0\u793a\uff1a%s");
        zh.put("lore.tutorial", "\u53f3\u952e\u8fdb\u5165\u5b89\u5168\u7684\u65b0\u624b\u8bad\u7ec3\u6218\u3002\n\u56fa\u5b9a\u624b\u724c\uff0c\u56fa\u5b9a\u654c\u4eba\uff0c\u4e0d\u63a8\u8fdb\u6b63\u5f0f\u8def\u7ebf\u3002");
        zh.put("lore.guide_book", "\u53f3\u952e\u6253\u5f00\u6e38\u620f\u5185\u767e\u79d1\u5168\u4e66\u3002\n\u8bf4\u660e\u64cd\u4f5c\u3001\u6218\u6597\u3001\u8def\u7ebf\u9009\u62e9\u3001\u5956\u52b1\u3001\u72b6\u6001\u548c\u5361\u724c\u68c0\u89c6\u3002");
        zh.put("lore.card_pool", "\u53f3\u952e\u6253\u5f00\u5361\u724c\u3002\n\u5192\u9669\u4e2d\uff1a\u5f53\u524d\u5361\u7ec4\u3002\n\u5192\u9669\u5916\uff1a\u5361\u724c\u4ed3\u5e93\u3002");
        // Three lines: %s, a whole %s line, then a fixed hint.
        zh.put("lore.node", "\u4e3b\u9898\uff1a%s\n%s\n\u53f3\u952e\u8fdb\u5165\u8be5\u8282\u70b9\u3002");
        zh.put("lore.abandon", "\u53f3\u952e\u653e\u5f03\u5f53\u524d\u5192\u9669\u5e76\u6e05\u7406\u5192\u9669\u7269\u54c1\u3002");
        zh.put("lore.abandon_confirm", "\u518d\u6b21\u53f3\u952e\u786e\u8ba4\u3002\n\u4efb\u4f55\u5de5\u5177\u680f\u5237\u65b0\u90fd\u4f1a\u53d6\u6d88\u672c\u6b21\u786e\u8ba4\u3002");
        zh.put("guide.title", "Infinite Card \u6218\u6597\u624b\u518c");
        // The same ASCII value as the English entry.
        zh.put("guide.author", "Infinite Card");
        zh.put("guide.entry_hint", "\u9700\u8981\u64cd\u4f5c\u6216\u89c4\u5219\u5e2e\u52a9\u65f6\uff0c\u53ef\u4ee5\u6253\u5f00\u767e\u79d1\u5168\u4e66\u3002");
        zh.put("guide_hint.route", "\u53f3\u952e\u8282\u70b9\u7269\u54c1\u9009\u62e9\u4e0b\u4e00\u7ad9\uff1b\u6309 L \u67e5\u770b\u5b8c\u6574\u8def\u7ebf\u3002");
        zh.put("guide_hint.battle_controls", "\u6218\u6597\u4f7f\u7528\u56db\u6761\u724c\u9053\uff1b\u5148\u62bd\u724c\uff0c\u518d\u5411\u7eff\u8272\u7a7a\u724c\u9053\u51fa\u724c\u3002");
        zh.put("guide_hint.card_inspection", "\u624b\u6301\u5361\u724c\u6309\u9f20\u6807\u4e2d\u952e\u53ef\u4ee5\u6253\u5f00 3D \u68c0\u89c6\u3002");
        zh.put("guide_hint.incoming", "Incoming \u4e2d\u7684\u654c\u4eba\u4f1a\u5728\u8fdb\u573a\u7684\u540c\u4e00\u4e2a\u654c\u65b9\u56de\u5408\u7acb\u5373\u884c\u52a8\u3002");
        zh.put("guide_hint.pressure", "\u73a9\u5bb6\u76f4\u51fb\u63d0\u9ad8\u538b\u529b\uff0c\u654c\u65b9\u76f4\u51fb\u964d\u4f4e\u538b\u529b\uff1b\u666e\u901a\u6218\u5728 +10 \u6216 -10 \u65f6\u7ed3\u675f\u3002");
        zh.put("guide_hint.materials", "\u7eff\u5b9d\u77f3\u8868\u793a\u6750\u6599\u8d39\u7528\uff1b\u6750\u6599\u6bcf\u56de\u5408\u6062\u590d\uff0c\u4f46\u4e0d\u4f1a\u8d85\u8fc7\u5f53\u524d\u4e0a\u9650\u3002");
        zh.put("guide_hint.sacrifice", "\u88c2\u5fc3\u8868\u793a\u732e\u796d\u8d39\u7528\uff1b\u7528\u732e\u796d\u65a7\u5904\u7406\u5df1\u65b9\u5355\u4f4d\u53ef\u83b7\u5f97\u672c\u56de\u5408\u732e\u796d\u503c\u3002");
        zh.put("guide_hint.statuses", "\u72b6\u6001\u663e\u793a\u5728\u5355\u4f4d\u6570\u503c\u540e\uff1b\u90e8\u5206\u72b6\u6001\u4f1a\u6682\u65f6\u538b\u5236\u4e00\u7ec4\u7279\u6027\u3002");
        zh.put("guide_hint.affixes", "\u672c\u573a\u6218\u6597\u5e26\u6709\u8bcd\u7f00\uff0c\u4f1a\u6539\u53d8\u654c\u65b9\u6784\u6210\u6216\u8d44\u6e90\u8282\u594f\u3002");
        zh.put("guide_hint.events", "\u4e8b\u4ef6\u9009\u9879\u4f1a\u6839\u636e\u724c\u7ec4\u3001\u538b\u529b\u3001\u6df1\u5ea6\u548c\u4e4b\u524d\u7684\u9009\u62e9\u4ea7\u751f\u4e0d\u540c\u5206\u652f\u3002");
        zh.put("guide_hint.rewards", "\u6218\u6597\u5956\u52b1\u53ea\u52a0\u5165\u5f53\u524d\u5192\u9669\u724c\u7ec4\uff0c\u4e0d\u4f1a\u76f4\u63a5\u8fdb\u5165\u6c38\u4e45\u4ed3\u5e93\u3002");
        zh.put("guide_hint.rest", "\u4f11\u6574\u53ef\u4ee5\u83b7\u5f97\u8865\u7ed9\u3001\u62db\u52df\u5361\u724c\u6216\u5220\u9664\u724c\u7ec4\u4e2d\u7684\u91cd\u590d\u724c\u3002");
        zh.put("guide_hint.boss_common", "Boss \u6218\u4f1a\u52a0\u5165\u72ec\u7acb\u751f\u547d\u3001\u724c\u9053\u8b66\u544a\u6216\u906d\u9047\u4e13\u7528\u5de5\u5177\u3002");
        zh.put("guide_hint.boss_ghast", "\u6076\u9b42\u4f1a\u9884\u544a\u706b\u7403\u724c\u9053\uff1b\u5728\u53d7\u5a01\u80c1\u724c\u9053\u4f7f\u7528\u706b\u7403\u683c\u6321\u53ef\u4ee5\u53cd\u5f39\u706b\u7403\u3002");
        zh.put("guide_hint.boss_warden", "\u76d1\u5b88\u8005\u97f3\u6ce2\u53ef\u4ee5\u7ed5\u8fc7\u666e\u901a\u963b\u6321\uff1b\u9700\u8981\u540c\u65f6\u5173\u6ce8\u73a9\u5bb6\u751f\u547d\u548c\u58f0\u97f3\u5de5\u5177\u3002");
        zh.put("guide_hint.boss_wither", "\u51cb\u96f6\u4f1a\u9020\u6210\u56de\u5408\u5f00\u59cb\u4f24\u5bb3\uff0c\u5e76\u7981\u7528\u4ea1\u8bed\u7c7b\u7279\u6027\u3002");
        zh.put("guide_hint.boss_dragon", "\u672b\u5f71\u9f99\u4f1a\u4ea4\u66ff\u4f7f\u7528\u7a7a\u95f4\u653b\u51fb\uff1b\u4e3a\u4fef\u51b2\u548c\u6a2a\u626b\u4fdd\u7559\u53ef\u8c03\u6574\u7684\u724c\u9053\u3002");
        zh.put("guide_hint.warehouse", "\u6700\u7ec8\u6536\u85cf\u4f1a\u6c38\u4e45\u8fdb\u5165\u4ed3\u5e93\uff0c\u4e0e\u5f53\u524d\u5192\u9669\u724c\u7ec4\u5956\u52b1\u5206\u5f00\u8bb0\u5f55\u3002");
        zh.put("guide_hint.wax_seals", "\u8721\u5c01\u4f1a\u8bb0\u5f55\u672c\u6b21\u5192\u9669\u4fe1\u606f\uff0c\u5e76\u53ea\u5728\u68c0\u89c6\u8721\u5c01\u5361\u65f6\u663e\u793a\u3002");
        zh.put("guide_hint.recovery", "\u4e2d\u65ad\u7684\u6218\u6597\u65e0\u6cd5\u6062\u590d\uff1b\u6062\u590d\u7ae0\u8282\u5217\u51fa\u4e86\u91cd\u7f6e\u4e0e\u4fee\u590d\u547d\u4ee4\u3002");
        zh.put("guide.page1", "Infinite Card\n\u6218\u6597\u9053\u5177\n\n\u8fd9\u672c\u4e66\u548c\u732e\u796d\u65a7\u662f\u4e34\u65f6\u6218\u6597\u9053\u5177\u3002\n\n\u6218\u6597\u5f00\u59cb\u65f6\u53d1\u653e\uff0c\u6218\u6597\u7ed3\u675f\u540e\u79fb\u9664\u3002");
        // Ends in \n like the English fragment, so appending the page-two fragments keeps one per
        // line.
        zh.put("guide.page2.title", "\u6218\u6597\u72b6\u6001\n");
        // %d, then %s, and a trailing \n.
        zh.put("guide.page2.turn", "\u56de\u5408\uff1a%d %s\n");
        // Three %d, two of them joined by a slash.
        zh.put("guide.page2.resources", "\u6750\uff1a%d/%d \u732e\uff1a%d\n");
        // Ends in \n\n, as in English.
        zh.put("guide.page2.pressure", "\u538b\u529b\uff1a%d \u62bd\u724c\u53ef\u7528\uff1a%s\n\n");
        zh.put("guide.page2.pool", "\u5361\u6c60\n");
        zh.put("guide.page3", "\u64cd\u4f5c\n\n\u4e3b/\u5907\u7528\u724c\u5806\uff1a\n\u62bd\u53d6\u4e00\u5f20\u5361\u3002\n\n\u53f3\u952e\u69fd\u4f4d\uff1a\n\u6253\u51fa\u6216\u4f7f\u7528\u624b\u6301\u5361\u724c\u3002\n\n\u65a7\u5b50\u5de6\u952e\uff1a\n\u732e\u796d\u5df1\u65b9\u5355\u4f4d\u3002\n\n\u949f\uff1a\n\u7ed3\u675f\u56de\u5408\u3002");
        zh.put("tooltip.unbound_card", "\u672a\u7ed1\u5b9a\u5361\u724c");
        zh.put("tooltip.cost", "\u8d39\u7528\uff1a%d/%d");
        zh.put("tooltip.stats", "\u653b\u51fb/\u751f\u547d\uff1a%d/%d");
        zh.put("tooltip.sigils", "\u7279\u6027\uff1a%s");
        zh.put("tooltip.card_finish", "\u5361\u724c\u6750\u8d28\uff1a%s");
        // The same hyphen bullet and two %s as English.
        zh.put("tooltip.sigil_detail", "- %s\uff1a%s");
        zh.put("tooltip.card_usage.bread", "\u7528\u6cd5\uff1a\u4f7f\u4e00\u4e2a\u5df1\u65b9\u5355\u4f4d\u56de\u590d2\u70b9\u751f\u547d\u3002");
        zh.put("tooltip.card_usage.tnt", "\u7528\u6cd5\uff1a\u5bf9\u4e00\u6761\u654c\u65b9\u8def\u7ebf\u53ca\u76f8\u90bb\u8def\u7ebf\u9020\u62103\u70b9\u4f24\u5bb3\u3002");
        zh.put("tooltip.card_usage.fireball_block", "\u7528\u6cd5\uff1a\u7ed9\u4e00\u4e2a\u5df1\u65b9\u8fd1\u6218\u5355\u4f4d\u6dfb\u52a0\u683c\u6321\uff0c\u53cd\u5f39\u4e0b\u4e00\u6b21\u6076\u9b42\u706b\u7403\u3002");
        zh.put("tooltip.card_usage.wool", "\u7528\u6cd5\uff1a\u7ed9\u4e00\u4e2a\u5355\u4f4d\u6dfb\u52a0\u9759\u97f3\uff0c\u76f4\u5230\u4e0b\u6b21\u89e6\u53d1\u76d1\u5b88\u8005\u653b\u51fb\u6761\u4ef6\u3002");
        zh.put("codex.title", "\u751f\u7269\u56fe\u9274");
        // The escaped text now comes before %d/%d, and the two ints keep their order.
        zh.put("codex.revealed", "\u5df2\u89e3\u9501 %d/%d");
        zh.put("codex.unknown", "\u672a\u77e5");
        zh.put("codex.unknown_creature", "\u672a\u77e5\u751f\u7269");
        zh.put("codex.locked_hint", "\u5728\u6218\u6597\u4e2d\u51fb\u8d25\u8be5\u751f\u7269\u540e\u89e3\u9501\u5b8c\u6574\u56fe\u9274\u6761\u76ee\u3002");
        zh.put("codex.type", "\u7c7b\u578b\uff1a%s");
        zh.put("codex.rarity", "\u7a00\u6709\u5ea6\uff1a%s");
        // Two %d, in the same order as English.
        zh.put("codex.cost", "\u8d39\u7528 \u6750\u6599/\u732e\u796d\uff1a%d/%d");
        zh.put("codex.stats", "\u653b/\u8840\uff1a%d/%d");
        zh.put("codex.tribe", "\u4e3b\u9898\uff1a%s");
        zh.put("codex.sigil", "\u7279\u6027\uff1a%s");
        zh.put("codex.role", "\u5b9a\u4f4d\uff1a%s");
        zh.put("codex.discovered", "\u53d1\u73b0\u65b0\u56fe\u9274\uff1a%s");
        zh.put("codex.completed", "\u56fe\u9274\u5df2\u8865\u5168\uff1a%s");
        zh.put("codex.tab.mobs", "\u751f\u7269");
        zh.put("codex.tab.nodes", "\u8282\u70b9");
        zh.put("codex.tab.rules", "\u89c4\u5219");
        zh.put("codex.node_title", "\u8282\u70b9\u56fe\u9274");
        zh.put("codex.node_best", "\u6700\u9ad8\u901a\u5173\uff1a%s");
        zh.put("codex.node_best_none", "\u6700\u9ad8\u901a\u5173\uff1a\u65e0");
        zh.put("codex.node_hint", "\u5728\u5192\u9669\u4e2d\u5b8c\u6210\u8be5\u7c7b\u8282\u70b9\u540e\uff0c\u4f1a\u8bb0\u5f55\u6700\u9ad8\u5b8c\u6210\u96be\u5ea6\u3002");
        zh.put("codex.node_theme", "\u4e3b\u9898\uff1a%s");
        zh.put("codex.node_type", "\u8282\u70b9\uff1a%s");
        zh.put("codex.rule_title", "\u89c4\u5219\u56fe\u9274");
        zh.put("codex.rule_category", "\u5206\u7c7b\uff1a%s");
        zh.put("codex.rule_categories", "\u6807\u7b7e\uff1a%s");
        zh.put("codex.rule_used_by", "\u4f7f\u7528\u8005\uff1a%s");
        zh.put("codex.rule_danger", "\u5371\u9669\u5ea6\uff1a%d");
        zh.put("codex.rule_affix_hint", "\u8bcd\u7f00\u662f\u8def\u7ebf\u8282\u70b9\u4e0a\u7684\u6218\u6597\u4fee\u9970\uff0c\u4f1a\u6539\u53d8\u654c\u65b9\u724c\u7ec4\u3001\u5956\u52b1\u8282\u594f\u6216\u8d44\u6e90\u538b\u529b\u3002");
        zh.put("codex.rule_kind.sigil", "\u7279\u6027");
        zh.put("codex.rule_kind.affix", "\u6218\u6597\u8bcd\u7f00");
        zh.put("codex.rule_kind.run_event", "\u8def\u7ebf\u4e8b\u4ef6");
        zh.put("codex.rule_kind.bgm", "BGM");
        zh.put("codex.rule_prefix.sigil", "[\u7279\u6027]");
        zh.put("codex.rule_prefix.affix", "[\u8bcd\u7f00]");
        zh.put("codex.rule_prefix.run_event", "[\u4e8b\u4ef6]");
        zh.put("codex.rule_prefix.bgm", "[BGM]");
        zh.put("codex.bgm.trigger", "\u89e6\u53d1\uff1a%s");
        // Keeps the literal infinite_card: prefix before %s.
        zh.put("codex.bgm.resource", "\u58f0\u97f3 ID\uff1ainfinite_card:%s");
        zh.put("codex.bgm.map_loop.name", "\u5730\u56fe\u5faa\u73af");
        zh.put("codex.bgm.map_loop.description", "\u5192\u9669\u505c\u7559\u5728\u5730\u56fe\u72b6\u6001\u65f6\u64ad\u653e\u7684\u4f4e\u538b\u8def\u7ebf\u97f3\u4e50\u3002");
        zh.put("codex.bgm.map_loop.trigger", "\u5192\u9669\u5730\u56fe\u72b6\u6001");
        zh.put("codex.bgm.battle_default_loop.name", "\u666e\u901a\u6218\u6597\u5faa\u73af");
        zh.put("codex.bgm.battle_default_loop.description", "\u666e\u901a\u6218\u6597\u4e2d\u4f7f\u7528\u7684\u6807\u51c6\u6218\u6597\u97f3\u4e50\u3002");
        zh.put("codex.bgm.battle_default_loop.trigger", "\u666e\u901a\u6218\u6597\u5f00\u59cb");
        zh.put("codex.bgm.elite_default_loop.name", "\u7cbe\u82f1\u6218\u6597\u5faa\u73af");
        zh.put("codex.bgm.elite_default_loop.description", "\u7cbe\u82f1\u6218\u6597\u4e2d\u4f7f\u7528\u7684\u66f4\u9ad8\u538b\u6218\u6597\u97f3\u4e50\u3002");
        zh.put("codex.bgm.elite_default_loop.trigger", "\u7cbe\u82f1\u6218\u6597\u5f00\u59cb");
        zh.put("codex.bgm.nether_fortress_elite.name", "\u4e0b\u754c\u8981\u585e\u7cbe\u82f1\u5faa\u73af");
        zh.put("codex.bgm.nether_fortress_elite.description", "\u4e3a\u4e0b\u754c\u8981\u585e\u9ad8\u538b\u65f6\u523b\u9884\u7559\u7684\u4e3b\u9898\u7cbe\u82f1\u97f3\u4e50\u3002");
        zh.put("codex.bgm.nether_fortress_elite.trigger", "\u9884\u7559\u7684\u4e3b\u9898\u7cbe\u82f1\u66f2");
        zh.put("codex.bgm.victory.name", "\u80dc\u5229\u77ed\u97f3");
        zh.put("codex.bgm.victory.description", "\u6218\u6597\u80dc\u5229\u540e\u3001\u56de\u5230\u5730\u56fe\u97f3\u4e50\u524d\u64ad\u653e\u7684\u77ed\u97f3\u6548\u3002");
        zh.put("codex.bgm.victory.trigger", "\u6218\u6597\u80dc\u5229");
        zh.put("codex.bgm.defeat.name", "\u5931\u8d25\u77ed\u97f3");
        zh.put("codex.bgm.defeat.description", "\u6218\u6597\u6216\u5192\u9669\u5931\u8d25\u65f6\u64ad\u653e\u7684\u77ed\u97f3\u6548\u3002");
        zh.put("codex.bgm.defeat.trigger", "\u6218\u6597\u5931\u8d25");
        zh.put("type.creature", "\u751f\u7269");
        zh.put("type.block", "\u65b9\u5757");
        zh.put("type.item", "\u9053\u5177");
        zh.put("type.equipment", "\u88c5\u5907");
        zh.put("type.relic", "\u9057\u7269");
        zh.put("rarity.common", "\u666e\u901a");
        zh.put("rarity.uncommon", "\u7f55\u89c1");
        zh.put("rarity.rare", "\u7a00\u6709");
        zh.put("rarity.boss", "\u9996\u9886");
        zh.put("role.sacrifice_payoff", "\u732e\u796d\u6536\u76ca");
        zh.put("role.heavy_attacker", "\u9ad8\u653b\u5355\u4f4d");
        zh.put("role.durable_blocker", "\u8010\u4e45\u963b\u6321");
        zh.put("role.utility_creature", "\u529f\u80fd\u5355\u4f4d");
        zh.put("role.basic_board_unit", "\u57fa\u7840\u7ad9\u573a");
        zh.put("sigil.flying", "\u98de\u884c");
        zh.put("sigil.reach", "\u5bf9\u7a7a");
        zh.put("sigil.guardian", "\u5b88\u62a4");
        zh.put("sigil.pack_tactics", "\u7fa4\u6218");
        zh.put("sigil.focus_fire", "\u96c6\u706b");
        zh.put("sigil.command", "\u53f7\u4ee4");
        zh.put("sigil.blink", "\u95ea\u70c1");
        zh.put("sigil.void_lock", "\u865a\u7a7a\u9501\u5b9a");
        zh.put("sigil.instability", "\u4e0d\u7a33\u5b9a");
        zh.put("sigil.explode_on_death", "\u4ea1\u8bed\u7206\u70b8");
        zh.put("sigil.poison", "\u5267\u6bd2");
        zh.put("sigil.wither", "\u51cb\u96f6");
        zh.put("sigil.burning", "\u71c3\u70e7");
        zh.put("sigil.curse", "\u8bc5\u5492");
        zh.put("sigil.mire", "\u6ce5\u6cbc");
        zh.put("sigil.resource_on_death", "\u6b7b\u4ea1\u4ea7\u6750");
        zh.put("sigil.web_on_death", "\u7f20\u7ed5\u4ea1\u8bed");
        zh.put("sigil.split", "\u5206\u88c2");
        zh.put("sigil.infest", "\u86c0\u8680");
        zh.put("sigil.growth", "\u6210\u957f");
        zh.put("sigil.armor", "\u62a4\u7532");
        zh.put("sigil.thorns", "\u8346\u68d8");
        zh.put("sigil.token", "\u884d\u751f\u7269");
        zh.put("sigil.silent", "\u9759\u97f3");
        zh.put("sigil.fireball_block", "\u683c\u6321");
        zh.put("sigil_category.attack_boost", "\u653b\u51fb\u589e\u76ca");
        zh.put("sigil_category.attack_status", "\u653b\u51fb\u72b6\u6001");
        zh.put("sigil_category.death_trigger", "\u6b7b\u4ea1\u89e6\u53d1");
        zh.put("sigil_category.defense", "\u9632\u5fa1");
        zh.put("sigil_category.mobility", "\u673a\u52a8");
        zh.put("sigil_category.summon", "\u53ec\u5524");
        zh.put("sigil_category.economy", "\u7ecf\u6d4e");
        zh.put("sigil_category.board_control", "\u68cb\u76d8\u63a7\u5236");
        zh.put("sigil_category.scaling", "\u6210\u957f");
        zh.put("sigil_category.token", "\u884d\u751f\u7269");
        zh.put("sigil_category.boss_item", "\u9996\u9886\u9053\u5177");
        // Keeps PvE and PvP in ASCII.
        zh.put("sigil_category.pve_only", "\u4ec5 PvE");
        zh.put("sigil_category.pvp_allowed", "\u53ef PvP");
        zh.put("sigil_summary.flying", "\u98de\u884c\u4f1a\u8d8a\u8fc7\u5730\u9762\u963b\u6321\u8005\u8fdb\u884c\u653b\u51fb");
        zh.put("sigil_summary.reach", "\u5bf9\u7a7a\u53ef\u4ee5\u963b\u6321\u98de\u884c\u5355\u4f4d");
        zh.put("sigil_summary.blink", "\u653b\u51fb\u524d\uff0c\u4f18\u5148\u6a2a\u79fb\u5230\u53ef\u4ee5\u76f4\u63a5\u8fdb\u653b\u7684\u7a7a\u8def");
        zh.put("sigil_summary.void_lock", "\u5bf9\u4f4d\u8def\u7ebf\u7684\u654c\u65b9\u5355\u4f4d\u653b\u51fb\u529b-1");
        zh.put("sigil_summary.instability", "\u653b\u51fb\u540e\uff0c\u4f1a\u6a2a\u79fb\u5230\u76f8\u90bb\u7a7a\u8def");
        zh.put("sigil_summary.guardian", "\u62e6\u622a\u6307\u5411\u76f8\u90bb\u7a7a\u8def\u7684\u76f4\u63a5\u653b\u51fb");
        zh.put("sigil_summary.pack_tactics", "\u653b\u51fb\u529b+N\uff0cN\u4e3a\u5df1\u65b9\u573a\u4e0a\u7fa4\u6218\u8bcd\u6761\u7684\u4e2a\u6570");
        zh.put("sigil_summary.focus_fire", "\u5f53\u5bf9\u4f4d\u5b58\u5728\u9632\u5b88\u8005\u65f6\uff0c\u653b\u51fb\u529b+1");
        zh.put("sigil_summary.command", "\u6bcf\u573a\u6218\u6597\u9650\u4e00\u6b21\uff0c\u653b\u51fb\u524d\u5728\u5df1\u65b9\u7a7a\u69fd\u53ec\u5524\u4e00\u53ea\u5e7b\u7ffc");
        zh.put("sigil_summary.explode_on_death", "\u6b7b\u4ea1\u65f6\u53d1\u751f\u7206\u70b8");
        zh.put("sigil_summary.poison", "\u9020\u6210\u4f24\u5bb3\u7684\u653b\u51fb\u4f1a\u4f7f\u672a\u6b7b\u76ee\u6807\u4e2d\u6bd2\u3002\u4e2d\u6bd2\u4f1a\u5728\u76ee\u6807\u4e0b\u6b21\u653b\u51fb\u65f6\u7981\u7528\u7fa4\u6218\u3001\u96c6\u706b\u548c\u6307\u6325");
        zh.put("sigil_summary.wither", "\u9020\u6210\u4f24\u5bb3\u7684\u653b\u51fb\u4f1a\u4f7f\u672a\u6b7b\u76ee\u6807\u51cb\u96f6\u3002\u51cb\u96f6\u4f1a\u7981\u7528\u4ea1\u8bed\u7c7b\u7279\u6027\uff0c\u4f46\u4e0d\u9020\u6210\u6301\u7eed\u4f24\u5bb3");
        zh.put("sigil_summary.burning", "\u9020\u6210\u4f24\u5bb3\u7684\u653b\u51fb\u4f1a\u70b9\u71c3\u672a\u6b7b\u76ee\u68071\u56de\u5408\uff0c\u71c3\u70e7\u5355\u4f4d\u5728\u56de\u5408\u5f00\u59cb\u65f6\u53d71\u70b9\u4f24\u5bb3");
        zh.put("sigil_summary.curse", "\u53d7\u4f24\u76ee\u6807\u4e0b\u6b21\u653b\u51fb\u65f6\u653b\u51fb\u529b-1");
        zh.put("sigil_summary.mire", "\u9020\u6210\u4f24\u5bb3\u7684\u653b\u51fb\u4f1a\u4f7f\u672a\u6b7b\u76ee\u6807\u9677\u5165\u6ce5\u6cbc\u3002\u6ce5\u6cbc\u4f1a\u5728\u76ee\u6807\u4e0b\u6b21\u653b\u51fb\u65f6\u7981\u7528\u98de\u884c\u3001\u95ea\u73b0\u3001\u4e0d\u7a33\u5b9a\u548c\u865a\u7a7a\u9501\u5b9a");
        zh.put("sigil_summary.resource_on_death", "\u5df1\u65b9\u5355\u4f4d\u6b7b\u4ea1\u65f6\u83b7\u5f97\u6750\u6599");
        zh.put("sigil_summary.web_on_death", "\u6b7b\u4ea1\u65f6\u7f20\u7ed5\u5bf9\u4f4d\u751f\u7269\uff0c\u4f7f\u5176\u4e0b\u6b21\u8fdb\u653b\u5931\u6548");
        zh.put("sigil_summary.split", "\u6b7b\u4ea1\u540e\u5206\u88c2\u6210\u66f4\u5c0f\u4e2a\u4f53");
        zh.put("sigil_summary.infest", "\u6b7b\u4ea1\u65f6\uff0c\u5728\u76f8\u90bb\u5df1\u65b9\u7a7a\u8def\u751f\u6210\u4e00\u4e2a0/1\u5e7c\u866b");
        zh.put("sigil_summary.growth", "\u6bcf\u56de\u5408\u5f00\u59cb\u751f\u547d\u4e0a\u9650+1\uff0c\u8fbe\u5230\u6307\u5b9a\u6210\u4f53\u7684\u751f\u547d\u4e0a\u9650\u65f6\u53d8\u6210\u8be5\u751f\u7269");
        zh.put("sigil_summary.armor", "\u62a4\u7532\u4f1a\u51cf\u514d\u9996\u6b21\u4f24\u5bb3");
        zh.put("sigil_summary.thorns", "\u53d7\u5230\u653b\u51fb\u65f6\uff0c\u5bf9\u653b\u51fb\u8005\u9020\u62101\u70b9\u4f24\u5bb3");
        zh.put("sigil_summary.token", "\u7531\u5176\u4ed6\u5361\u724c\u6216\u6218\u6597\u89c4\u5219\u751f\u6210\uff0c\u4e0d\u6309\u666e\u901a\u53ef\u76f4\u63a5\u6253\u51fa\u76840\u8d39\u5361\u8bc4\u4f30");
        zh.put("sigil_summary.silent", "\u4e0d\u4f1a\u5411\u76d1\u5b88\u8005\u66b4\u9732\u6240\u5728\u8def\u7ebf");
        zh.put("sigil_summary.fireball_block", "\u53cd\u5f39\u4e0b\u4e00\u6b21\u6076\u9b42\u706b\u7403");
        // in-mission actions
        zh.put("expedition.actions.title", "\u884c\u52a8");
        zh.put("expedition.actions.item", "\u884c\u52a8 %d/%d");
        zh.put("expedition.actions.item_lore", "\u53f3\u952e\u9009\u62e9\u653e\u5728\u5de5\u5177\u680f\u4e0a\u7684\u884c\u52a8\u3002");
        zh.put("expedition.actions.selected", "\u5df2\u653e\u5165\u5de5\u5177\u680f");
        zh.put("expedition.actions.stored", "\u672a\u653e\u5165\u5de5\u5177\u680f");
        zh.put("expedition.actions.click_lore", "\u70b9\u51fb\u52a0\u5165\u6216\u79fb\u51fa\u5de5\u5177\u680f\u3002");
        zh.put("expedition.actions.full", "\u5de5\u5177\u680f\u6700\u591a\u653e %d \u4e2a\u884c\u52a8\uff0c\u8bf7\u5148\u79fb\u51fa\u4e00\u4e2a\u3002");
        zh.put("expedition.partner.item_name", "\u4f19\u4f34\uff1a%s");
        zh.put("expedition.partner.item_lore", "\u8eab\u4efd\uff1a%s\n\u4f19\u4f34\u4e0d\u5728\u65f6\u53f3\u952e\u91cd\u65b0\u53ec\u5524\u3002");
        zh.put("expedition.phase.travel", "\u524d\u5f80");
        zh.put("expedition.phase.encounter", "\u906d\u9047");
        zh.put("expedition.phase.return", "\u64a4\u79bb");
        // Same order as English: %s, %d, then a %d/%d pair.
        zh.put("expedition.objective.locate", "\u5bfb\u627e%s\uff1a%d \u683c\uff08%d/%d\uff09");
        zh.put("expedition.objective.clear", "\u6e05\u9664%s\uff1a\u5269\u4f59 %d \u4e2a\u5b88\u536b\uff08%d/%d\uff09");
        zh.put("expedition.objective.interact", "\u62b5\u8fbe%s\uff1a%d \u683c\uff08%d/%d\uff09");
        // %s and four %d, in the English order.
        zh.put("expedition.objective.defend", "\u9632\u5b88%s\uff1a\u5269\u4f59 %d \u79d2\uff0c\u5b88\u536b %d \u4e2a\uff08%d/%d\uff09");
        zh.put("expedition.objective.return", "\u8fd4\u56de\u8d77\u70b9\uff1a%d \u683c");
        zh.put("expedition.objective_item.travel", "\u76ee\u6807\u7f57\u76d8 - \u524d\u5f80");
        zh.put("expedition.objective_item.encounter", "\u76ee\u6807\u7f57\u76d8 - \u906d\u9047");
        zh.put("expedition.objective_item.return", "\u76ee\u6807\u7f57\u76d8 - \u64a4\u79bb");
        zh.put("expedition.objective_item.follow_lore", "\u8ddf\u968f\u7f57\u76d8\u524d\u8fdb\u3002\u53f3\u952e\u67e5\u770b\u76ee\u6807\u3002");
        zh.put("expedition.objective_item.interact_lore", "\u6253\u5f00\u5730\u6807\u5904\u7684\u9057\u7269\u5bb9\u5668\u3002");
        zh.put("expedition.objective_item.return_lore", "\u5728\u8d77\u70b9\u9644\u8fd1\u53f3\u952e\u64a4\u79bb\u3002");
        // Five %s and two %d, in the English order.
        zh.put("expedition.status", "%s | %s | %s | \u8eab\u4efd %s | \u4f19\u4f34 %s | \u884c\u52a8 %d | \u4f19\u4f34\u6570 %d");
        zh.put("expedition.combat.status", "\u8fdc\u5f81\uff1a%s");
        zh.put("expedition.combat.status_lore", "\u8fde\u7eed\u53f3\u952e\u4e24\u6b21\u653e\u5f03\u672c\u6b21\u4efb\u52a1\u3002");
        zh.put("expedition.combat.abandon_confirm", "\u786e\u8ba4\u653e\u5f03");
        zh.put("expedition.combat.abandon_confirm_lore", "\u518d\u6b21\u53f3\u952e\u653e\u5f03\u672c\u6b21\u4efb\u52a1\u3002");
        // The 5 is literal text, as in English.
        zh.put("expedition.combat.abandon_warning", "5 \u79d2\u5185\u518d\u6b21\u53f3\u952e\u72b6\u6001\u7269\u54c1\u5373\u53ef\u653e\u5f03\u672c\u6b21\u4efb\u52a1\u3002");
        zh.put("expedition.combat.abandoned", "\u5df2\u653e\u5f03\u4efb\u52a1\u3002");
        zh.put("expedition.combat.revives", "\u590d\u6d3b %d/%d");
        // %s directly followed by escaped text.
        zh.put("expedition.guardian.name", "%s\u5b88\u536b");
        zh.put("expedition.landmark.contested", "%s\uff08\u4e89\u593a\u4e2d\uff09");
        // in-mission messages
        zh.put("expedition.message.started", "\u8fdc\u5f81\u5f00\u59cb\uff1a%s\u3002");
        zh.put("expedition.message.stopped", "\u8fdc\u5f81\u5df2\u505c\u6b62\u3002");
        zh.put("expedition.message.none_active", "\u6ca1\u6709\u8fdb\u884c\u4e2d\u7684\u8fdc\u5f81\u3002");
        zh.put("expedition.message.restored", "\u8fdc\u5f81\u5df2\u6062\u590d\uff1a%s\u3002");
        zh.put("expedition.message.dimension_failed", "\u8fdc\u5f81\u5931\u8d25\uff1a\u4f60\u79bb\u5f00\u4e86\u8fdc\u5f81\u6240\u5728\u7ef4\u5ea6\uff0c\u6216\u8fdc\u5f81\u65e0\u6cd5\u6062\u590d\u3002");
        zh.put("expedition.message.structure_protected", "\u8be5\u5efa\u7b51\u5c5e\u4e8e\u8fdb\u884c\u4e2d\u7684\u8fdc\u5f81\u3002");
        zh.put("expedition.message.partner_ready", "%s\u5df2\u5c31\u7eea\u3002");
        zh.put("expedition.message.cooldown", "%s\u51b7\u5374\u4e2d\uff1a\u8fd8\u5269 %d \u79d2\u3002");
        zh.put("expedition.message.no_target", "%s\u6ca1\u6709\u627e\u5230\u76ee\u6807\u3002");
        zh.put("expedition.message.marked_volley", "%s\u6807\u8bb0\u4e86%s\u3002");
        zh.put("expedition.message.bone_shot", "%s\u5df2\u53d1\u5c04\u3002");
        zh.put("expedition.message.controlled_blast", "%s\u547d\u4e2d\u4e86 %d \u4e2a\u76ee\u6807\u3002");
        zh.put("expedition.message.blast_dash", "%s\u547d\u4e2d\u4e86 %d \u4e2a\u76ee\u6807\u3002");
        zh.put("expedition.message.lunged", "%s\u51fb\u4e2d\u4e86%s\u3002");
        zh.put("expedition.message.no_uses", "%s\u5df2\u6ca1\u6709\u5269\u4f59\u6b21\u6570\u3002");
        zh.put("expedition.message.healed", "%s\u6cbb\u7597\u4e86\u4f60\u548c\u4f60\u7684\u4f19\u4f34\u3002");
        zh.put("expedition.message.blast", "%s\u547d\u4e2d\u4e86 %d \u4e2a\u654c\u5bf9\u751f\u7269\u3002");
        zh.put("expedition.message.partner_active", "%s\u5df2\u7ecf\u5728\u4f60\u8eab\u8fb9\u3002");
        zh.put("expedition.message.partner_joined", "%s\u52a0\u5165\u4e86\u4f60\u3002");
        zh.put("expedition.message.partners_recalled", "\u5df2\u53ec\u56de\u4f19\u4f34\u3002");
        // %s opens the sentence here, while English puts the landmark at the end. With a single
        // argument no index is needed.
        zh.put("expedition.message.encounter", "%s\u51fa\u73b0\u4e86\u5b88\u536b\uff01");
        zh.put("expedition.message.defend_wave", "\u7b2c %d/%d \u6ce2\u6765\u88ad\u3002");
        zh.put("expedition.message.relic", "\u9057\u7269\u5df2\u5f00\u542f\uff1a\u83b7\u5f97%s\u3002");
        zh.put("expedition.message.relic_empty", "\u9057\u7269\u5df2\u5f00\u542f\uff0c\u4f46\u91cc\u9762\u662f\u7a7a\u7684\u3002");
        zh.put("expedition.message.relic_locked", "\u8bf7\u5148\u51fb\u8d25\u5b88\u536b\u518d\u5f00\u542f\u9057\u7269\u3002");
        zh.put("expedition.message.relic_not_ready", "\u9057\u7269\u73b0\u5728\u8fd8\u4e0d\u80fd\u5f00\u542f\u3002");
        zh.put("expedition.message.use_relic_container", "\u8bf7\u6253\u5f00\u9057\u7269\u5bb9\u5668\u8fdb\u884c\u9886\u53d6\u3002");
        zh.put("expedition.message.interact_required", "\u8ddd\u79bb\u592a\u8fdc\uff1a\u8fd8\u6709 %d \u683c\uff0c\u8bf7\u9760\u8fd1\u3002");
        zh.put("expedition.message.return_required", "\u8fd4\u56de\u8d77\u70b9\u64a4\u79bb\uff1a\u8fd8\u6709 %d \u683c\u3002");
        // objective_next_empty gets the same three arguments; the third is "" and is left out.
        zh.put("expedition.message.objective_next", "\u76ee\u6807\u5b8c\u6210\u3002\u4e0b\u4e00\u4e2a\uff1a%d/%d\u3002\u5956\u52b1\uff1a%s\u3002");
        zh.put("expedition.message.objective_next_empty", "\u76ee\u6807\u5b8c\u6210\u3002\u4e0b\u4e00\u4e2a\uff1a%d/%d\u3002");
        zh.put("expedition.message.complete", "\u8fdc\u5f81\u5b8c\u6210\u3002\u4fdd\u7559\u5361\u724c\uff1a%d\uff0c\u65b0\u5b58\u5165\uff1a%d\u3002");
        // campaign
        zh.put("expedition.campaign.none", "\u5c1a\u672a\u51c6\u5907\u6218\u5f79\u3002");
        zh.put("expedition.campaign.already_prepared", "\u5df2\u6709\u8fdb\u884c\u4e2d\u7684\u6218\u5f79\uff0c\u8bf7\u5148\u7ed3\u675f\u5b83\u518d\u9009\u62e9\u5176\u4ed6\u8eab\u4efd\u3002");
        zh.put("expedition.campaign.prepared", "\u5df2\u4f7f\u7528%s\u51c6\u5907\u6218\u5f79\u3002\u9009\u62e9\u4efb\u52a1\u540e\u5373\u53ef\u51fa\u53d1\u3002");
        zh.put("expedition.campaign.end_active", "\u8bf7\u5148\u5b8c\u6210\u6216\u653e\u5f03\u5f53\u524d\u4efb\u52a1\uff0c\u518d\u7ed3\u675f\u6218\u5f79\u3002");
        zh.put("expedition.campaign.ended", "\u6218\u5f79\u5df2\u7ed3\u675f\u3002\u5b8c\u6210\u4efb\u52a1\uff1a%d\u3002");
        zh.put("expedition.campaign.victory", "\u6218\u5f79\u80dc\u5229\uff01\u5b8c\u6210\u4efb\u52a1\uff1a%d\u3002");
        zh.put("expedition.campaign.failed", "\u6218\u5f79\u5931\u8d25\uff1a\u5df2\u590d\u6d3b %d \u6b21\uff0c\u8d85\u51fa\u4e0a\u9650\u3002\u8eab\u4efd\u5b58\u50a8\u5df2\u6e05\u7a7a\u3002");
        zh.put("expedition.campaign.mission_failed", "\u4efb\u52a1\u5931\u8d25\u3002\u5269\u4f59\u590d\u6d3b\uff1a%d/%d\u3002");
        // Three %d, in the English order.
        zh.put("expedition.campaign.mission_complete", "\u4efb\u52a1\u5b8c\u6210\uff01\u91d1\u5e01 +%d\uff08\u5171 %d\uff09\u3002\u65b0\u5b58\u5165\u5361\u724c\uff1a%d\u3002");
        zh.put("expedition.campaign.key_item_obtained", "\u83b7\u5f97\u5173\u952e\u9053\u5177\uff1a%s\u3002");
        zh.put("expedition.key_item.swamp_relic", "\u6cbc\u6cfd\u9057\u7269");
        zh.put("expedition.campaign.boss_defeated", "\u5df2\u51fb\u8d25\u9996\u9886\uff1a%s\u3002");
        zh.put("expedition.campaign.victory_ready", "\u5df2\u8fbe\u6210\u80dc\u5229\u6761\u4ef6\u3002\u7ed3\u675f\u6218\u5f79\u5373\u53ef\u83b7\u5f97\u80dc\u5229\u3002");
        // identity selection and storage
        zh.put("expedition.identity.wrong_mode", "\u8bf7\u5148\u5207\u6362\u5230\u8fdc\u5f81\u6a21\u5f0f\u3002");
        zh.put("expedition.identity.invalid", "\u8fd9\u5f20\u5361\u4e0d\u80fd\u4f5c\u4e3a\u8fdc\u5f81\u8eab\u4efd\u3002");
        zh.put("expedition.identity.missing", "\u4f60\u5df2\u4e0d\u518d\u62e5\u6709\u8fd9\u5f20\u8eab\u4efd\u5361\u3002");
        zh.put("expedition.identity.required", "\u8bf7\u5148\u5728\u4ed3\u5e93\u4e2d\u9009\u62e9\u4e00\u5f20\u8eab\u4efd\u5361\u3002");
        zh.put("expedition.identity.changed", "\u8fdc\u5f81\u8eab\u4efd\u5df2\u8bbe\u4e3a%s\u3002");
        zh.put("expedition.identity.none", "\u4ed3\u5e93\u4e2d\u6ca1\u6709\u53ef\u4f5c\u4e3a\u8fdc\u5f81\u8eab\u4efd\u7684\u5361\u724c\u3002");
        zh.put("expedition.identity.title", "\u9009\u62e9\u8fdc\u5f81\u8eab\u4efd");
        zh.put("expedition.identity.sealed", "\u8721\u5c01\u5361");
        zh.put("expedition.identity.shared", "\u4ed3\u5e93\u526f\u672c\uff1a%d");
        zh.put("expedition.identity.select_lore", "\u70b9\u51fb\u4ee5\u8be5\u8eab\u4efd\u51c6\u5907\u6218\u5f79\u3002");
        zh.put("expedition.identity.entry_lore", "%s\n\u5b58\u50a8\uff1a%s\n%s");
        zh.put("expedition.storage.title", "\u8eab\u4efd\u5b58\u50a8");
        zh.put("expedition.storage.empty", "\u6ca1\u6709\u5b58\u50a8\u7684\u5361\u724c");
        zh.put("expedition.storage.view_lore", "\u70b9\u51fb\u5728\u804a\u5929\u680f\u5217\u51fa\u5b58\u50a8\u7684\u5361\u724c\u3002");
        // lobby and staging hotbar
        zh.put("expedition.lobby.identity", "\u51c6\u5907\u6218\u5f79");
        zh.put("expedition.lobby.identity_lore", "\u53f3\u952e\u4f7f\u7528\u4ed3\u5e93\u4e2d\u9009\u5b9a\u7684\u8eab\u4efd\u5361\u51c6\u5907\u6218\u5f79\u3002");
        zh.put("expedition.lobby.warehouse", "\u5361\u724c / \u4ed3\u5e93");
        zh.put("expedition.lobby.warehouse_lore", "\u53f3\u952e\u6253\u5f00\u4ed3\u5e93\u5e76\u9009\u62e9\u8eab\u4efd\u5361\u3002");
        zh.put("expedition.log.item", "\u8fdc\u5f81\u8bb0\u5f55\uff08%d\uff09");
        zh.put("expedition.log.item_lore", "\u53f3\u952e\u5728\u804a\u5929\u680f\u663e\u793a\u6218\u5f79\u8bb0\u5f55\u3002");
        zh.put("expedition.log.empty", "\u6682\u65e0\u8fdc\u5f81\u8bb0\u5f55\u3002");
        zh.put("expedition.staging.identity", "\u8eab\u4efd\uff1a%s");
        zh.put("expedition.staging.identity_lore", "\u5b8c\u6210\u4efb\u52a1\uff1a%d\n\u53f3\u952e\u663e\u793a\u6218\u5f79\u72b6\u6001\u3002");
        zh.put("expedition.staging.mission", "\u9009\u62e9\u4efb\u52a1");
        zh.put("expedition.staging.mission_lore", "\u5f53\u524d\u4efb\u52a1\uff1a%s\n\u53f3\u952e\u9009\u62e9\u4efb\u52a1\u3002");
        zh.put("expedition.staging.mission_selected", "\u5df2\u9009\u62e9\u4efb\u52a1\uff1a%s\u3002");
        zh.put("expedition.staging.shop", "\u8fdc\u5f81\u5546\u5e97\uff08%d \u91d1\u5e01\uff09");
        zh.put("expedition.staging.shop_lore", "\u53f3\u952e\u4e3a\u8be5\u8eab\u4efd\u8d2d\u4e70\u5361\u724c\u3002");
        zh.put("expedition.staging.backpack", "\u8eab\u4efd\u80cc\u5305");
        zh.put("expedition.staging.backpack_lore", "\u53f3\u952e\u67e5\u770b\u8be5\u8eab\u4efd\u5b58\u50a8\u7684\u4f19\u4f34\u5361\u548c\u6218\u672f\u5361\u3002");
        zh.put("expedition.staging.start", "\u5f00\u59cb\u4efb\u52a1");
        zh.put("expedition.staging.start_lore", "\u53f3\u952e\u5f00\u59cb\uff1a%s");
        zh.put("expedition.staging.progress_active", "\u6218\u5f79\u8fdb\u5ea6 - \u590d\u6d3b %d/%d");
        zh.put("expedition.staging.progress_ready", "\u53ef\u4ee5\u80dc\u5229 - \u590d\u6d3b %d/%d");
        // The same twelve arguments in the same order as English.
        zh.put("expedition.staging.progress_lore", "\u4efb\u52a1\uff1a%s\n\u91d1\u5e01\uff1a%d/%d\n\u5b8c\u6210\u4efb\u52a1\uff1a%d/%d\n\u5173\u952e\u9053\u5177\uff1a%d/%d\n\u9996\u9886\uff1a%d/%d\n\u4efb\u52a1\u79cd\u7c7b\uff1a%d/%d\n%s\n\u53f3\u952e\u7ed3\u675f\u6218\u5f79\u3002");
        zh.put("expedition.staging.end_confirm", "\u786e\u8ba4\u7ed3\u675f\u6218\u5f79");
        zh.put("expedition.staging.end_confirm_lore", "\u518d\u6b21\u53f3\u952e\u7ed3\u675f\u6218\u5f79\u3002");
        zh.put("expedition.staging.end_warning_retire", "5 \u79d2\u5185\u518d\u6b21\u53f3\u952e\u5373\u53ef\u64a4\u9000\u3002\u6218\u5f79\u5c06\u7ed3\u675f\uff0c\u8eab\u4efd\u5b58\u50a8\u5c06\u88ab\u6e05\u7a7a\u3002");
        zh.put("expedition.staging.end_warning_victory", "5 \u79d2\u5185\u518d\u6b21\u53f3\u952e\u5373\u53ef\u4ee5\u80dc\u5229\u7ed3\u675f\u6218\u5f79\u3002\u8eab\u4efd\u5b58\u50a8\u5c06\u88ab\u6e05\u7a7a\u3002");
        zh.put("expedition.staging.summary", "\u6218\u5f79\u6982\u8981");
        // The same fifteen arguments as English.
        zh.put("expedition.staging.summary_lore", "\u8eab\u4efd\uff1a%s\n\u4efb\u52a1\uff1a%s\n\u91d1\u5e01\uff1a%d/%d\n\u5b8c\u6210\u4efb\u52a1\uff1a%d/%d\n\u590d\u6d3b\uff1a%d/%d\n\u5173\u952e\u9053\u5177\uff1a%d/%d\n\u9996\u9886\uff1a%d/%d\n\u4efb\u52a1\u79cd\u7c7b\uff1a%d/%d\n%s\n\u53f3\u952e\u5728\u804a\u5929\u680f\u663e\u793a\u72b6\u6001\u3002");
        // The same eleven arguments as English.
        zh.put("expedition.staging.status", "\u8eab\u4efd %s | \u4efb\u52a1 %s | \u91d1\u5e01 %d/%d | \u5b8c\u6210\u4efb\u52a1 %d/%d | \u590d\u6d3b %d/%d | \u4efb\u52a1\u79cd\u7c7b %d/%d | %s");
        zh.put("expedition.staging.victory.ready", "\u5df2\u8fbe\u6210\u80dc\u5229\u6761\u4ef6\u3002");
        zh.put("expedition.staging.victory.continue", "\u5c1a\u672a\u8fbe\u6210\u80dc\u5229\u6761\u4ef6\u3002");
        // mission selector, shop, backpack
        zh.put("expedition.mission_selector.title", "\u9009\u62e9\u4efb\u52a1");
        zh.put("expedition.mission.state.locked", "\u672a\u89e3\u9501");
        zh.put("expedition.mission.state.selected", "\u5df2\u9009\u62e9");
        zh.put("expedition.mission.state.completed", "\u5df2\u5b8c\u6210");
        zh.put("expedition.mission.state.available", "\u53ef\u9009");
        zh.put("expedition.mission.none", "\u65e0");
        // The same six arguments as English.
        zh.put("expedition.mission.entry_lore", "%s\n\u72b6\u6001\uff1a%s\n\u76ee\u6807\u6570\uff1a%d\n\u5956\u52b1\uff1a%d \u91d1\u5e01\n\u63a8\u8350\u8eab\u4efd\uff1a%s\n\u524d\u7f6e\u4efb\u52a1\uff1a%s");
        zh.put("expedition.mission.locked", "\u8be5\u4efb\u52a1\u5c1a\u672a\u89e3\u9501\uff0c\u8bf7\u5148\u5b8c\u6210\u524d\u7f6e\u4efb\u52a1\u3002");
        zh.put("expedition.mission.completed_once", "\u8be5\u4efb\u52a1\u53ea\u80fd\u5b8c\u6210\u4e00\u6b21\u3002");
        zh.put("expedition.mission.unavailable", "\u6240\u9009\u4efb\u52a1\u4e0d\u53ef\u7528\uff0c\u8bf7\u9009\u62e9\u5176\u4ed6\u4efb\u52a1\u3002");
        zh.put("expedition.shop.title", "\u8fdc\u5f81\u5546\u5e97 - %d \u91d1\u5e01");
        zh.put("expedition.shop.offer_lore", "\u4ef7\u683c\uff1a%d \u91d1\u5e01\n\u70b9\u51fb\u4e3a\u8be5\u8eab\u4efd\u8d2d\u4e70\u3002");
        zh.put("expedition.shop.owned_lore", "\u5df2\u62e5\u6709\n\u4ef7\u683c\uff1a%d \u91d1\u5e01");
        zh.put("expedition.shop.already_owned", "\u8be5\u8eab\u4efd\u5df2\u62e5\u6709\u8fd9\u5f20\u5361\u3002");
        zh.put("expedition.shop.insufficient", "\u91d1\u5e01\u4e0d\u8db3\u3002");
        // %2$d is read before %1$s, so the price appears ahead of the name here, while callers
        // keep passing (name, price) as the English value expects.
        zh.put("expedition.shop.purchased", "\u5df2\u82b1\u8d39 %2$d \u91d1\u5e01\u8d2d\u4e70%1$s\u3002");
        zh.put("expedition.backpack.title", "\u8eab\u4efd\u80cc\u5305\uff08%d \u5f20\uff09");
        zh.put("expedition.backpack.card_lore", "\u7c7b\u578b\uff1a%s\n\u4fdd\u5b58\u5728\u8be5\u8eab\u4efd\u4e0b\uff0c\u6bcf\u6b21\u4efb\u52a1\u90fd\u4f1a\u5e26\u4e0a\u3002");
        zh.put("expedition.backpack.type.partner", "\u4f19\u4f34");
        zh.put("expedition.backpack.type.trick", "\u6218\u672f");
        // settings mode switch
        zh.put("settings.hotbar.mode", "\u6a21\u5f0f\uff1a%s");
        zh.put("settings.hotbar.mode_lore", "\u53f3\u952e\u5207\u6362\u5230%s\u3002");
        zh.put("settings.mode_busy", "\u8bf7\u5148\u7ed3\u675f\u6216\u53d6\u6d88\u5f53\u524d\u7684\u5192\u9669\u3001\u5bf9\u51b3\u3001\u8fdc\u5f81\u6216\u5b88\u57ce\uff0c\u518d\u5207\u6362\u6a21\u5f0f\u3002");
        zh.put("settings.mode_changed", "\u6a21\u5f0f\u5df2\u5207\u6362\u4e3a\uff1a%s\u3002");
        zh.put("settings.unavailable_run", "\u8bf7\u5148\u7ed3\u675f\u5f53\u524d\u5192\u9669\u6216\u6218\u6597\uff0c\u518d\u6253\u5f00\u8bbe\u7f6e\u3002");
        // game mode names
        zh.put("mode.adventure", "\u5192\u9669");
        zh.put("mode.competitive", "\u7ade\u6280");
        zh.put("mode.expedition", "\u8fdc\u5f81");
        zh.put("mode.siege", "\u5b88\u57ce");
        // PvP hotbar items
        zh.put("pvp.item.warehouse", "\u5361\u724c / \u4ed3\u5e93");
        zh.put("pvp.item.warehouse_lore", "\u53f3\u952e\u6253\u5f00\u5361\u724c\u4ed3\u5e93\u3002");
        zh.put("pvp.item.invite", "\u53d1\u9001\u5bf9\u51b3\u9080\u8bf7");
        zh.put("pvp.item.invite_lore", "\u5bf9\u624b\uff1a%s\n\u53f3\u952e\u9080\u8bf7\u8be5\u73a9\u5bb6\u5bf9\u51b3\u3002");
        zh.put("pvp.item.deck", "PvP \u724c\u7ec4");
        zh.put("pvp.item.deck_lore", "\u53f3\u952e\u7f16\u8f91 PvP \u724c\u7ec4\u5e76\u9009\u62e9\u51fa\u6218\u724c\u7ec4\u3002");
        zh.put("pvp.item.opponent", "\u5bf9\u624b\uff1a%s");
        zh.put("pvp.item.opponent_lore", "\u53f3\u952e\u9009\u62e9\u4e0b\u4e00\u4f4d\u53ef\u5bf9\u51b3\u7684\u73a9\u5bb6\u3002");
        zh.put("pvp.item.records", "\u5bf9\u6218\u8bb0\u5f55");
        zh.put("pvp.item.records_lore", "\u5df2\u8bb0\u5f55\u5bf9\u5c40\uff1a%d\n\u53f3\u952e\u663e\u793a\u6700\u591a\u4e94\u6761\u8bb0\u5f55\u3002");
        zh.put("pvp.item.codex", "\u751f\u7269\u56fe\u9274");
        zh.put("pvp.item.codex_lore", "\u53f3\u952e\u6253\u5f00\u751f\u7269\u56fe\u9274\u3002");
        zh.put("pvp.item.status", "\u5bf9\u51b3\u72b6\u6001");
        zh.put("pvp.item.status_lore", "\u53f3\u952e\u67e5\u770b\u5bf9\u51b3\u72b6\u6001\u3002");
        zh.put("pvp.item.cancel", "\u53d6\u6d88\u5bf9\u51b3");
        zh.put("pvp.item.cancel_lore", "\u53f3\u952e\u64a4\u56de\u6216\u62d2\u7edd\u5f85\u5904\u7406\u7684\u9080\u8bf7\uff0c\n\u6216\u53d6\u6d88\u5c1a\u672a\u5f00\u59cb\u7684\u5bf9\u51b3\u3002");
        zh.put("pvp.item.waiting", "\u7b49\u5f85\u5bf9\u624b");
        zh.put("pvp.item.waiting_lore", "\u4f60\u5df2\u51c6\u5907\u3002\u5bf9\u624b\u51c6\u5907\u540e\u5bf9\u51b3\u5f00\u59cb\u3002\n\u53f3\u952e\u67e5\u770b\u5bf9\u51b3\u72b6\u6001\u3002");
        zh.put("pvp.item.ready", "\u51c6\u5907");
        zh.put("pvp.item.ready_lore", "\u53f3\u952e\u786e\u8ba4\u4f7f\u7528\u5f53\u524d\u51fa\u6218\u724c\u7ec4\u51c6\u5907\u3002");
        zh.put("pvp.no_opponent", "\u672a\u9009\u62e9");
        // PvP duels
        zh.put("pvp.opponent.none_available", "\u5f53\u524d\u6ca1\u6709\u53ef\u4ee5\u5bf9\u51b3\u7684\u5176\u4ed6\u73a9\u5bb6\u3002");
        zh.put("pvp.opponent.selected", "\u5df2\u9009\u62e9\u5bf9\u624b\uff1a%s\u3002");
        zh.put("pvp.invite.select_first", "\u8bf7\u5148\u9009\u62e9\u5bf9\u624b\u3002");
        zh.put("pvp.invite.offline", "\u6240\u9009\u5bf9\u624b\u5df2\u79bb\u7ebf\u3002");
        zh.put("pvp.invite.pending_self", "\u4f60\u5df2\u6709\u4e00\u4e2a\u5f85\u5904\u7406\u7684\u5bf9\u51b3\u9080\u8bf7\u3002");
        zh.put("pvp.invite.pending_target", "%s \u5df2\u6709\u4e00\u4e2a\u5f85\u5904\u7406\u7684\u5bf9\u51b3\u9080\u8bf7\u3002");
        zh.put("pvp.invite.sent", "\u9080\u8bf7\u5df2\u53d1\u9001\u3002");
        // Unlike the English value, this one has no trailing space.
        zh.put("pvp.invite.message", "%s \u9080\u8bf7\u4f60\u8fdb\u884c\u5bf9\u51b3\u3002");
        zh.put("pvp.invite.accept", "[\u63a5\u53d7]");
        zh.put("pvp.invite.accept_hover", "\u70b9\u51fb\u63a5\u53d7\u5bf9\u51b3\u3002");
        zh.put("pvp.invite.reject", "[\u62d2\u7edd]");
        zh.put("pvp.invite.reject_hover", "\u70b9\u51fb\u62d2\u7edd\u5bf9\u51b3\u3002");
        zh.put("pvp.invite.rejected", "\u5df2\u62d2\u7edd\u5bf9\u51b3\u9080\u8bf7\u3002");
        zh.put("pvp.invite.rejected_sender", "%s \u62d2\u7edd\u4e86\u4f60\u7684\u5bf9\u51b3\u9080\u8bf7\u3002");
        zh.put("pvp.invite.cancelled_other", "%s \u53d6\u6d88\u4e86\u5bf9\u51b3\u3002");
        zh.put("pvp.invite.expired_sender", "\u4f60\u53d1\u51fa\u7684\u5bf9\u51b3\u9080\u8bf7\u5df2\u8fc7\u671f\u3002");
        zh.put("pvp.invite.expired_target", "\u6536\u5230\u7684\u5bf9\u51b3\u9080\u8bf7\u5df2\u8fc7\u671f\u3002");
        zh.put("pvp.records.none", "\u8fd8\u6ca1\u6709 PvP \u5bf9\u5c40\u8bb0\u5f55\u3002");
        zh.put("pvp.records.header", "PvP \u5bf9\u5c40\u8bb0\u5f55\uff1a");
        zh.put("pvp.records.entry", "- %s");
        zh.put("pvp.ready.accepted_sender", "%s \u63a5\u53d7\u4e86\u4f60\u7684\u5bf9\u51b3\u3002\u8bf7\u51c6\u5907\u3002");
        zh.put("pvp.ready.accepted_target", "\u5df2\u63a5\u53d7\u5bf9\u51b3\u3002\u8bf7\u51c6\u5907\u3002");
        zh.put("pvp.ready.accepted_result", "\u5df2\u63a5\u53d7\u5bf9\u51b3\u3002");
        zh.put("pvp.ready.label", "\u51c6\u5907");
        zh.put("pvp.ready.hover", "\u70b9\u51fb\u786e\u8ba4\u51c6\u5907\u3002");
        zh.put("pvp.ready.cancel_action", "\u4e5f\u53ef\u4ee5\u5728\u5bf9\u51b3\u5f00\u59cb\u524d\u53d6\u6d88\u3002");
        zh.put("pvp.ready.cancel_label", "\u53d6\u6d88");
        zh.put("pvp.ready.cancel_hover", "\u70b9\u51fb\u53d6\u6d88\u8fd9\u573a\u5bf9\u51b3\u3002");
        zh.put("pvp.ready.confirmed", "\u4f60\u5df2\u51c6\u5907\u3002");
        zh.put("pvp.ready.opponent_ready", "%s \u5df2\u51c6\u5907\u3002");
        zh.put("pvp.ready.started", "\u53cc\u65b9\u90fd\u5df2\u51c6\u5907\uff0c\u5bf9\u51b3\u5f00\u59cb\u3002");
        zh.put("pvp.surrendered", "\u4f60\u5df2\u6295\u964d\u3002");
        zh.put("pvp.draw.offered", "%s \u63d0\u51fa\u548c\u5c40\u3002");
        zh.put("pvp.draw.accept_label", "\u63a5\u53d7");
        zh.put("pvp.draw.accept_hover", "\u70b9\u51fb\u63a5\u53d7\u548c\u5c40\u3002");
        zh.put("pvp.draw.reject_action", "\u4e5f\u53ef\u4ee5\u62d2\u7edd\u548c\u5c40\u63d0\u8bae\u3002");
        zh.put("pvp.draw.reject_label", "\u62d2\u7edd");
        zh.put("pvp.draw.reject_hover", "\u70b9\u51fb\u62d2\u7edd\u548c\u5c40\u3002");
        zh.put("pvp.draw.sent", "\u548c\u5c40\u63d0\u8bae\u5df2\u53d1\u9001\u3002");
        zh.put("pvp.draw.accepted", "\u5df2\u63a5\u53d7\u548c\u5c40\u3002");
        zh.put("pvp.draw.rejected", "%s \u62d2\u7edd\u4e86\u4f60\u7684\u548c\u5c40\u63d0\u8bae\u3002");
        zh.put("pvp.draw.rejected_result", "\u5df2\u62d2\u7edd\u548c\u5c40\u63d0\u8bae\u3002");
        zh.put("pvp.cancel.ready", "\u5bf9\u51b3\u5df2\u53d6\u6d88\u3002");
        zh.put("pvp.cancel.use_surrender", "\u5bf9\u51b3\u5df2\u7ecf\u5f00\u59cb\uff0c\u8bf7\u6539\u7528\u6295\u964d\u3002");
        zh.put("pvp.cancel.none", "\u6ca1\u6709\u53ef\u53d6\u6d88\u7684\u5bf9\u51b3\u9080\u8bf7\u3002");
        zh.put("pvp.cancel.pending", "\u5bf9\u51b3\u9080\u8bf7\u5df2\u53d6\u6d88\u3002");
        zh.put("pvp.status.none", "\u6ca1\u6709\u8fdb\u884c\u4e2d\u7684 PvP \u5bf9\u51b3\u3002");
        zh.put("pvp.status.pending", "PvP \u9080\u8bf7\u5f85\u5904\u7406\u3002\u4f7f\u7528\u53d6\u6d88\u53ef\u64a4\u56de\u6216\u62d2\u7edd\u3002");
        // The same nine arguments as English.
        zh.put("pvp.status.summary", "\u5bf9\u51b3\uff1a%s | \u5bf9\u624b\uff1a%s | \u56de\u5408 %d | \u884c\u52a8\u65b9\uff1a%s | \u538b\u529b %d | \u6750\u6599 %d/%d | \u732e\u796d\u6570 %d | \u624b\u724c %d");
        zh.put("pvp.status.preparing", "\u51c6\u5907\u4e2d");
        zh.put("pvp.status.in_battle", "\u6218\u6597\u4e2d");
        zh.put("pvp.status.completed", "\u5df2\u5b8c\u6210");
        zh.put("pvp.status.abandoned", "\u5df2\u653e\u5f03");
        zh.put("pvp.status.expired", "\u5df2\u8fc7\u671f");
        zh.put("pvp.status.aborted", "\u5df2\u4e2d\u6b62");
        zh.put("pvp.disconnect.timeout_win", "\u5bf9\u624b\u672a\u80fd\u53ca\u65f6\u91cd\u8fde\uff0c\u4f60\u83b7\u80dc\u4e86\u3002");
        zh.put("pvp.disconnect.reconnected", "\u5df2\u91cd\u65b0\u8fde\u63a5\u5230 PvP \u5bf9\u51b3\u3002");
        // One %d.
        zh.put("pvp.disconnect.notice", "\u5bf9\u624b\u5df2\u65ad\u5f00\u8fde\u63a5\u3002\u82e5 %d \u79d2\u5185\u672a\u8fd4\u56de\u5219\u5224\u8d1f\u3002");
        zh.put("pvp.outcome.victory", "\u80dc\u5229");
        zh.put("pvp.outcome.defeat", "\u5931\u8d25");
        zh.put("pvp.outcome.draw", "\u548c\u5c40");
        zh.put("pvp.outcome.cancelled", "\u5df2\u53d6\u6d88");
        zh.put("pvp.outcome.expired", "\u5df2\u8fc7\u671f");
        zh.put("pvp.outcome.ended", "\u5df2\u7ed3\u675f");
        zh.put("pvp.outcome.summary", "PvP \u5bf9\u51b3\u7ed3\u675f\uff1a%s\u3002\u6700\u7ec8\u538b\u529b\uff1a%d\u3002");
        zh.put("pvp.outcome.prebattle", "PvP \u5bf9\u51b3\u5728\u5f00\u6218\u524d\u7ed3\u675f\uff1a%s\u3002\u538b\u529b\uff1a%d\u3002");
        // PvP deck screens
        zh.put("pvp.deck.select_title", "PvP \u724c\u7ec4");
        zh.put("pvp.deck.title", "\u7f16\u8f91\u724c\u7ec4\uff1a%s");
        zh.put("pvp.deck.validation.ok", "\u724c\u7ec4\u6709\u6548\u3002");
        // Same indexes as English, so callers pass (current, required).
        zh.put("pvp.deck.validation.main", "\u4e3b\u724c\u7ec4\u9700\u8981 %2$d \u5f20\u5361\uff08\u5f53\u524d %1$d \u5f20\uff09\u3002");
        zh.put("pvp.deck.validation.side", "\u5907\u7528\u724c\u7ec4\u9700\u8981 %2$d \u5f20\u5361\uff08\u5f53\u524d %1$d \u5f20\uff09\u3002");
        zh.put("pvp.deck.validation.copies", "%s \u6570\u91cf\u8d85\u51fa\u4e0a\u9650\uff08\u6700\u591a %d \u5f20\uff09\u3002");
        zh.put("pvp.deck.validation.unknown", "\u672a\u77e5\u5361\u724c\uff1a%s");
        zh.put("pvp.deck.validation.blocked", "%s \u4e0d\u80fd\u7528\u4e8e PvP\u3002");
        zh.put("pvp.deck.validation.main_card", "%s \u4e0d\u80fd\u653e\u5165\u4e3b\u724c\u7ec4\u3002");
        zh.put("pvp.deck.validation.side_card", "%s \u4e0d\u80fd\u653e\u5165\u5907\u7528\u724c\u7ec4\u3002");
        zh.put("pvp.deck.validation.invalid", "\u724c\u7ec4\u65e0\u6548\u3002");
        zh.put("pvp.deck.active", "\u51fa\u6218\u724c\u7ec4");
        zh.put("pvp.deck.inactive", "\u672a\u51fa\u6218");
        zh.put("pvp.deck.profile_lore", "%s\n\u4e3b\u724c\u7ec4\uff1a%d/%d\n\u5907\u7528\u724c\u7ec4\uff1a%d/%d\n%s\n\u5de6\u952e\u7f16\u8f91\uff0c\u53f3\u952e\u8bbe\u4e3a\u51fa\u6218\u724c\u7ec4\u3002");
        zh.put("pvp.deck.new", "\u65b0\u5efa\u724c\u7ec4");
        zh.put("pvp.deck.new_lore", "\u521b\u5efa\u4e00\u4e2a\u7a7a\u724c\u7ec4\u5e76\u6253\u5f00\u7f16\u8f91\u5668\u3002");
        zh.put("pvp.deck.selection_status", "\u724c\u7ec4 %d/%d");
        // Reads only %3$s, like English, and the 12 and the 8 are fixed ASCII digits here too.
        zh.put("pvp.deck.selection_status_lore", "\u4e3b\u724c\u7ec4\uff1a12 \u5f20\u53ef\u4e0a\u573a\u7684\u5361\uff0c\u4f8b\u5982%3$s\u3002\n\u5907\u7528\u724c\u7ec4\uff1a8 \u5f20\u9e21\u6216\u9053\u5177\u5361\u3002\n\u5de6\u952e\u724c\u7ec4\u8fdb\u884c\u7f16\u8f91\uff0c\u53f3\u952e\u8bbe\u4e3a\u51fa\u6218\u724c\u7ec4\u3002");
        zh.put("pvp.deck.close", "\u5173\u95ed");
        zh.put("pvp.deck.close_lore", "\u5173\u95ed\u6b64\u83dc\u5355\u3002");
        zh.put("pvp.deck.active_set", "\u51fa\u6218 PvP \u724c\u7ec4\uff1a%s\u3002");
        zh.put("pvp.deck.too_many", "\u724c\u7ec4\u6570\u91cf\u5df2\u8fbe\u4e0a\u9650\u3002");
        zh.put("pvp.deck.main", "\u4e3b\u724c\u7ec4 %d/%d");
        zh.put("pvp.deck.side", "\u5907\u7528\u724c\u7ec4 %d/%d");
        zh.put("pvp.deck.tab_lore", "\u70b9\u51fb\u5728\u4e3b\u724c\u7ec4\u548c\u5907\u7528\u724c\u7ec4\u4e4b\u95f4\u5207\u6362\u3002");
        zh.put("pvp.deck.back", "\u8fd4\u56de");
        zh.put("pvp.deck.back_lore", "\u8fd4\u56de\u724c\u7ec4\u9009\u62e9\u3002\n\u672a\u4fdd\u5b58\u7684\u4fee\u6539\u4f1a\u4e22\u5931\u3002");
        zh.put("pvp.deck.previous", "\u4e0a\u4e00\u9875");
        zh.put("pvp.deck.next", "\u4e0b\u4e00\u9875");
        // Reads only %3$d.
        zh.put("pvp.deck.page", "\u5361\u6c60\uff1a%3$d \u5f20\u5361");
        zh.put("pvp.deck.page_lore", "\u9875\u7801\uff1a%d / %d");
        zh.put("pvp.deck.save", "\u4fdd\u5b58\u724c\u7ec4");
        zh.put("pvp.deck.save_lore", "\u68c0\u67e5\u5e76\u4fdd\u5b58\u8fd9\u4e2a\u724c\u7ec4\u3002");
        zh.put("pvp.deck.clear", "\u6e05\u7a7a\u724c\u7ec4");
        zh.put("pvp.deck.clear_lore", "\u79fb\u9664%s\u4e2d\u7684\u6240\u6709\u5361\u724c\u3002\n\u4fdd\u5b58\u540e\u624d\u4f1a\u751f\u6548\u3002");
        zh.put("pvp.deck.summary", "\u724c\u7ec4\uff1a%s");
        // Reads arguments 2 to 6, like English.
        zh.put("pvp.deck.summary_lore", "\u4e3b\u724c\u7ec4\uff1a%2$d/%3$d\n\u5907\u7528\u724c\u7ec4\uff1a%4$d/%5$d\n%6$s");
        zh.put("pvp.deck.activate", "\u4fdd\u5b58\u5e76\u8bbe\u4e3a\u51fa\u6218");
        zh.put("pvp.deck.activate_lore", "\u4fdd\u5b58\u8fd9\u4e2a\u724c\u7ec4\u5e76\u5728 PvP \u5bf9\u51b3\u4e2d\u4f7f\u7528\u3002");
        // %s, two %d, then %s, in the English order.
        zh.put("pvp.deck.card_lore", "\u7a00\u6709\u5ea6\uff1a%s\n\u4e24\u4e2a\u724c\u7ec4\u4e2d\u7684\u6570\u91cf\uff1a%d/%d\n\u5de6\u952e\uff1a\u52a0\u5165%s\n\u53f3\u952e\uff1a\u79fb\u9664\u4e00\u5f20");
        zh.put("pvp.deck.deck_card_lore", "%s\uff0c\u7b2c %d \u5f20\n\u4e24\u4e2a\u724c\u7ec4\u4e2d\u7684\u6570\u91cf\uff1a%d/%d\n\u53f3\u952e\u79fb\u9664\u3002");
        zh.put("pvp.deck.save_failed", "\u65e0\u6cd5\u4fdd\u5b58\u724c\u7ec4\u3002");
        zh.put("pvp.deck.saved", "\u5df2\u4fdd\u5b58\u724c\u7ec4\uff1a%s\u3002");
        zh.put("pvp.deck.deck_full", "\u8fd9\u4e2a\u724c\u7ec4\u5df2\u6ee1\uff08%d \u5f20\uff09\u3002");
        zh.put("pvp.deck.copy_limit", "\u5df2\u8fbe\u5230\u6570\u91cf\u4e0a\u9650\uff08%d \u5f20\uff09\u3002");
        zh.put("pvp.deck.cleared", "\u724c\u7ec4\u5df2\u6e05\u7a7a\u3002\u4fdd\u5b58\u540e\u624d\u4f1a\u751f\u6548\u3002");
        // PvP arena
        zh.put("pvp.arena.ready", "PvP \u6218\u6597\u7a7a\u95f4\u5df2\u5c31\u7eea\u3002\u6253\u5f00\u6728\u6876\u62bd\u724c\uff0c\u628a\u5361\u724c\u653e\u5230\u5df1\u65b9\u724c\u9053\uff0c\u7136\u540e\u6572\u949f\u7ed3\u675f\u56de\u5408\u3002");
        zh.put("pvp.arena.own_side", "\u751f\u7269\u5361\u53ea\u80fd\u653e\u5230\u5df1\u65b9\u4e00\u4fa7\u3002");
        zh.put("pvp.arena.own_controls", "\u90a3\u662f\u5bf9\u624b\u7684\u64cd\u4f5c\u533a\u3002");
        zh.put("pvp.arena.own_sacrifice", "\u53ea\u80fd\u732e\u796d\u5df1\u65b9\u5355\u4f4d\u3002");
        zh.put("pvp.arena.draw_tool", "\u63d0\u51fa\u548c\u5c40");
        zh.put("pvp.arena.surrender_tool", "\u6295\u964d");
        zh.put("pvp.arena.sacrifice_tool", "\u732e\u796d\u65a7");
        // %d, %s, then the A and B pressures. The letters stay in ASCII.
        zh.put("pvp.arena.bossbar", "\u56de\u5408 %d | \u884c\u52a8\u65b9\uff1a%s | \u538b\u529b A %d : B %d");
        zh.put("pvp.arena.resolving", "\u7ed3\u7b97\u4e2d");
        zh.put("pvp.arena.your_action", "\u4f60\u7684\u56de\u5408");
        zh.put("pvp.arena.observing", "\u5bf9\u624b\u56de\u5408");
        // Starts with " | " like English, so it can close pvp.arena.hud the same way.
        zh.put("pvp.arena.draw_required", " | \u9700\u8981\u62bd\u724c");
        // The same six arguments, and the same trailing %s with no space before it.
        zh.put("pvp.arena.hud", "\u56de\u5408 %d | %s | \u6750\u6599 %d/%d | \u732e\u796d\u6570 %d%s");
        // siege hub hotbar
        zh.put("siege.hub.start", "\u5f00\u59cb\u5b88\u57ce");
        zh.put("siege.hub.start_lore", "\u53f3\u952e\u5728\u9644\u8fd1\u7684\u573a\u5730\u5f00\u59cb\u5355\u4eba\u5b88\u57ce\u3002");
        zh.put("siege.hub.invite", "\u9080\u8bf7\u961f\u53cb");
        zh.put("siege.hub.invite_lore", "\u53f3\u952e\u9080\u8bf7\u6240\u9009\u73a9\u5bb6\u4e00\u8d77\u5b88\u57ce\u3002");
        zh.put("siege.hub.opponent", "\u961f\u53cb\uff1a%s");
        zh.put("siege.hub.opponent_lore", "\u53f3\u952e\u9009\u62e9\u4e0b\u4e00\u4f4d\u5904\u4e8e\u5b88\u57ce\u6a21\u5f0f\u7684\u73a9\u5bb6\u3002");
        zh.put("siege.hub.no_opponent", "\u672a\u9009\u62e9");
        zh.put("siege.hub.deck", "\u5b88\u57ce\u724c\u7ec4");
        zh.put("siege.hub.deck_lore", "\u53f3\u952e\u9884\u89c8\u5b88\u57ce\u5361\u724c\u3002");
        zh.put("siege.hub.warehouse", "\u5361\u724c / \u4ed3\u5e93");
        zh.put("siege.hub.warehouse_lore", "\u53f3\u952e\u6253\u5f00\u5361\u724c\u4ed3\u5e93\u3002");
        zh.put("siege.hub.results", "\u4e0a\u6b21\u7ed3\u679c");
        zh.put("siege.hub.results_lore", "\u53f3\u952e\u67e5\u770b\u4e0a\u4e00\u6b21\u5b88\u57ce\u7ed3\u679c\u3002");
        zh.put("siege.hub.guide", "Infinite Card \u767e\u79d1\u5168\u4e66");
        zh.put("siege.hub.guide_lore", "\u53f3\u952e\u6253\u5f00\u6e38\u620f\u5185\u767e\u79d1\u3002");
        zh.put("siege.hub.mode", "\u5207\u6362\u6a21\u5f0f");
        zh.put("siege.hub.mode_lore", "\u53f3\u952e\u8fd4\u56de\u5192\u9669\u6a21\u5f0f\u3002");
        // %s with a space on each side, inside escaped text.
        zh.put("siege.hub.accept", "\u52a0\u5165 %s \u7684\u5b88\u57ce");
        zh.put("siege.hub.accept_lore", "\u53f3\u952e\u63a5\u53d7\u9080\u8bf7\u5e76\u5f00\u59cb\u5b88\u57ce\u3002");
        zh.put("siege.hub.cancel", "\u53d6\u6d88\u9080\u8bf7");
        zh.put("siege.hub.cancel_lore", "\u53f3\u952e\u64a4\u56de\u4f60\u7684\u5b88\u57ce\u9080\u8bf7\u3002");
        zh.put("siege.hub.party_idle", "\u6ca1\u6709\u9080\u8bf7");
        zh.put("siege.hub.party_idle_lore", "\u53d1\u51fa\u6216\u6536\u5230\u7684\u5b88\u57ce\u9080\u8bf7\u4f1a\u663e\u793a\u5728\u8fd9\u91cc\u3002");
        // siege messages
        zh.put("siege.message.revive_used", "\u6709\u73a9\u5bb6\u5012\u4e0b\u4e86\u3002\u5269\u4f59\u590d\u6d3b\u6b21\u6570\uff1a%d\u3002");
        zh.put("siege.message.interaction_locked", "\u8fd9\u91cc\u53ea\u80fd\u4f7f\u7528\u5b88\u57ce\u7269\u54c1\u3002");
        zh.put("siege.message.break_denied", "\u53ea\u80fd\u5728\u5efa\u9020\u9636\u6bb5\u62c6\u9664\u672c\u6b21\u5b88\u57ce\u4e2d\u5efa\u9020\u7684\u65b9\u5757\u3002");
        zh.put("siege.message.player_unavailable", "%s \u5f53\u524d\u65e0\u6cd5\u5f00\u59cb\u5b88\u57ce\u3002");
        zh.put("siege.message.no_site", "\u9644\u8fd1\u6ca1\u6709\u627e\u5230\u5e73\u5766\u7a7a\u65f7\u7684\u573a\u5730\uff0c\u8bf7\u6362\u4e2a\u5730\u65b9\u518d\u8bd5\u3002");
        zh.put("siege.message.started", "\u5b88\u57ce\u5f00\u59cb\u3002\u8bf7\u5728\u7b2c\u4e00\u6ce2\u6765\u88ad\u524d\u5efa\u597d\u9632\u5fa1\u3002");
        zh.put("siege.message.opponent_selected", "\u5df2\u9009\u62e9\u961f\u53cb\uff1a%s\u3002");
        zh.put("siege.message.no_opponent", "\u6ca1\u6709\u5176\u4ed6\u5904\u4e8e\u5b88\u57ce\u6a21\u5f0f\u7684\u53ef\u9009\u73a9\u5bb6\u3002");
        zh.put("siege.message.select_first", "\u8bf7\u5148\u9009\u62e9\u4e00\u4f4d\u5904\u4e8e\u5b88\u57ce\u6a21\u5f0f\u7684\u73a9\u5bb6\u3002");
        zh.put("siege.message.invite_busy", "\u4f60\u6216\u8be5\u73a9\u5bb6\u5df2\u5728\u5b88\u57ce\u6216\u9080\u8bf7\u4e2d\u3002");
        zh.put("siege.message.invite_sent", "\u5df2\u5411 %s \u53d1\u9001\u5b88\u57ce\u9080\u8bf7\u3002");
        zh.put("siege.message.invite_received", "%s \u9080\u8bf7\u4f60\u4e00\u8d77\u5b88\u57ce\u3002\u53f3\u952e\u5feb\u6377\u680f\u4e2d\u7684\u52a0\u5165\u7269\u54c1\u5373\u53ef\u63a5\u53d7\u3002");
        zh.put("siege.message.invite_expired", "\u5b88\u57ce\u9080\u8bf7\u5df2\u8fc7\u671f\u3002");
        zh.put("siege.message.invite_cancelled", "\u5b88\u57ce\u9080\u8bf7\u5df2\u53d6\u6d88\u3002");
        zh.put("siege.message.party_idle", "\u6ca1\u6709\u53ef\u63a5\u53d7\u6216\u53d6\u6d88\u7684\u5b88\u57ce\u9080\u8bf7\u3002");
        zh.put("siege.message.no_result", "\u8fd8\u6ca1\u6709\u5b88\u57ce\u7ed3\u679c\u3002");
        zh.put("siege.message.build_locked", "\u53ea\u80fd\u5728\u5efa\u9020\u9636\u6bb5\u5efa\u9020\u3002");
        zh.put("siege.message.no_build_stock", "\u8fd9\u79cd\u65b9\u5757\u5df2\u7528\u5b8c\u3002");
        zh.put("siege.message.invalid_build", "\u4e0d\u80fd\u5728\u90a3\u91cc\u5efa\u9020\u3002");
        zh.put("siege.message.card_cooldown", "\u8fd9\u5f20\u5361\u6b63\u5728\u51b7\u5374\u3002");
        zh.put("siege.message.invalid_deploy", "\u8be5\u4f4d\u7f6e\u8d85\u51fa\u5b88\u57ce\u533a\u57df\u6216\u88ab\u963b\u6321\u3002");
        zh.put("siege.message.no_command_points", "\u6307\u6325\u70b9\u4e0d\u8db3\uff08\u9700\u8981 %d\uff09\u3002");
        zh.put("siege.message.tactical_locked", "\u6218\u672f\u5361\u53ea\u80fd\u5728\u9632\u5b88\u6ce2\u6b21\u4e2d\u4f7f\u7528\u3002");
        zh.put("siege.message.no_uses", "\u8fd9\u5f20\u5361\u7684\u4f7f\u7528\u6b21\u6570\u5df2\u8017\u5c3d\u3002");
        zh.put("siege.message.no_defender", "\u4f60\u6ca1\u6709\u53ef\u79fb\u52a8\u7684\u5b88\u536b\u3002");
        zh.put("siege.message.post_moved", "\u5b88\u536b\u5c97\u4f4d\u5df2\u79fb\u52a8\u3002");
        zh.put("siege.message.pickaxe_hint", "\u5728\u5efa\u9020\u9636\u6bb5\u53f3\u952e\u81ea\u5df1\u653e\u7f6e\u7684\u65b9\u5757\u5373\u53ef\u62c6\u9664\u3002");
        zh.put("siege.message.ready_wait", "\u5df2\u51c6\u5907\uff0c\u7b49\u5f85\u5176\u4ed6\u73a9\u5bb6\u3002");
        zh.put("siege.message.abandon_confirm", "5 \u79d2\u5185\u518d\u6b21\u4f7f\u7528\u72b6\u6001\u7269\u54c1\u5373\u53ef\u653e\u5f03\u5b88\u57ce\u3002");
        zh.put("siege.message.returned_to_area", "\u4f60\u5df2\u88ab\u9001\u56de\u5b88\u57ce\u533a\u57df\u3002");
        zh.put("siege.message.wave_started", "\u7b2c %d \u6ce2\u6765\u88ad\uff01");
        zh.put("siege.message.boss_reinforcements", "\u52ab\u63a0\u517d\u961f\u957f\u53ec\u6765\u4e86\u63f4\u519b\uff01");
        // The 3 is fixed text. No argument is read.
        zh.put("siege.message.last_stand", "\u80cc\u6c34\u4e00\u6218\uff01\u6838\u5fc3\u6fd2\u5371\uff0c\u83b7\u5f97 3 \u6307\u6325\u70b9\u3002");
        zh.put("siege.message.wave_complete", "\u7b2c %d \u6ce2\u5df2\u51fb\u9000\u3002\u6838\u5fc3\u5df2\u4fee\u590d\uff0c\u65b9\u5757\u5df2\u8865\u5145\u3002");
        zh.put("siege.message.wave_supply", "\u8865\u7ed9\uff1a+%d \u6307\u6325\u70b9\u3002");
        zh.put("siege.message.defender_refund", "\u4e00\u540d\u5b88\u536b\u5012\u4e0b\uff0c\u8fd4\u8fd8 %d \u6307\u6325\u70b9\u3002");
        zh.put("siege.message.batch_reward", "\u51fb\u9000\u4e00\u6279\u654c\u4eba\uff1a+%d \u6307\u6325\u70b9\u3002");
        zh.put("siege.message.teammate_disconnect_timeout", "\u4e00\u540d\u961f\u53cb\u672a\u80fd\u53ca\u65f6\u91cd\u8fde\uff0c\u5df2\u79bb\u5f00\u5b88\u57ce\u3002");
        zh.put("siege.message.restore_failed", "\u65e0\u6cd5\u6062\u590d\u4f60\u7684\u5b88\u57ce\uff0c\u5b88\u57ce\u5df2\u7ed3\u675f\u3002");
        zh.put("siege.message.resumed", "\u5b88\u57ce\u5df2\u6062\u590d\u3002");
        zh.put("siege.message.preview_defender", "%s\uff1a%d \u6307\u6325\u70b9\uff0c\u751f\u547d %d\uff0c\u4f24\u5bb3 %d\u3002");
        zh.put("siege.message.preview_tactical", "%s\uff1a%d \u6307\u6325\u70b9\u7684\u6218\u672f\u5361\u3002");
        zh.put("siege.message.card_selected", "\u5df2\u9009\u62e9%s\u3002");
        // siege identity card
        zh.put("siege.identity.required", "%s \u9700\u8981\u4e00\u5f20\u5b88\u57ce\u8eab\u4efd\u5361\uff0c\u8bf7\u5728\u4ed3\u5e93\u4e2d\u9009\u62e9\u3002");
        zh.put("siege.identity.missing", "\u7f3a\u5c11\u8eab\u4efd\u5361");
        zh.put("siege.identity.active", "\u5b88\u57ce\u8fdb\u884c\u4e2d\uff0c\u8eab\u4efd\u5361\u65e0\u6cd5\u66f4\u6362\u3002");
        zh.put("siege.identity.invalid", "\u8fd9\u5f20\u5361\u4e0d\u80fd\u4f5c\u4e3a\u5b88\u57ce\u8eab\u4efd\u5361\u3002");
        zh.put("siege.identity.changed", "\u5b88\u57ce\u8eab\u4efd\u5361\u5df2\u8bbe\u4e3a\uff1a%s\u3002");
        zh.put("siege.identity.starter_granted", "\u5df2\u5c06\u4e00\u5f20\u50f5\u5c38\u5361\u653e\u5165\u4f60\u7684\u4ed3\u5e93\uff0c\u4f5c\u4e3a\u7b2c\u4e00\u5f20\u5b88\u57ce\u8eab\u4efd\u5361\u3002");
        // siege status
        zh.put("siege.enemy.ravager_captain", "\u52ab\u63a0\u517d\u961f\u957f");
        zh.put("siege.countdown.subtitle", "\u4e0b\u4e00\u6ce2\u5373\u5c06\u6765\u88ad");
        // Seven arguments over six lines, in the English order.
        zh.put("siege.status", "\u9636\u6bb5\uff1a%s\n\u5269\u4f59\u65f6\u95f4\uff1a%d \u79d2\n\u6838\u5fc3\uff1a%d/%d\n\u6307\u6325\u70b9\uff1a%d\n\u654c\u4eba\uff1a%d\n\u5269\u4f59\u590d\u6d3b\uff1a%d");
        zh.put("siege.actionbar", "\u7b2c %d \u6ce2 | \u6307\u6325\u70b9\uff1a%d | \u654c\u4eba\uff1a%d");
        zh.put("siege.bossbar.core", "\u6838\u5fc3\uff1a%d/%d");
        // The same positional indexes as English, so one argument list serves both.
        zh.put("siege.result.summary", "\u5b88\u57ce\u7ed3\u675f\uff1a%1$s\uff08%5$s\uff09\u3002\u5df2\u51fb\u9000\u6ce2\u6b21\uff1a%2$d\u3002\u6838\u5fc3\uff1a%3$d\u3002\u6307\u6325\u70b9\uff1a%4$d\u3002");
        // siege hotbar items
        zh.put("siege.item.post", "\u5b88\u536b\u5c97\u4f4d");
        zh.put("siege.item.post_lore", "\u53f3\u952e\u65b9\u5757\uff0c\u628a\u79bb\u4f60\u6700\u8fd1\u7684\u5b88\u536b\u7684\u5c97\u4f4d\u79fb\u5230\u90a3\u91cc\u3002");
        zh.put("siege.item.pickaxe", "\u62c6\u9664\u9550");
        zh.put("siege.item.pickaxe_lore", "\u53f3\u952e\u81ea\u5df1\u653e\u7f6e\u7684\u65b9\u5757\u5c06\u5176\u62c6\u9664\u3002\n\u672a\u53d7\u635f\u7684\u65b9\u5757\u4f1a\u8fd4\u8fd8\u5e93\u5b58\u3002");
        zh.put("siege.item.command_sword", "\u6307\u6325\u5251");
        zh.put("siege.item.command_sword_lore", "\u653b\u51fb\u654c\u4eba\u5373\u53ef\u6807\u8bb0\u5b83\u3002\n\u9ab7\u9ac5\u5b88\u536b\u4f1a\u96c6\u4e2d\u653b\u51fb\u88ab\u6807\u8bb0\u7684\u654c\u4eba\u3002");
        zh.put("siege.item.binder", "\u5b88\u57ce\u724c\u7ec4");
        zh.put("siege.item.binder_lore", "\u53f3\u952e\u6253\u5f00\u5b88\u57ce\u724c\u7ec4\u5e76\u9009\u62e9\u5361\u724c\u3002");
        zh.put("siege.item.ready", "\u51c6\u5907");
        zh.put("siege.item.ready_lore", "\u9632\u5fa1\u5e03\u7f6e\u5b8c\u6bd5\u540e\u53f3\u952e\u3002\n\u6240\u6709\u4eba\u51c6\u5907\u6216\u65f6\u95f4\u8017\u5c3d\u540e\u4e0b\u4e00\u6ce2\u5f00\u59cb\u3002");
        zh.put("siege.item.ready_done", "\u5df2\u51c6\u5907\uff01");
        zh.put("siege.item.ready_done_lore", "\u7b49\u5f85\u5176\u4ed6\u73a9\u5bb6\u3002");
        zh.put("siege.item.status", "\u5b88\u57ce\uff1a%s");
        zh.put("siege.item.status_lore", "\u8fde\u7eed\u53f3\u952e\u4e24\u6b21\u653e\u5f03\u5b88\u57ce\u3002");
        zh.put("siege.item.abandon_confirm", "\u786e\u8ba4\u653e\u5f03\u5b88\u57ce");
        zh.put("siege.item.abandon_confirm_lore", "\u518d\u6b21\u53f3\u952e\u653e\u5f03\u5b88\u57ce\u3002");
        // siege deck screen
        zh.put("siege.deck.title", "\u5b88\u57ce\u724c\u7ec4");
        zh.put("siege.deck.preview_lore", "\u4ec5\u4f9b\u9884\u89c8\uff0c\u5361\u724c\u5728\u5b88\u57ce\u4e2d\u4f7f\u7528\u3002");
        zh.put("siege.deck.selected", "\u5df2\u9009\u62e9");
        zh.put("siege.deck.select_lore", "\u70b9\u51fb\u9009\u62e9\u8fd9\u5f20\u5361\u3002");
        // siege cards
        zh.put("siege.card.defender_lore", "\u8d39\u7528\uff1a%d \u6307\u6325\u70b9\n\u751f\u547d\uff1a%d | \u4f24\u5bb3\uff1a%d\n\u53f3\u952e\u65b9\u5757\u90e8\u7f72\u3002");
        zh.put("siege.card.tactical_lore", "\u8d39\u7528\uff1a%d \u6307\u6325\u70b9\n\u9632\u5b88\u6ce2\u6b21\u4e2d\u53f3\u952e\u4f7f\u7528\u3002");
        zh.put("siege.card.identity_lore", "\u4f60\u7684\u8eab\u4efd\u5361");
        zh.put("siege.card.preview_defender", "\u5b88\u536b | \u8d39\u7528\uff1a%d \u6307\u6325\u70b9 | \u751f\u547d\uff1a%d | \u4f24\u5bb3\uff1a%d");
        zh.put("siege.card.preview_tactical", "\u6218\u672f\u5361 | \u8d39\u7528\uff1a%d \u6307\u6325\u70b9");
        zh.put("siege.card.zombie", "\u50f5\u5c38");
        zh.put("siege.card.skeleton", "\u9ab7\u9ac5");
        zh.put("siege.card.spider", "\u8718\u86db");
        zh.put("siege.card.wolf", "\u72fc");
        zh.put("siege.card.vex", "\u607c\u9b3c");
        zh.put("siege.card.iron_golem", "\u94c1\u5080\u5121");
        zh.put("siege.card.bread", "\u9762\u5305");
        // The ASCII TNT, identical to English.
        zh.put("siege.card.tnt", "TNT");
        zh.put("siege.card.role.zombie", "\u53d7\u5230\u6765\u81ea\u6b63\u9762\u7684\u654c\u4eba\u4f24\u5bb3\u66f4\u4f4e\u3002");
        zh.put("siege.card.role.skeleton", "\u4f18\u5148\u5c04\u51fb\u8fdc\u7a0b\u654c\u4eba\uff0c\u5e76\u96c6\u4e2d\u653b\u51fb\u88ab\u6807\u8bb0\u7684\u654c\u4eba\u3002");
        zh.put("siege.card.role.spider", "\u653b\u51fb\u4f1a\u4f7f\u654c\u4eba\u7f13\u6162 4 \u79d2\u3002");
        zh.put("siege.card.role.wolf", "\u8ffd\u51fb\u8303\u56f4\u5185\u751f\u547d\u6700\u4f4e\u7684\u654c\u4eba\u3002");
        zh.put("siege.card.role.vex", "\u4f1a\u98de\u884c\uff0c\u4f18\u5148\u653b\u51fb\u98de\u884c\u548c\u8fdc\u7a0b\u654c\u4eba\u3002");
        zh.put("siege.card.role.iron_golem", "\u5b88\u62a4\u6838\u5fc3\uff1a\u9760\u8fd1\u6838\u5fc3\u7684\u666e\u901a\u654c\u4eba\u65e0\u6cd5\u653b\u51fb\u6838\u5fc3\u3002");
        // siege phases and build blocks
        zh.put("siege.phase.build", "\u5efa\u9020\u9636\u6bb5");
        zh.put("siege.phase.defend_1", "\u7b2c 1 \u6ce2");
        zh.put("siege.phase.intermission_1", "\u95f4\u6b47 1");
        zh.put("siege.phase.defend_2", "\u7b2c 2 \u6ce2");
        zh.put("siege.phase.intermission_2", "\u95f4\u6b47 2");
        zh.put("siege.phase.defend_3", "\u7b2c 3 \u6ce2");
        zh.put("siege.phase.result", "\u7ed3\u7b97");
        // One %d after " x", as in English.
        zh.put("siege.block.cobblestone", "\u5706\u77f3 x%d");
        zh.put("siege.block.oak_planks", "\u6a61\u6728\u6728\u677f x%d");
        zh.put("siege.block.oak_fence", "\u6a61\u6728\u6805\u680f x%d");
        zh.put("siege.block.ladder", "\u68af\u5b50 x%d");
        zh.put("siege.block.lore", "\u5efa\u9020\u9636\u6bb5\u53f3\u952e\u653e\u7f6e\u3002\n\u4f7f\u7528\u62c6\u9664\u9550\u62c6\u6389\u5df2\u653e\u7f6e\u7684\u65b9\u5757\u3002");
        // Same 46 positions as the English call. Where English passes a lowercase and a
        // capitalized form of one theme, this list repeats identical escaped strings in both
        // slots.
        putCommonNames(zh, "\u9e21", "\u50f5\u5c38", "\u9ab7\u9ac5", "\u82e6\u529b\u6015", "\u53f2\u83b1\u59c6", "\u5c0f\u53f2\u83b1\u59c6", "\u8718\u86db", "\u5c38\u58f3", "\u6eba\u5c38", "\u6d1e\u7a74\u8718\u86db", "\u5973\u5deb", "\u70c8\u7130\u4eba", "\u63a0\u593a\u8005", "\u536b\u9053\u58eb", "\u51cb\u7075\u9ab7\u9ac5", "\u6d41\u6d6a\u8005", "\u672b\u5f71\u4eba", "\u5524\u9b54\u8005", "\u5ca9\u6d46\u602a", "\u94c1\u5080\u5121", "\u52ab\u63a0\u517d", "\u76d1\u5b88\u8005", "\u9762\u5305", "TNT", "\u5e73\u539f", "\u5893\u7a74", "\u6cbc\u6cfd", "\u6d1e\u7a74", "\u6c99\u6f20", "\u51bb\u539f", "\u6d77\u5e95\u9057\u8ff9", "\u4e0b\u754c\u8981\u585e", "\u6751\u5e84\u88ad\u51fb", "\u6751\u5e84\u9632\u536b", "\u8fdc\u53e4\u57ce\u5e02", "\u672b\u5730", "\u5e73\u539f", "\u5893\u7a74", "\u6cbc\u6cfd", "\u6d1e\u7a74", "\u6c99\u6f20\u795e\u6bbf", "\u6d77\u5e95\u9057\u8ff9", "\u6751\u5e84\u88ad\u51fb", "\u4e0b\u754c\u8981\u585e", "\u8fdc\u53e4\u57ce\u5e02", "\u672b\u5730");
        // Runs after the Chinese literals, so a key it writes that already exists replaces the
        // text above.
        putAddedCardNamesZh(zh);
        // Stored only after the Chinese map is fully filled.
        TEXTS.put(InfiniteCardLanguage.ZH_CN, zh);
    }

    /**
     * Looks the key up in the language's table, then in the DEFAULT table, and formats the
     * template with the arguments. A key found in neither table is returned unchanged, so callers
     * can test the result with equals(key).
     */
    public static String t(InfiniteCardLanguage language, String key, Object... args) {
        // EnumMap.get returns null for a null language instead of throwing. A null language
        // therefore reaches the DEFAULT lookup below, just like a constant that has no table.
        Map<String, String> texts = TEXTS.get(language);
        // A key found in the language's table wins even when DEFAULT holds different text.
        // HashMap.get accepts a null key and returns null here, so a null key also falls through.
        String template = texts == null ? null : texts.get(key);
        if (template == null) {
            // Reads the DEFAULT table without a null check, so DEFAULT must be one of the two
            // constants filled in the static block, or this throws NullPointerException. When the
            // requested language is DEFAULT, this repeats the same miss.
            template = TEXTS.get(InfiniteCardLanguage.DEFAULT).get(key);
        }
        // A key found in neither table is returned raw with its arguments dropped and is never
        // formatted; a found template always is, even with no arguments. String.format uses the
        // JVM's default format locale, not the chosen language, so %d digits follow that locale. A
        // null argument prints "null" for both %s and %d. "bossbar.ghast" with 30 and 40 gives
        // "Ghast: 30/40", and a null key returns null.
        return template == null ? key : String.format(template, args);
    }

    /**
     * Uses the default display name key of CardDefinition, "card.infinite_card." plus the id.
     */
    public static String cardName(InfiniteCardLanguage language, String cardId) {
        // Concatenation turns a null id into "card.infinite_card.null", which matches no key and
        // is returned as is. "cave_spider" gives "cave spider" in English. An id with capitals or
        // spaces matches nothing, since the stored card keys are lowercase with underscores.
        return t(language, "card.infinite_card." + cardId);
    }

    public static String sigilName(InfiniteCardLanguage language, Sigil sigil) {
        // A constant named FOCUS_FIRE would read sigil.focus_fire and print "focus fire" in
        // English. A null sigil throws NullPointerException inside lower.
        return t(language, "sigil." + lower(sigil));
    }

    public static String sigilSummary(InfiniteCardLanguage language, Sigil sigil) {
        // The sigil. and sigil_summary. prefixes hold the same 25 suffixes in both tables, so any
        // sigil with a stored name also has a stored summary.
        return t(language, "sigil_summary." + lower(sigil));
    }

    public static String sigilCategoryName(InfiniteCardLanguage language, SigilCategory category) {
        // Thirteen category keys are stored in each table.
        return t(language, "sigil_category." + lower(category));
    }

    public static String typeName(InfiniteCardLanguage language, CardType type) {
        // Five card types are stored: creature, block, item, equipment and relic.
        return t(language, "type." + lower(type));
    }

    public static String rarityName(InfiniteCardLanguage language, CardRarity rarity) {
        // Four rarities are stored, all as lowercase words in English.
        return t(language, "rarity." + lower(rarity));
    }

    public static String cardFinishName(InfiniteCardLanguage language, CardFinish finish) {
        // Uses finish.id() rather than lower. A null finish therefore throws from the id() call,
        // and the key follows the id string, e.g. gold_holo.
        return t(language, "card_finish." + finish.id());
    }

    public static String tribeName(InfiniteCardLanguage language, Tribe tribe) {
        // tribe.* keys are written only by putCommonNames. A new tribe needs a key added to its
        // array and a name inserted at the same position in both calls.
        return t(language, "tribe." + lower(tribe));
    }

    public static String themeName(InfiniteCardLanguage language, BattleTheme theme) {
        // theme.* keys also come only from putCommonNames. They carry capitalized text, which
        // nodeTitle and nodeDescription insert.
        return t(language, "theme." + lower(theme));
    }

    public static String nodeTypeName(InfiniteCardLanguage language, AdventureNodeType type) {
        // Returns only the type word, e.g. "Boss". nodeTitle below adds the theme.
        return t(language, "node.type." + lower(type));
    }

    /**
     * The theme name fills the %s of the node.title template. node.title.start has none, so the
     * theme is left out there.
     */
    public static String nodeTitle(InfiniteCardLanguage language, AdventureNodeType type, BattleTheme theme) {
        // themeName runs first, even when the title key is missing. For a type lowering to elite
        // and a theme lowering to cave, English gives "Cave Elite".
        return t(language, "node.title." + lower(type), themeName(language, theme));
    }

    public static String nodeDescription(InfiniteCardLanguage language, AdventureNodeType type, BattleTheme theme) {
        // node.description.start also lacks a %s, so the theme is dropped there too. With "Swamp"
        // and a type lowering to rest, English gives "A quiet Swamp shelter gives you time to
        // recover.".
        return t(language, "node.description." + lower(type), themeName(language, theme));
    }

    public static String difficultyName(InfiniteCardLanguage language, RunDifficulty difficulty) {
        // The key comes from RunDifficulty.labelKey(). A null difficulty throws
        // NullPointerException there, and a key found in neither table is returned verbatim.
        return t(language, difficulty.labelKey());
    }

    public static String difficultyDescription(InfiniteCardLanguage language, RunDifficulty difficulty) {
        // Same pattern, using descriptionKey().
        return t(language, difficulty.descriptionKey());
    }

    public static String affixName(InfiniteCardLanguage language, BattleAffix affix) {
        // A constant lowering to rich_vein reads affix.rich_vein.name, which is "Rich Vein" in
        // English.
        return t(language, "affix." + lower(affix) + ".name");
    }

    public static String affixDescription(InfiniteCardLanguage language, BattleAffix affix) {
        // Same key shape, with ".description" in place of ".name".
        return t(language, "affix." + lower(affix) + ".description");
    }

    public static String phaseName(InfiniteCardLanguage language, BattlePhase phase) {
        // Eight phase keys are stored. phase.main_action shows "Main Action".
        return t(language, "phase." + lower(phase));
    }

    public static String runStatusName(InfiniteCardLanguage language, RunStatus status) {
        // A constant lowering to in_battle reads run.status.in_battle, "In Battle".
        return t(language, "run.status." + lower(status));
    }

    public static String runEventName(InfiniteCardLanguage language, RunEventId eventId) {
        // Keyed by eventId.id() rather than by the constant name. Eight event names are stored in
        // each table.
        return t(language, "run_event." + eventId.id() + ".name");
    }

    public static String runEventOptionName(InfiniteCardLanguage language, RunEventId eventId, RunEventChoice choice) {
        // Combines the event's id() string with the choice's lowercased constant name. "lava_rift"
        // and a choice lowering to b give run_event.lava_rift.option_b.name, which is "B: Pack
        // Explosives".
        return t(language, "run_event." + eventId.id() + ".option_" + lower(choice) + ".name");
    }

    public static String runEventOptionLore(InfiniteCardLanguage language, RunEventId eventId, RunEventChoice choice) {
        // Same key as runEventOptionName, with ".lore" in place of ".name".
        return t(language, "run_event." + eventId.id() + ".option_" + lower(choice) + ".lore");
    }

    /**
     * The four narrative lookups below come from NarrativeTextLibrary. A missing text gives its
     * placeholder key, such as "run_event.story.<option id>" or "run_event.<event id>.description".
     */
    public static String runEventDescription(InfiniteCardLanguage language, RunEventId eventId) {
        return NarrativeTextLibrary.eventOpening(language, eventId);
    }

    public static String runEventStory(InfiniteCardLanguage language, String optionId) {
        // The option id is passed through as given. Nothing here lowercases or checks it.
        return NarrativeTextLibrary.eventStory(language, optionId);
    }

    public static String battleStory(InfiniteCardLanguage language, BattleTheme theme) {
        return NarrativeTextLibrary.battleStory(language, theme);
    }

    public static String tutorialStory(InfiniteCardLanguage language, String tutorialId) {
        // The tutorial id is passed through as given.
        return NarrativeTextLibrary.tutorialStory(language, tutorialId);
    }

    private static String lower(Enum<?> value) {
        return value.name().toLowerCase(Locale.ROOT);
    }

    /**
     * Takes the 46 names by position: the card names of the first 24 keys, the 12 tribe names in
     * Tribe order, then the 10 theme names in BattleTheme order.
     */
    private static void putCommonNames(Map<String, String> texts, String... names) {
        // A local array, rebuilt on each of the two calls; its order defines the positions. The
        // tribe block lists nether_fortress before village_raid, while the theme block lists
        // village_raid first, so each name list must follow this array rather than the order of
        // the other block.
        String[] keys = {
                "card.infinite_card.chicken", "card.infinite_card.zombie", "card.infinite_card.skeleton",
                "card.infinite_card.creeper", "card.infinite_card.slime", "card.infinite_card.slimelet",
                "card.infinite_card.spider", "card.infinite_card.husk", "card.infinite_card.drowned",
                "card.infinite_card.cave_spider", "card.infinite_card.witch", "card.infinite_card.blaze",
                "card.infinite_card.pillager", "card.infinite_card.vindicator", "card.infinite_card.wither_skeleton",
                "card.infinite_card.stray", "card.infinite_card.enderman", "card.infinite_card.evoker",
                "card.infinite_card.magma_cube", "card.infinite_card.iron_golem", "card.infinite_card.ravager",
                "card.infinite_card.warden", "card.infinite_card.bread", "card.infinite_card.tnt",
                "tribe.plains", "tribe.crypt", "tribe.swamp", "tribe.cave", "tribe.desert", "tribe.frozen",
                "tribe.ocean_ruins", "tribe.nether_fortress", "tribe.village_raid", "tribe.village_defense",
                "tribe.ancient_city", "tribe.end",
                "theme.plains", "theme.crypt", "theme.swamp", "theme.cave", "theme.desert_temple",
                "theme.ocean_ruins", "theme.village_raid", "theme.nether_fortress", "theme.ancient_city", "theme.end"
        };
        // Bounded by keys.length. Fewer than 46 names throws ArrayIndexOutOfBoundsException during
        // class initialization, and names beyond 46 are dropped without notice.
        for (int i = 0; i < keys.length; i++) {
            // None of the literal puts in the static block writes a card.infinite_card.*, tribe.*
            // or theme.* key, so these puts add entries rather than replacing any.
            texts.put(keys[i], names[i]);
        }
    }

    /**
     * Names of the built-in cards that putCommonNames leaves out, lower case like its card names.
     */
    private static void putAddedCardNamesEn(Map<String, String> texts) {
        // Thirty card names, all lowercase, with spaces where the keys have underscores. None of
        // these keys is among the 24 card keys of putCommonNames, so nothing is replaced.
        texts.put("card.infinite_card.vex", "vex");
        texts.put("card.infinite_card.wither", "wither");
        texts.put("card.infinite_card.pig", "pig");
        texts.put("card.infinite_card.sheep", "sheep");
        texts.put("card.infinite_card.cow", "cow");
        texts.put("card.infinite_card.bee", "bee");
        texts.put("card.infinite_card.wolf", "wolf");
        texts.put("card.infinite_card.zombie_villager", "zombie villager");
        texts.put("card.infinite_card.bat", "bat");
        texts.put("card.infinite_card.silverfish", "silverfish");
        texts.put("card.infinite_card.silverfish_larva", "silverfish larva");
        texts.put("card.infinite_card.frog", "frog");
        texts.put("card.infinite_card.tadpole", "tadpole");
        texts.put("card.infinite_card.rabbit", "rabbit");
        texts.put("card.infinite_card.camel", "camel");
        texts.put("card.infinite_card.cod", "cod");
        texts.put("card.infinite_card.salmon", "salmon");
        texts.put("card.infinite_card.pufferfish", "pufferfish");
        texts.put("card.infinite_card.turtle", "turtle");
        // Same word as sigil.guardian under a different key, so changing the card name leaves the
        // sigil name alone.
        texts.put("card.infinite_card.guardian", "guardian");
        texts.put("card.infinite_card.zombified_piglin", "zombified piglin");
        texts.put("card.infinite_card.ghast", "ghast");
        texts.put("card.infinite_card.strider", "strider");
        texts.put("card.infinite_card.endermite", "endermite");
        texts.put("card.infinite_card.shulker", "shulker");
        texts.put("card.infinite_card.end_crystal", "end crystal");
        texts.put("card.infinite_card.ender_dragon", "ender dragon");
        texts.put("card.infinite_card.magma_cubelet", "magma cubelet");
        // Keeps both words, unlike the single word stored for sigil.fireball_block.
        texts.put("card.infinite_card.fireball_block", "fireball block");
        // Pairs with tooltip.card_usage.wool, which describes what the card does. The name itself
        // takes no argument.
        texts.put("card.infinite_card.wool", "wool");
    }

    /**
     * The same thirty keys in the same order as putAddedCardNamesEn, so a card added to one method
     * needs a matching line here.
     */
    private static void putAddedCardNamesZh(Map<String, String> texts) {
        // The same escaped text as siege.card.vex, under a different key.
        texts.put("card.infinite_card.vex", "\u607c\u9b3c");
        texts.put("card.infinite_card.wither", "\u51cb\u7075");
        texts.put("card.infinite_card.pig", "\u732a");
        texts.put("card.infinite_card.sheep", "\u7f8a");
        texts.put("card.infinite_card.cow", "\u725b");
        texts.put("card.infinite_card.bee", "\u871c\u8702");
        // The same escaped text as siege.card.wolf, under a different key.
        texts.put("card.infinite_card.wolf", "\u72fc");
        texts.put("card.infinite_card.zombie_villager", "\u50f5\u5c38\u6751\u6c11");
        texts.put("card.infinite_card.bat", "\u8759\u8760");
        texts.put("card.infinite_card.silverfish", "\u8839\u866b");
        texts.put("card.infinite_card.silverfish_larva", "\u8839\u866b\u5e7c\u866b");
        texts.put("card.infinite_card.frog", "\u9752\u86d9");
        texts.put("card.infinite_card.tadpole", "\u874c\u86aa");
        texts.put("card.infinite_card.rabbit", "\u5154\u5b50");
        texts.put("card.infinite_card.camel", "\u9a86\u9a7c");
        texts.put("card.infinite_card.cod", "\u9cd5\u9c7c");
        texts.put("card.infinite_card.salmon", "\u9c91\u9c7c");
        texts.put("card.infinite_card.pufferfish", "\u6cb3\u8c5a");
        texts.put("card.infinite_card.turtle", "\u6d77\u9f9f");
        texts.put("card.infinite_card.guardian", "\u5b88\u536b\u8005");
        texts.put("card.infinite_card.zombified_piglin", "\u50f5\u5c38\u732a\u7075");
        texts.put("card.infinite_card.ghast", "\u6076\u9b42");
        texts.put("card.infinite_card.strider", "\u70bd\u8db3\u517d");
        texts.put("card.infinite_card.endermite", "\u672b\u5f71\u87a8");
        texts.put("card.infinite_card.shulker", "\u6f5c\u5f71\u8d1d");
        texts.put("card.infinite_card.end_crystal", "\u672b\u5f71\u6c34\u6676");
        // The same escaped text as the label in bossbar.ender_dragon, which is a separate key.
        texts.put("card.infinite_card.ender_dragon", "\u672b\u5f71\u9f99");
        texts.put("card.infinite_card.magma_cubelet", "\u5c0f\u5ca9\u6d46\u602a");
        texts.put("card.infinite_card.fireball_block", "\u706b\u7403\u683c\u6321");
        texts.put("card.infinite_card.wool", "\u7f8a\u6bdb");
    }

}
