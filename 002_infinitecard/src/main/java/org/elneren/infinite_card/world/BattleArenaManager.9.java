package org.elneren.infinite_card.world;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.class_1934;
import net.minecraft.class_3222;
import org.elneren.infinite_card.battle.BattleAffix;
import org.elneren.infinite_card.battle.BattleEvent;
import org.elneren.infinite_card.battle.BattleEventType;
import org.elneren.infinite_card.battle.BattleOutcome;
import org.elneren.infinite_card.battle.BattlePhase;
import org.elneren.infinite_card.battle.BattleSnapshot;
import org.elneren.infinite_card.battle.BossMechanicView;
import org.elneren.infinite_card.battle.DrawResult;
import org.elneren.infinite_card.battle.DrawSource;
import org.elneren.infinite_card.battle.Owner;
import org.elneren.infinite_card.battle.SplitSpawnRules;
import org.elneren.infinite_card.card.BuiltinCards;
import org.elneren.infinite_card.card.CardDefinition;
import org.elneren.infinite_card.card.Sigil;
import org.elneren.infinite_card.lang.InfiniteCardLanguage;
import org.elneren.infinite_card.lang.InfiniteCardTexts;
import org.elneren.infinite_card.message.MessageBar;

/**
 * 对战竞技场管理器：负责竞技场中的摄像机与对战事件播放
 */
public final class BattleArenaManager {
    /**
     * Matches the engine's exact English text. Any other message, or a change in its wording, is
     * passed through untranslated.
     */
    private static String localizedBattleMessage(class_3222 player, String message) {
        return switch (message) {
            case "Not enough materials." -> text(player, "battle.not_enough_materials");
            case "Not enough sacrifices." -> text(player, "battle.not_enough_sacrifices");
            case "Cannot draw outside the main action phase." -> text(player, "battle.cannot_draw_phase");
            case "You have already drawn this turn." -> text(player, "battle.already_drawn");
            case "That draw source is empty." -> text(player, "battle.draw_empty");
            default -> message;
        };
    }
    
    /**
     * Only the two cost failures show a guide hint. Other failures show none.
     */
    private static void sendBattleFailureGuideHint(class_3222 player, String message) {
        if ("Not enough materials.".equals(message)) {
            MessageBar.guideHint(player, "battle.materials", "costs", text(player, "guide_hint.materials"));
        } else if ("Not enough sacrifices.".equals(message)) {
            MessageBar.guideHint(player, "battle.sacrifice", "sacrifice", text(player, "guide_hint.sacrifice"));
        }
    }

    /**
     * The success text is used only when the draw succeeded and returned a card. Every source
     * other than DECK is named as the side pile.
     */
    private static String localizedDrawMessage(class_3222 player, DrawResult result, DrawSource source) {
        if (result.success() && result.card() != null) {
            InfiniteCardLanguage language = language(player);
            String sourceName = source == DrawSource.DECK
                    ? InfiniteCardTexts.t(language, "battle.draw_source.deck")
                    : InfiniteCardTexts.t(language, "battle.draw_source.side");
            return InfiniteCardTexts.t(language, "battle.drew_card",
                    InfiniteCardTexts.cardName(language, result.card().id()), sourceName);
        }
        return localizedBattleMessage(player, result.message());
    }

    /**
     * 相机恢复数据：保存玩家的位置、朝向和游戏模式以便恢复
     */
    private record CameraRestore(String worldKey, double x, double y, double z, float yaw, float pitch, class_1934 gameMode) {
        /**
         * Captures world, position, facing and game mode so the player can be put back after the
         * camera sequence.
         */
        private static CameraRestore from(class_3222 player) {
            return new CameraRestore(
                    player.method_51469().method_27983().method_29177().toString(),
                    player.method_23317(),
                    player.method_23318(),
                    player.method_23321(),
                    player.method_36454(),
                    player.method_36455(),
                    player.field_13974.method_14257());
        }
    }

    /**
     * 结束回合结算信息：保存整个回合结束时的相机状态、卡牌布局和变化快照
     */
    private static final class EndTurnResolution {
        private final CameraRestore restore;
        private final String[] playerCards;
        private final String[] enemyCards;
        private final List<BattleSnapshot.UnitView> playerBefore;
        private final List<BattleSnapshot.UnitView> enemyBefore;
        /**
         * Events and steps start empty so the resolution is readable before the battle reports
         * back.
         */
        private List<BattleEvent> resolvedEvents = List.of();
        private List<BattleSnapshot.UnitView> playerAfter;
        private List<BattleSnapshot.UnitView> enemyAfter;
        private List<ResolutionStep> steps = List.of();
        private int finalPressure;
        private int finalMaterials;
        private int finalMaxMaterials;
        private boolean finalNeedsDraw;
        private boolean hasSummary;
        private int tick;
        private boolean cameraApplied;
        private boolean cameraChanged;

        private EndTurnResolution(CameraRestore restore,
                                  String[] playerCards,
                                  String[] enemyCards,
                                  List<BattleSnapshot.UnitView> playerBefore,
                                  List<BattleSnapshot.UnitView> enemyBefore) {
            this.restore = restore;
            this.playerCards = playerCards;
            this.enemyCards = enemyCards;
            this.playerBefore = playerBefore;
            this.enemyBefore = enemyBefore;
        }

        /**
         * The boards are copied now so the before-turn state stays fixed while the battle keeps
         * changing.
         */
        private static EndTurnResolution from(class_3222 player, Arena arena, BattleSnapshot snapshot) {
            String[] playerCards = cards(snapshot.playerBoard());
            String[] enemyCards = cards(snapshot.enemyBoard());
            return new EndTurnResolution(CameraRestore.from(player), playerCards, enemyCards,
                    List.copyOf(snapshot.playerBoard()), List.copyOf(snapshot.enemyBoard()));
        }

        /**
         * Builds a fixed four-lane row, with "" for an empty slot or a lane outside 0..3. Example:
         * units in lanes 0 and 2 give {a, "", b, ""}.
         */
        private static String[] cards(List<BattleSnapshot.UnitView> units) {
            String[] result = {"", "", "", ""};
            for (BattleSnapshot.UnitView unit : units) {
                if (!unit.empty() && unit.lane() >= 0 && unit.lane() < result.length) {
                    result[unit.lane()] = unit.cardId();
                }
            }
            return result;
        }

        private int tick() {
            return tick;
        }

        private void advance() {
            tick++;
        }

        private CameraRestore restore() {
            return restore;
        }

        private String playerCard(int lane) {
            return playerCards[lane];
        }

        private String enemyCard(int lane) {
            return enemyCards[lane];
        }

        /**
         * Steps are rebuilt only once both the post-battle boards and the resolved events are
         * present, so the two setters may run in either order. Steps are always built from the
         * boards as they were before the turn, not after.
         */
        private void setPostSnapshot(BattleSnapshot snapshot) {
            this.playerAfter = List.copyOf(snapshot.playerBoard());
            this.enemyAfter = List.copyOf(snapshot.enemyBoard());
            if (!resolvedEvents.isEmpty()) {
                this.steps = buildResolutionSteps(resolvedEvents,
                        snapshotFromLists(playerBefore, enemyBefore));
            }
        }

        private void setResolvedEvents(List<BattleEvent> resolvedEvents) {
            this.resolvedEvents = List.copyOf(resolvedEvents);
            if (hasPostSnapshot()) {
                this.steps = buildResolutionSteps(this.resolvedEvents,
                        snapshotFromLists(playerBefore, enemyBefore));
            }
        }

        private void setPostBattleSummary(int finalPressure, int finalMaterials, int finalMaxMaterials, boolean finalNeedsDraw) {
            this.finalPressure = finalPressure;
            this.finalMaterials = finalMaterials;
            this.finalMaxMaterials = finalMaxMaterials;
            this.finalNeedsDraw = finalNeedsDraw;
            this.hasSummary = true;
        }

        private boolean hasSummary() {
            return hasSummary;
        }

        private int finalPressure() {
            return finalPressure;
        }

        private int finalMaterials() {
            return finalMaterials;
        }

        private int finalMaxMaterials() {
            return finalMaxMaterials;
        }

        private boolean finalNeedsDraw() {
            return finalNeedsDraw;
        }

        /**
         * Comes 1 tick after the last step's pressure tick, or at 134 when there are no steps.
         * Example: a single step with a defender impact has cue 18, impact 24, death 28 and
         * pressure 29, so the summary lands on 30.
         */
        private int summaryTick() {
            return steps.isEmpty() ? 134 : steps.get(steps.size() - 1).pressureTick() + 1;
        }

        /**
         * Waits 2 ticks after the last step's cleanup, or uses 140 when there are no steps.
         * Example: one ordinary step at index 0 cleans up at 28 + 8 = 36, so the final sync falls
         * on 38 and endTick on 50. If that step kills a boss, cleanup is at 52, the sync at 54 and
         * the end at 66.
         */
        private int finalSyncTick() {
            return steps.isEmpty() ? 140 : steps.get(steps.size() - 1).cleanupTick() + 2;
        }

        private int endTick() {
            return finalSyncTick() + 12;
        }

        private List<ResolutionStep> steps() {
            return steps;
        }

        /**
         * Only the two board lists carry data here. Every other field is zero, empty, NONE, -1 or
         * false, so nothing but the boards should be read from this snapshot.
         */
        private static BattleSnapshot snapshotFromLists(List<BattleSnapshot.UnitView> playerBefore,
                                                        List<BattleSnapshot.UnitView> enemyBefore) {
            return new BattleSnapshot(BattlePhase.ATTACK, BattleOutcome.ONGOING, Owner.PLAYER, 0, 0, 0, 0, 0, false, false,
                    BattleAffix.NONE, false, false, 0, 0, 0, 0, -1, false, false, 0, 0, -1, false, false, 0, 0, -1,
                    false, false, 0, 0, -1, -1, BossMechanicView.none(), List.of(), 0, 0, 0, List.of(),
                    playerBefore, enemyBefore, List.of(), List.of(), List.of(), List.of());
        }

        private boolean hasPostSnapshot() {
            return playerAfter != null && enemyAfter != null;
        }

        /**
         * Indexes the list by lane directly, so it relies on the before-turn board holding one
         * entry per lane.
         */
        private BattleSnapshot.UnitView unitBefore(Owner owner, int lane) {
            return owner == Owner.PLAYER ? playerBefore.get(lane) : enemyBefore.get(lane);
        }

        /**
         * Returns null until the post-battle snapshot has been set.
         */
        private BattleSnapshot.UnitView unitAfter(Owner owner, int lane) {
            if (!hasPostSnapshot()) {
                return null;
            }
            return owner == Owner.PLAYER ? playerAfter.get(lane) : enemyAfter.get(lane);
        }

        private boolean cameraApplied() {
            return cameraApplied;
        }

        private void markCameraApplied() {
            cameraApplied = true;
        }

        private boolean cameraChanged() {
            return cameraChanged;
        }

        private void markCameraChanged() {
            cameraChanged = true;
        }
    }

    /**
     * 战场槽位定位：描述某一方的某条车道上的槽位位置
     */
    private record TargetSlot(Owner owner, int lane) {
    }

    /**
     * 战场槽位引用：描述某一方的某条车道的槽位引用
     */
    private record BoardSlotRef(Owner owner, int lane) {
    }

    /**
     * 对战解析步骤：描述一次攻击动作的完整结算过程
     */
    private static final class ResolutionStep {
        private final Owner attackerOwner;
        private final String cardId;
        private final int lane;
        private Owner defenderOwner;
        private String defenderCardId;
        private int defenderAttack;
        private boolean attackerSilent;
        private int beforeHealth;
        private int maxHealth;
        private int afterHealth;
        private final int cueTick;
        private final int impactTick;
        private final int deathTick;
        private final List<UUID> pendingRemovals = new ArrayList<>();
        private Integer pressureAfter;
        /**
         * Despite its name, this holds the health left on whichever boss was hit, and
         * bossCardIdAfter says which boss that was. A null value means no boss took a direct hit
         * in this step.
         */
        private Integer ghastBossHealthAfter;
        private String bossCardIdAfter = "";
        private Integer bossPlayerHealthAfter;
        private int directAmount;
        private boolean reflectingGhastFireball;
        private final List<BattleEvent> triggeredEvents = new ArrayList<>();
        private List<BattleSnapshot.UnitView> playerAfterStep = List.of();
        private List<BattleSnapshot.UnitView> enemyAfterStep = List.of();

        /**
         * The defender defaults to the attacker's opponent with an empty card and zero health
         * until applyHit runs. Until then hasDefenderImpact is false, so timing uses the no-impact
         * path.
         */
        private ResolutionStep(Owner attackerOwner, String cardId, int lane, int cueTick) {
            this.attackerOwner = attackerOwner;
            this.cardId = cardId;
            this.lane = lane;
            this.defenderOwner = attackerOwner.opponent();
            this.defenderCardId = "";
            this.defenderAttack = 0;
            this.beforeHealth = 0;
            this.maxHealth = 0;
            this.afterHealth = 0;
            this.cueTick = cueTick;
            this.impactTick = cueTick + 6;
            this.deathTick = impactTick + 4;
        }

        /**
         * Steps start 16 ticks apart, beginning at 18. Step 0 cues at 18 and step 2 at 50. Each
         * step's impact and death ticks follow its cue at fixed offsets.
         */
        private static ResolutionStep fromAttackStart(int stepIndex, BattleEvent event) {
            int cueTick = 18 + stepIndex * 16;
            return new ResolutionStep(event.sourceOwner(), event.sourceCardId(), event.sourceLane(), cueTick);
        }

        private void setAttackerSilent(boolean attackerSilent) {
            this.attackerSilent = attackerSilent;
        }

        private void setPressureAfter(int pressureAfter) {
            this.pressureAfter = pressureAfter;
        }

        private void addTriggeredEvent(BattleEvent event) {
            triggeredEvents.add(event);
        }

        private void captureBoard(ResolutionBoard board) {
            this.playerAfterStep = board.snapshot(Owner.PLAYER);
            this.enemyAfterStep = board.snapshot(Owner.ENEMY);
        }

        /**
         * If the defender is not on the board, its attack counts as 0 and its max health falls
         * back to its health before the hit. The board keeps the new health so later steps see the
         * damage.
         */
        private void applyHit(ResolutionBoard board, BattleEvent event) {
            this.defenderOwner = event.targetOwner();
            this.defenderCardId = event.targetCardId();
            this.beforeHealth = event.targetHealthBefore();
            this.afterHealth = event.targetHealthAfter();
            ResolutionUnit defender = board.unit(event.targetOwner(), event.targetLane());
            this.defenderAttack = defender == null ? 0 : defender.attack();
            this.maxHealth = defender == null ? beforeHealth : defender.maxHealth();
            if (defender != null) {
                defender.setHealth(afterHealth);
            }
        }

        /**
         * The pressure after the hit doubles as boss health when an enemy boss is involved. It
         * doubles as player health when the target is the player with a blank card id. The
         * reflecting flag is only ever set here, never cleared.
         */
        private void applyDirectHit(BattleEvent event) {
            this.directAmount = event.amount();
            this.pressureAfter = event.pressureAfter();
            if ("fireball_block".equals(event.sourceCardId()) && "ghast".equals(event.targetCardId())) {
                this.reflectingGhastFireball = true;
            }
            // Boss detection also matches when the boss card is the source, not just the target.
            if (event.targetOwner() == Owner.ENEMY && isBossTarget(event)) {
                this.ghastBossHealthAfter = event.pressureAfter();
                this.bossCardIdAfter = bossCardId(event);
            } else if (event.targetOwner() == Owner.PLAYER && event.targetCardId().isBlank()) {
                this.bossPlayerHealthAfter = event.pressureAfter();
            }
        }

        private Owner attackerOwner() {
            return attackerOwner;
        }

        private String cardId() {
            return cardId;
        }

        private int lane() {
            return lane;
        }

        private int cueTick() {
            return cueTick;
        }

        private int impactTick() {
            return impactTick;
        }

        private int deathTick() {
            return deathTick;
        }

        /**
         * Recovery starts 1 tick before impact.
         */
        private int recoverTick() {
            return impactTick - 1;
        }

        /**
         * Pressure lands 1 tick after the death tick if a defender was hit, otherwise 1 tick after
         * impact.
         */
        private int pressureTick() {
            return hasDefenderImpact() ? deathTick + 1 : impactTick + 1;
        }

        private int hudTick() {
            return hasDefenderImpact() ? impactTick : pressureTick();
        }

        private int hudExpiryTick() {
            return 22;
        }

        /**
         * A boss kill holds the cleanup 24 ticks after death, not 8, which also pushes back every
         * tick derived from the last step.
         */
        private int cleanupTick() {
            if (killsBoss()) {
                return deathTick + 24;
            }
            return deathTick + 8;
        }

        private Integer pressureAfter() {
            return pressureAfter;
        }

        private Integer ghastBossHealthAfter() {
            return ghastBossHealthAfter;
        }

        private String bossCardIdAfter() {
            return bossCardIdAfter;
        }

        /**
         * A boss kill requires a recorded boss health of 0 or lower.
         */
        private boolean killsBoss() {
            return ghastBossHealthAfter != null && ghastBossHealthAfter <= 0;
        }

        private Integer bossPlayerHealthAfter() {
            return bossPlayerHealthAfter;
        }

        private int directAmount() {
            return directAmount;
        }

        private boolean attackerSilent() {
            return attackerSilent;
        }

        private boolean isReflectingGhastFireball() {
            return reflectingGhastFireball;
        }

        /**
         * A hit on a defender that already had 0 health, or a direct hit that never calls
         * applyHit, counts as having no impact. This moves pressureTick and hudTick earlier.
         */
        private boolean hasDefenderImpact() {
            return beforeHealth > 0;
        }

        private Owner defenderOwner() {
            return defenderOwner;
        }

        private String defenderCardId() {
            return defenderCardId;
        }

        private int defenderAttack() {
            return defenderAttack;
        }

        private int beforeHealth() {
            return beforeHealth;
        }

        private int maxHealth() {
            return maxHealth;
        }

        private int afterHealth() {
            return afterHealth;
        }

        private List<BattleEvent> triggeredEvents() {
            return List.copyOf(triggeredEvents);
        }

        private BattleSnapshot.UnitView unitAfterStep(Owner owner, int lane) {
            // Returns null for lanes outside 0..3, and for a step whose board was never captured.
            if (lane < 0 || lane >= 4) {
                return null;
            }
            List<BattleSnapshot.UnitView> units = owner == Owner.PLAYER ? playerAfterStep : enemyAfterStep;
            return units.isEmpty() ? null : units.get(lane);
        }

        /**
         * The list never holds duplicates. The getter below hands out a copy.
         */
        private void addPendingRemoval(UUID pendingRemoval) {
            if (!pendingRemovals.contains(pendingRemoval)) {
                pendingRemovals.add(pendingRemoval);
            }
        }

        private boolean hasPendingRemoval(UUID pendingRemoval) {
            return pendingRemovals.contains(pendingRemoval);
        }

        private List<UUID> pendingRemovals() {
            return List.copyOf(pendingRemovals);
        }

        private void clearPendingRemovals() {
            pendingRemovals.clear();
        }

        /**
         * A burn aimed at the player with a negative lane sets both player health and pressure. A
         * burn on a unit clamps health at 0, and only a BURN event wears down the burning status.
         */
        private void applyBurn(ResolutionBoard board, BattleEvent event) {
            if (event.targetOwner() == Owner.PLAYER && event.targetLane() < 0) {
                bossPlayerHealthAfter = event.targetHealthAfter();
                pressureAfter = event.targetHealthAfter();
                return;
            }
            ResolutionUnit defender = board.unit(event.targetOwner(), event.targetLane());
            if (defender != null) {
                defender.setHealth(Math.max(0, event.targetHealthAfter()));
                if (event.type() == BattleEventType.BURN) {
                    defender.tickStatus("burning");
                }
            }
        }

        private void applyStatus(ResolutionBoard board, BattleEvent event, String statusId, int amount) {
            ResolutionUnit unit = board.unit(event.targetOwner(), event.targetLane());
            if (unit != null) {
                unit.addStatus(statusId, amount);
            }
        }

        private void applyStatusCleared(ResolutionBoard board, BattleEvent event) {
            ResolutionUnit unit = board.unit(event.targetOwner(), event.targetLane());
            if (unit != null) {
                unit.removeStatus(event.sourceCardId());
            }
        }

        private void applySigilApplied(ResolutionBoard board, BattleEvent event) {
            ResolutionUnit unit = board.unit(event.targetOwner(), event.targetLane());
            if (unit == null) {
                return;
            }
            // A source with the BURNING sigil, or a ghast source, burns the target for at least 1.
            // Wool adds SILENT and fireball_block adds FIREBALL_BLOCK. Any other source leaves the
            // unit unchanged.
            if (hasSigil(event.sourceCardId(), Sigil.BURNING) || "ghast".equals(event.sourceCardId())) {
                unit.addStatus("burning", Math.max(1, event.amount()));
            } else if ("wool".equals(event.sourceCardId())) {
                unit.addSigil(Sigil.SILENT.name());
            } else if ("fireball_block".equals(event.sourceCardId())) {
                unit.addSigil(Sigil.FIREBALL_BLOCK.name());
            }
        }

        private void applyWeb(ResolutionBoard board, BattleEvent event) {
            ResolutionUnit unit = board.unit(event.targetOwner(), event.targetLane());
            if (unit == null) {
                return;
            }
            // A web skip uses up one turn of webbed. Any other web event adds at least 1.
            if (event.type() == BattleEventType.WEB_SKIP) {
                unit.tickStatus("webbed");
            } else {
                unit.addStatus("webbed", Math.max(1, event.amount()));
            }
        }

        /**
         * Growth can only raise max health, never lower it.
         */
        private void applyGrowth(ResolutionBoard board, BattleEvent event) {
            ResolutionUnit unit = board.unit(event.targetOwner(), event.targetLane());
            if (unit != null) {
                unit.setMaxHealth(Math.max(unit.maxHealth(), event.targetHealthAfter()));
            }
        }

        /**
         * The new unit takes the card's attack, sigils and base health as its maximum, with at
         * least 1 current health, and keeps the previous unit's statuses. An unknown card id
         * leaves the slot as it was.
         */
        private void applyTransform(ResolutionBoard board, BattleEvent event) {
            ResolutionUnit previous = board.unit(event.targetOwner(), event.targetLane());
            BuiltinCards.find(event.targetCardId()).ifPresent(card -> board.place(new ResolutionUnit(
                    event.targetOwner(), event.targetLane(), card.id(), card.attack(),
                    Math.max(1, event.targetHealthAfter()), card.health(),
                    card.sigils().stream().map(Enum::name).toList(),
                    previous == null ? List.of() : previous.statuses())));
        }

        private static boolean isBossTarget(BattleEvent event) {
            return "ghast".equals(event.targetCardId())
                    || "ghast".equals(event.sourceCardId())
                    || "warden".equals(event.targetCardId())
                    || "warden".equals(event.sourceCardId())
                    || "wither".equals(event.targetCardId())
                    || "wither".equals(event.sourceCardId())
                    || "ender_dragon".equals(event.targetCardId())
                    || "ender_dragon".equals(event.sourceCardId())
                    || "fireball_block".equals(event.sourceCardId())
                    || "fireball_block".equals(event.targetCardId());
        }

        /**
         * Priority is ender_dragon, then warden, then wither. Any other case, including a
         * fireball_block event alone, reports ghast.
         */
        private static String bossCardId(BattleEvent event) {
            if ("ender_dragon".equals(event.targetCardId()) || "ender_dragon".equals(event.sourceCardId())) {
                return "ender_dragon";
            }
            if ("warden".equals(event.targetCardId()) || "warden".equals(event.sourceCardId())) {
                return "warden";
            }
            if ("wither".equals(event.targetCardId()) || "wither".equals(event.sourceCardId())) {
                return "wither";
            }
            return "ghast";
        }

        private void applyDeath(ResolutionBoard board, BattleEvent event) {
            board.remove(event.targetOwner(), event.targetLane());
        }

        /**
         * Deals 1 damage, floored at 0, to the target lane and both neighbours on both sides. At
         * an edge lane the loop also looks up a lane just outside 0..3.
         */
        private void applyExplosion(ResolutionBoard board, BattleEvent event) {
            int explosionLane = event.targetLane();
            for (Owner owner : Owner.values()) {
                for (int splashLane = explosionLane - 1; splashLane <= explosionLane + 1; splashLane++) {
                    ResolutionUnit unit = board.unit(owner, splashLane);
                    if (unit != null) {
                        unit.setHealth(Math.max(0, unit.health() - 1));
                    }
                }
            }
        }

        /**
         * A split never overwrites an occupied slot. The spawn enters at full health with no
         * statuses.
         */
        private void applySplit(ResolutionBoard board, BattleEvent event) {
            if (board.unit(event.targetOwner(), event.targetLane()) != null) {
                return;
            }
            CardDefinition card = SplitSpawnRules.splitSpawnFor(event.targetCardId());
            board.place(new ResolutionUnit(event.targetOwner(), event.targetLane(), card.id(), card.attack(), card.health(), card.health(), List.of()));
        }

        /**
         * Only deaths with both an owner and a lane of at least 0 count. Duplicates stay, in event
         * order.
         */
        private List<BoardSlotRef> deathSlots() {
            List<BoardSlotRef> slots = new ArrayList<>();
            for (BattleEvent event : triggeredEvents) {
                if (event.type() == BattleEventType.UNIT_DIED && event.targetOwner() != null && event.targetLane() >= 0) {
                    slots.add(new BoardSlotRef(event.targetOwner(), event.targetLane()));
                }
            }
            return slots;
        }
    }

}
