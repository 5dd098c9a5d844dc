package org.elneren.infinite_card.world;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;
import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3719;
import net.minecraft.class_3966;
import org.elneren.infinite_card.InfiniteCardServices;
import org.elneren.infinite_card.adventure.BattleTheme;
import org.elneren.infinite_card.battle.BattleSnapshot;
import org.elneren.infinite_card.battle.CardUseResult;
import org.elneren.infinite_card.battle.DrawResult;
import org.elneren.infinite_card.battle.DrawSource;
import org.elneren.infinite_card.battle.Owner;
import org.elneren.infinite_card.battle.PlayCardResult;
import org.elneren.infinite_card.card.CardDefinition;
import org.elneren.infinite_card.card.CardStackData;
import org.elneren.infinite_card.card.CardType;
import org.elneren.infinite_card.codex.MobCodexItems;
import org.elneren.infinite_card.inventory.InventoryItemLock;
import org.elneren.infinite_card.lang.InfiniteCardLanguage;
import org.elneren.infinite_card.lang.InfiniteCardTexts;
import org.elneren.infinite_card.message.MessageBar;

public final class BattleArenaManager {
    /**
     * Keyed by player UUID, so each player has at most one arena, and every handler finds it
     * through the acting player's own UUID.
     */
    private static final Map<UUID, Arena> ARENAS = new HashMap<>();

    /**
     * This switch expression has no default, so a new BattleTheme will not compile until it gets a
     * palette here and a colour in themeFormatting.
     */
    private static ArenaPalette paletteFor(BattleTheme theme) {
        return switch (theme) {
            case PLAINS -> new ArenaPalette(class_2246.field_10458.method_9564(),
                class_2246.field_28892.method_9564(), class_2246.field_28681.method_9564());
            case CAVE -> new ArenaPalette(class_2246.field_10340.method_9564(),
                class_2246.field_28888.method_9564(), class_2246.field_9989.method_9564());
            case END -> new ArenaPalette(class_2246.field_10462.method_9564(),
                class_2246.field_10286.method_9564(), class_2246.field_10540.method_9564());
            case NETHER_FORTRESS -> new ArenaPalette(class_2246.field_10515.method_9564(),
                class_2246.field_10266.method_9564(), class_2246.field_10092.method_9564());
            case SWAMP -> new ArenaPalette(class_2246.field_37576.method_9564(),
                class_2246.field_28681.method_9564(), class_2246.field_10030.method_9564());
            case OCEAN_RUINS -> new ArenaPalette(class_2246.field_10135.method_9564(),
                class_2246.field_10297.method_9564(), class_2246.field_10174.method_9564());
            case VILLAGE_RAID -> new ArenaPalette(class_2246.field_10374.method_9564(),
                class_2246.field_10445.method_9564(), class_2246.field_10314.method_9564());
            case ANCIENT_CITY -> new ArenaPalette(class_2246.field_28896.method_9564(),
                class_2246.field_37568.method_9564(), class_2246.field_37570.method_9564());
            case CRYPT -> new ArenaPalette(class_2246.field_28888.method_9564(),
                class_2246.field_28892.method_9564(), class_2246.field_9989.method_9564());
            case DESERT_TEMPLE -> new ArenaPalette(class_2246.field_10467.method_9564(),
                class_2246.field_10292.method_9564(), class_2246.field_10361.method_9564());
            };
    }

    /**
     * battlePlayer is null when the owner is not found by method_14602; every label then falls
     * back to a fixed English string instead of a translation key.
     */
    private static void buildCardBarrels(class_3218 level, Arena arena) {
        class_3222 battlePlayer = level.method_8503().method_3760().method_14602(arena.owner());
        class_2680 barrel = class_2246.field_16328.method_9564()
            .method_11657(class_2741.field_12525, class_2350.field_11035);
        // The blocks must be placed before the fill calls, because those read the block entity at
        // each position and do nothing if it is not a class_3719.
        setArenaBlock(level, arena, arena.deckBarrel(), barrel);
        setArenaBlock(level, arena, arena.sideBarrel(), barrel);
        setArenaBlock(level, arena, arena.endTurnBell(), class_2246.field_16332.method_9564());
        fillDeckBarrel(level, arena.deckBarrel(), battlePlayer);
        fillSideBarrel(level, arena.sideBarrel(), battlePlayer);

        spawnBarrelLabel(level, arena, arena.deckBarrel(),
            class_2561.method_43470(battlePlayer == null ? "Main Deck" : text(battlePlayer, "label.main_deck"))
                .method_27692(class_124.field_1075));
        spawnBarrelLabel(level, arena, arena.sideBarrel(),
            class_2561.method_43470(battlePlayer == null ? "Side Deck" : text(battlePlayer, "label.side_deck"))
                .method_27692(class_124.field_1065));
        spawnBarrelLabel(level, arena, arena.endTurnBell(),
            class_2561.method_43470(battlePlayer == null ? "End Turn" : text(battlePlayer, "label.end_turn"))
                .method_27692(class_124.field_1054));
        spawnBarrelLabel(level, arena, arena.incomingLabel(),
            class_2561.method_43470(battlePlayer == null ? "Incoming" : text(battlePlayer, "label.incoming"))
                .method_27692(class_124.field_1061));
        spawnBarrelLabel(level, arena, arena.themeLabel(),
            class_2561.method_43470(battlePlayer == null
                ? arena.theme().displayName()
                : InfiniteCardTexts.themeName(language(battlePlayer), arena.theme()))
                .method_27692(themeFormatting(arena.theme())));
    }

    /**
     * Like paletteFor, this switch must cover every theme. ANCIENT_CITY and CRYPT share one
     * colour.
     */
    private static class_124 themeFormatting(BattleTheme theme) {
        return switch (theme) {
            case PLAINS -> class_124.field_1054;
            case CAVE -> class_124.field_1080;
            case END -> class_124.field_1076;
            case NETHER_FORTRESS -> class_124.field_1061;
            case SWAMP -> class_124.field_1060;
            case OCEAN_RUINS -> class_124.field_1075;
            case VILLAGE_RAID -> class_124.field_1079;
            case ANCIENT_CITY, CRYPT -> class_124.field_1062;
            case DESERT_TEMPLE -> class_124.field_1065;
        };
    }

    /**
     * Does nothing when the position holds no class_3719 block entity, so a barrel that failed to
     * place is left as it is.
     */
    private static void fillDeckBarrel(class_3218 level, class_2338 barrelPos, class_3222 battlePlayer) {
        class_2586 blockEntity = level.method_8321(barrelPos);
        if (!(blockEntity instanceof class_3719 barrel)) {
            return;
        }

        barrel.method_17488(class_2561.method_43470(battlePlayer == null
            ? "Infinite Card - Main Deck"
            : text(battlePlayer, "barrel.main_deck")));
        barrel.method_5448();
    }

    private static void fillSideBarrel(class_3218 level, class_2338 barrelPos, class_3222 battlePlayer) {
        class_2586 blockEntity = level.method_8321(barrelPos);
        if (!(blockEntity instanceof class_3719 barrel)) {
            return;
        }

        barrel.method_17488(class_2561.method_43470(battlePlayer == null
            ? "Infinite Card - Side Deck"
            : text(battlePlayer, "barrel.side_deck")));
        barrel.method_5448();
    }

    /**
     * field_5811 means the arena did not handle the use, so other handlers still run. While a turn
     * is resolving, every arena block use is consumed with a notice.
     */
    private static class_1269 handleArenaBlockUse(class_3222 player, class_1268 hand, class_2338 pos) {
        Arena arena = ARENAS.get(player.method_5667());
        if (arena == null) {
            return class_1269.field_5811;
        }
        if (arena.isResolving()) {
            player.method_7353(class_2561.method_43470(text(player, "battle.turn_resolving")), true);
            return class_1269.field_5812;
        }

        // A held card is checked first. It yields field_5811 when the clicked block is not a valid
        // target, so bell and barrel clicks still work while holding a card.
        class_1269 heldCardResult = handleHeldCardUse(player, hand, arena, pos);
        if (heldCardResult != class_1269.field_5811) {
            return heldCardResult;
        }

        if (arena.endTurnBell().equals(pos)) {
            return handleEndTurnUse(player);
        }

        return handleDeckBarrelUse(player, arena, pos);
    }

    private static class_1269 handleHeldCardUse(class_3222 player, class_1268 hand, Arena arena, class_2338 pos) {
        class_1799 stack = player.method_5998(hand);
        Optional<CardDefinition> card = CardStackData.getCard(stack);
        if (card.isEmpty()) {
            return class_1269.field_5811;
        }

        CardDefinition definition = card.get();
        // Board cards go only into player lanes. A click on an enemy lane is consumed with a hint,
        // and any other block falls through.
        if (definition.canEnterBoard()) {
            int lane = arena.playerLaneAt(pos);
            if (lane < 0) {
                if (arena.enemyLaneAt(pos) >= 0) {
                    player.method_7353(class_2561.method_43470(text(player, "battle.must_play_board_slot")), true);
                    return class_1269.field_5812;
                }
                return class_1269.field_5811;
            }
            PlayCardResult result = playCardFromWorld(player.method_5667(), definition, lane);
            if (!result.success()) {
                player.method_7353(class_2561.method_43470(localizedBattleMessage(player, result.message())), true);
                sendBattleFailureGuideHint(player, result.message());
                return class_1269.field_5812;
            }
            consumeHeldCard(player, stack);
            syncArenaForPlayer(player);
            player.method_17356(class_3417.field_14667, class_3419.field_15248, 0.8F, 1.1F);
            player.method_7353(class_2561.method_43470(
                text(player, "battle.played_card", InfiniteCardTexts.cardName(language(player), definition.id()), lane + 1)), true);
            return class_1269.field_5812;
        }

        if (definition.type() == CardType.ITEM) {
            TargetSlot target = resolveItemTarget(arena, pos);
            if (target == null) {
                return class_1269.field_5811;
            }
            return useHeldBattleItemOnTarget(player, hand, arena, stack, definition, target.owner(), target.lane());
        }

        // Cards that are neither board cards nor items can't be used on any lane; the click is
        // consumed so nothing else reacts to it.
        if (arena.playerLaneAt(pos) >= 0 || arena.enemyLaneAt(pos) >= 0) {
            player.method_7353(class_2561.method_43470(
                text(player, "battle.unusable_board_card",
                    InfiniteCardTexts.cardName(language(player), definition.id()))), true);
            return class_1269.field_5812;
        }

        return class_1269.field_5811;
    }

    /**
     * Shrinks the stack in place, so it must be the same stack taken from the hand. It is left
     * alone when field_7477 is set on the player's abilities.
     */
    private static void consumeHeldCard(class_3222 player, class_1799 stack) {
        if (!player.method_31549().field_7477) {
            stack.method_7934(1);
        }
    }

    private static class_1269 handleDeckBarrelUse(class_3222 player, Arena arena, class_2338 pos) {
        DrawSource source;
        if (arena.deckBarrel().equals(pos)) {
            source = DrawSource.DECK;
        } else if (arena.sideBarrel().equals(pos)) {
            source = DrawSource.SIDE;
        } else {
            return class_1269.field_5811;
        }

        // The card exists only as a stack. If the inventory rejects it, it is dropped at the
        // player, so a draw is never lost.
        DrawResult result = InfiniteCardServices.BATTLES.drawPhysicalCard(player.method_5667(), source);
        if (!result.success()) {
            player.method_7353(class_2561.method_43470(localizedBattleMessage(player, result.message())), true);
            return class_1269.field_5812;
        }

        InfiniteCardLanguage language = language(player);
        class_1799 stack = CardStackData.createStack(result.card(), 1, language);
        boolean inserted = player.method_31548().method_7394(stack);
        if (!inserted) {
            player.method_7328(stack, false);
        }
        syncArenaForPlayer(player);
        player.method_17356(class_3417.field_17481, class_3419.field_15248, 0.9F,
            source == DrawSource.DECK ? 1.0F : 1.18F);
        player.method_7353(class_2561.method_43470(localizedDrawMessage(player, result, source)), true);
        MessageBar.guideHint(player, "cards.inspection", "card_inspection",
            text(player, "guide_hint.card_inspection"));
        return class_1269.field_5812;
    }

    private static class_1269 handleEndTurnUse(class_3222 player) {
        // This is checked before the resolving flag, so a bell with no battle behind it only gives
        // the "no active" notice.
        if (InfiniteCardServices.BATTLES.getBattle(player.method_5667()).isEmpty()) {
            player.method_7353(class_2561.method_43470(text(player, "battle.no_active")), true);
            return class_1269.field_5812;
        }
        Arena arena = ARENAS.get(player.method_5667());
        if (arena != null && arena.isResolving()) {
            player.method_7353(class_2561.method_43470(text(player, "battle.turn_already_resolving")), true);
            return class_1269.field_5812;
        }

        // When this returns true, resolution runs elsewhere and the turn must not also be ended
        // here.
        if (beginEndTurnResolution(player)) {
            return class_1269.field_5812;
        }

        InfiniteCardServices.BATTLES.endTurn(player.method_5667());
        syncArenaForPlayer(player);
        player.method_17356(class_3417.field_17265, class_3419.field_15248, 0.9F, 1.0F);
        Optional<BattleSnapshot> snapshot = InfiniteCardServices.BATTLES.getSnapshot(player.method_5667());
        if (snapshot.isPresent()) {
            BattleSnapshot battle = snapshot.get();
            player.method_7353(class_2561.method_43470(text(
                player, "battle.resolved", battle.pressure(), battle.materials(), battle.maxMaterials(),
                battle.needsDraw() ? text(player, "battle.draw_yes") : text(player, "battle.draw_no"))), true);
        } else {
            player.method_7353(class_2561.method_43470(text(player, "battle.resolved", 0, 0, 0,
                text(player, "battle.draw_no"))), true);
        }
        return class_1269.field_5812;
    }

    private static class_1269 handleArenaEntityAttack(class_3222 player, class_1268 hand, class_1297 entity,
                                                      class_3966 hitResult) {
        Arena arena = ARENAS.get(player.method_5667());
        if (arena == null) {
            return class_1269.field_5811;
        }
        if (arena.isResolving()) {
            player.method_7353(class_2561.method_43470(text(player, "battle.turn_resolving")), true);
            return class_1269.field_5812;
        }

        TargetSlot target = arena.visualTarget(entity.method_5667());
        if (target == null) {
            return class_1269.field_5811;
        }

        class_1799 stack = player.method_5998(hand);
        Optional<CardDefinition> heldCard = CardStackData.getCard(stack);
        // A held item card may target a slot of either side. Sacrifice, below, is only reached
        // when no item card is held.
        if (heldCard.isPresent() && heldCard.get().type() == CardType.ITEM) {
            CardUseResult result = InfiniteCardServices.BATTLES.usePhysicalItem(
                player.method_5667(), heldCard.get(), target.owner(), target.lane());
            if (!result.success()) {
                player.method_7353(class_2561.method_43470(localizedBattleMessage(player, result.message())), true);
                sendBattleFailureGuideHint(player, result.message());
                return class_1269.field_5812;
            }
            consumeHeldCard(player, stack);
            syncArenaForPlayer(player);
            player.method_17356(class_3417.field_15226, class_3419.field_15248, 0.75F, 1.15F);
            player.method_7353(class_2561.method_43470(localizedBattleMessage(player, result.message())), true);
            return class_1269.field_5812;
        }

        // The owner check comes before the axe check, so hitting an enemy slot reports the owner
        // rule even while holding the axe.
        if (target.owner() != Owner.PLAYER) {
            player.method_7353(class_2561.method_43470(text(player, "battle.only_player_sacrifice")), true);
            return class_1269.field_5812;
        }
        if (!isSacrificeAxe(stack)) {
            player.method_7353(class_2561.method_43470(text(player, "battle.use_sacrifice_axe")), true);
            return class_1269.field_5812;
        }

        PlayCardResult result = InfiniteCardServices.BATTLES.sacrifice(player.method_5667(), target.lane());
        if (!result.success()) {
            player.method_7353(class_2561.method_43470(localizedBattleMessage(player, result.message())), true);
            sendBattleFailureGuideHint(player, result.message());
            return class_1269.field_5812;
        }
        syncArenaForPlayer(player);
        player.method_17356(class_3417.field_16865, class_3419.field_15248, 0.9F, 0.8F);
        player.method_17356(class_3417.field_15115, class_3419.field_15248, 0.35F, 0.65F);
        InfiniteCardServices.BATTLES.getSnapshot(player.method_5667()).ifPresent(snapshot ->
            player.method_7353(class_2561.method_43470(text(player, "battle.sacrificed",
                target.lane() + 1,
                snapshot.materials(), snapshot.maxMaterials(), snapshot.sacrifices())), true));
        return class_1269.field_5812;
    }

    private static class_1269 handleArenaEntityUse(class_3222 player, class_1268 hand, class_1297 entity) {
        Arena arena = ARENAS.get(player.method_5667());
        if (arena == null) {
            return class_1269.field_5811;
        }
        if (arena.isResolving()) {
            player.method_7353(class_2561.method_43470(text(player, "battle.turn_resolving")), true);
            return class_1269.field_5812;
        }

        TargetSlot target = arena.visualTarget(entity.method_5667());
        if (target == null) {
            return class_1269.field_5811;
        }
        class_1799 stack = player.method_5998(hand);
        Optional<CardDefinition> card = CardStackData.getCard(stack);
        // The definition is null when the held stack is not a card; useHeldBattleItemOnTarget then
        // returns field_5811.
        return useHeldBattleItemOnTarget(player, hand, arena, stack, card.orElse(null),
            target.owner(), target.lane());
    }

    /**
     * Precedence: an explicit target slot, then a player lane, then an enemy lane. Null means the
     * block is not a target.
     */
    private static TargetSlot resolveItemTarget(Arena arena, class_2338 pos) {
        TargetSlot target = arena.targetSlotAt(pos);
        if (target != null) {
            return target;
        }
        int playerLane = arena.playerLaneAt(pos);
        if (playerLane >= 0) {
            return new TargetSlot(Owner.PLAYER, playerLane);
        }
        int enemyLane = arena.enemyLaneAt(pos);
        if (enemyLane >= 0) {
            return new TargetSlot(Owner.ENEMY, enemyLane);
        }
        return null;
    }

    private static class_1269 useHeldBattleItemOnTarget(class_3222 player, class_1268 hand, Arena arena,
                                                        class_1799 stack, CardDefinition definition,
                                                        Owner targetOwner, int lane) {
        // Anything other than an item card passes, so ordinary uses of entities and blocks are not
        // blocked.
        if (definition == null || definition.type() != CardType.ITEM) {
            return class_1269.field_5811;
        }
        CardUseResult result = InfiniteCardServices.BATTLES.usePhysicalItem(
            player.method_5667(), definition, targetOwner, lane);
        if (!result.success()) {
            player.method_7353(class_2561.method_43470(localizedBattleMessage(player, result.message())), true);
            sendBattleFailureGuideHint(player, result.message());
            return class_1269.field_5812;
        }
        consumeHeldCard(player, stack);
        syncArenaForPlayer(player);
        player.method_17356(class_3417.field_15226, class_3419.field_15248, 0.75F, 1.15F);
        // On success the service message is shown again as confirmation, after the card is
        // consumed and the arena synced.
        player.method_7353(class_2561.method_43470(localizedBattleMessage(player, result.message())), true);
        return class_1269.field_5812;
    }

    /**
     * Both the item type and the tool mark must match. A plain item of the same type, even one
     * renamed, does not count. The mark must equal the value written in createSacrificeAxe.
     */
    private static boolean isSacrificeAxe(class_1799 stack) {
        return stack.method_31574(class_1802.field_8475) && "sacrifice_axe".equals(toolMark(stack));
    }

    private static void giveBattleTools(class_3222 player) {
        // Old tools are removed first, so calling this again does not hand out duplicates.
        removeBattleTools(player);
        giveOrDrop(player, createGuideBook(player));
        giveOrDrop(player, createCardPoolBook(player));
        giveOrDrop(player, MobCodexItems.createOpener("InfiniteCardBattleTool", "mob_codex", language(player)));
        giveOrDrop(player, createSacrificeAxe(player));
    }

    private static void giveOpeningHand(class_3222 player) {
        // Each card becomes its own stack of one, and cards that don't fit are dropped at the
        // player. The chat line lists card names only when the hand is not empty.
        List<CardDefinition> openingHand = InfiniteCardServices.BATTLES.takeOpeningHand(player.method_5667());
        for (CardDefinition card : openingHand) {
            giveOrDrop(player, CardStackData.createStack(card, 1, language(player)));
        }
        if (!openingHand.isEmpty()) {
            player.method_17356(class_3417.field_17481, class_3419.field_15248, 0.9F, 1.0F);
            player.method_7353(class_2561.method_43470(text(player, "battle.opening_hand",
                openingHand.stream().map(card -> InfiniteCardTexts.cardName(language(player), card.id()))
                    .collect(Collectors.joining(", ")))), true);
        }
    }

    /**
     * Same source as giveOpeningHand, but only a sound plays and no chat line is sent; it returns
     * early when nothing is pending.
     */
    private static void givePendingBattleHand(class_3222 player) {
        List<CardDefinition> pendingHand = InfiniteCardServices.BATTLES.takeOpeningHand(player.method_5667());
        if (pendingHand.isEmpty()) {
            return;
        }

        for (CardDefinition card : pendingHand) {
            giveOrDrop(player, CardStackData.createStack(card, 1, language(player)));
        }
        player.method_17356(class_3417.field_17481, class_3419.field_15248, 0.75F, 1.15F);
    }

    /**
     * Nothing is lost when the inventory is full: a stack that method_7394 rejects is dropped at
     * the player.
     */
    private static void giveOrDrop(class_3222 player, class_1799 stack) {
        boolean inserted = player.method_31548().method_7394(stack);
        if (!inserted) {
            player.method_7328(stack, false);
        }
    }

    private static class_1799 createSacrificeAxe(class_3222 player) {
        class_1799 axe = new class_1799(class_1802.field_8475);
        axe.method_7977(class_2561.method_43470(text(player, "item.sacrifice_axe")).method_27692(class_124.field_1061));
        // The "InfiniteCardBattleTool" key is also used for the codex opener, so these tools share
        // one marker key; isSacrificeAxe relies on this value.
        axe.method_7948().method_10582("InfiniteCardBattleTool", "sacrifice_axe");
        InventoryItemLock.lock(axe);
        return axe;
    }

    /**
     * Lane is zero-based and counts within the owner's side.
     */
    private record TargetSlot(Owner owner, int lane) {
    }

    private record ArenaPalette(class_2680 floor, class_2680 border, class_2680 accent) {
    }

}
