package org.elneren.infinite_card.world;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.class_1297;
import net.minecraft.class_1934;
import net.minecraft.class_2338;
import net.minecraft.class_2394;
import net.minecraft.class_2680;
import net.minecraft.class_3213;
import net.minecraft.class_3218;
import net.minecraft.class_3414;
import org.elneren.infinite_card.adventure.BattleTheme;
import org.elneren.infinite_card.battle.BattleSnapshot;
import org.elneren.infinite_card.battle.Owner;
import org.elneren.infinite_card.card.Sigil;

public final class BattleArenaManager {

    private record TargetSlot(Owner owner, int lane) {
    }

    private static final class ResolutionBoard {
        /**
         * Indexed by owner ordinal, then lane. There are four lanes per side.
         */
        private final ResolutionUnit[][] units = new ResolutionUnit[Owner.values().length][4];

        private static ResolutionBoard from(BattleSnapshot snapshot) {
            ResolutionBoard board = new ResolutionBoard();
            for (BattleSnapshot.UnitView unit : snapshot.playerBoard()) {
                // Empty views are skipped. If two views share a lane, the later one replaces the
                // earlier.
                if (!unit.empty()) {
                    board.place(new ResolutionUnit(Owner.PLAYER, unit.lane(), unit.cardId(), unit.attack(), unit.health(), unit.maxHealth(), unit.sigils(), unit.statuses()));
                }
            }
            for (BattleSnapshot.UnitView unit : snapshot.enemyBoard()) {
                if (!unit.empty()) {
                    board.place(new ResolutionUnit(Owner.ENEMY, unit.lane(), unit.cardId(), unit.attack(), unit.health(), unit.maxHealth(), unit.sigils(), unit.statuses()));
                }
            }
            return board;
        }

        private List<BattleSnapshot.UnitView> snapshot(Owner owner) {
            List<BattleSnapshot.UnitView> snapshot = new ArrayList<>();
            // Always returns four views in lane order, with an empty placeholder for each vacant
            // lane.
            for (int lane = 0; lane < 4; lane++) {
                ResolutionUnit unit = unit(owner, lane);
                snapshot.add(unit == null ? BattleSnapshot.UnitView.empty(lane) : new BattleSnapshot.UnitView(lane, unit.cardId(), unit.attack(), unit.health(), unit.maxHealth(), false, unit.sigils(), unit.statuses()));
            }
            return snapshot;
        }

        private ResolutionUnit unit(Owner owner, int lane) {
            // A lane outside the board reads as empty instead of throwing.
            if (lane < 0 || lane >= 4) {
                return null;
            }
            return units[owner.ordinal()][lane];
        }

        private void place(ResolutionUnit unit) {
            // Unlike unit and remove, this does not check the lane, so a lane outside 0..3 throws
            // instead of being ignored.
            units[unit.owner().ordinal()][unit.lane()] = unit;
        }

        private void remove(Owner owner, int lane) {
            if (lane >= 0 && lane < 4) {
                units[owner.ordinal()][lane] = null;
            }
        }
    }

    private static final class ResolutionUnit {
        private final Owner owner;
        private final int lane;
        private final String cardId;
        private final int attack;
        private int maxHealth;
        private final List<String> sigils;
        private final Map<String, Integer> statuses;
        private int health;

        private ResolutionUnit(Owner owner, int lane, String cardId, int attack, int health, int maxHealth, List<String> sigils) {
            this(owner, lane, cardId, attack, health, maxHealth, sigils, List.of());
        }

        private ResolutionUnit(Owner owner, int lane, String cardId, int attack, int health, int maxHealth, List<String> sigils, List<BattleSnapshot.StatusIconView> statuses) {
            this.owner = owner;
            this.lane = lane;
            this.cardId = cardId;
            this.attack = attack;
            this.maxHealth = maxHealth;
            this.health = health;
            // The sigils are copied, so addSigil changes only this unit and not the list it was
            // built from.
            this.sigils = new ArrayList<>(sigils);
            this.statuses = new HashMap<>();
            for (BattleSnapshot.StatusIconView status : statuses) {
                // Null or blank ids are dropped and amounts are raised to at least 1. If an id
                // repeats, the last entry wins.
                if (status.id() != null && !status.id().isBlank()) {
                    this.statuses.put(status.id(), Math.max(1, status.amount()));
                }
            }
        }

        private Owner owner() {
            return owner;
        }

        private int lane() {
            return lane;
        }

        private String cardId() {
            return cardId;
        }

        private int attack() {
            return attack;
        }

        private int maxHealth() {
            return maxHealth;
        }

        private int health() {
            return health;
        }

        private boolean hasSigil(Sigil sigil) {
            // Sigils are stored as enum names, so this matches on Sigil.name().
            return sigils.contains(sigil.name());
        }

        private List<String> sigils() {
            // Returns a copy, so callers cannot change the unit's sigils through it.
            return List.copyOf(sigils);
        }

        private void addSigil(String sigil) {
            // Null, blank and duplicate sigils are ignored.
            if (sigil != null && !sigil.isBlank() && !sigils.contains(sigil)) {
                sigils.add(sigil);
            }
        }

        private List<BattleSnapshot.StatusIconView> statuses() {
            List<BattleSnapshot.StatusIconView> result = new ArrayList<>();
            for (Map.Entry<String, Integer> entry : statuses.entrySet()) {
                // Only positive amounts are reported. The order follows HashMap iteration and is
                // not fixed.
                if (entry.getValue() > 0) {
                    result.add(new BattleSnapshot.StatusIconView(entry.getKey(), entry.getValue()));
                }
            }
            return result;
        }

        private void addStatus(String statusId, int amount) {
            if (statusId == null || statusId.isBlank()) {
                return;
            }
            // Keeps the larger of the stored and the new amount; it never adds them up. With 3
            // stored, adding 2 keeps 3 and adding 5 makes it 5. Amounts below 1 count as 1.
            statuses.put(statusId, Math.max(statuses.getOrDefault(statusId, 0), Math.max(1, amount)));
        }

        private void removeStatus(String statusId) {
            statuses.remove(statusId);
        }

        private void tickStatus(String statusId) {
            // A missing status counts as 0 and stays missing. A stored 2 becomes 1, and a stored 1
            // is removed rather than kept at zero.
            int next = statuses.getOrDefault(statusId, 0) - 1;
            if (next <= 0) {
                statuses.remove(statusId);
            } else {
                statuses.put(statusId, next);
            }
        }

        private void setHealth(int health) {
            this.health = health;
        }

        private void setMaxHealth(int maxHealth) {
            this.maxHealth = maxHealth;
        }
    }

    public static final class Arena {
        private final UUID owner;
        private final String worldKey;
        private final class_2338 origin;
        private final BattleTheme theme;
        private final class_1934 previousGameMode;
        private final double previousMaxHealth;
        private final float previousHealth;
        private final boolean bossArena;
        private final Map<class_2338, class_2680> originalBlocks = new HashMap<>();
        private final Map<UUID, TargetSlot> visualTargets = new HashMap<>();
        private final Map<UUID, String> visualCardIds = new HashMap<>();
        private final Map<UUID, UUID> visualTraitLabels = new HashMap<>();
        private final Map<UUID, Long> hudLabels = new HashMap<>();
        private final List<UUID> visualEntities = new ArrayList<>();
        private final List<UUID> labelEntities = new ArrayList<>();
        private final List<UUID> ghastFireballWarnings = new ArrayList<>();
        private class_3213 pressureBar;
        private EndTurnResolution resolution;
        private long lastStatusTick;

        public Arena(UUID owner, String worldKey, class_2338 origin, BattleTheme theme, class_1934 previousGameMode, double previousMaxHealth, float previousHealth) {
            this(owner, worldKey, origin, theme, previousGameMode, previousMaxHealth, previousHealth, false);
        }

        public Arena(UUID owner, String worldKey, class_2338 origin, BattleTheme theme, class_1934 previousGameMode, double previousMaxHealth, float previousHealth, boolean forceBossArena) {
            this.owner = owner;
            this.worldKey = worldKey;
            this.origin = origin;
            this.theme = theme;
            this.previousGameMode = previousGameMode;
            this.previousMaxHealth = previousMaxHealth;
            this.previousHealth = previousHealth;
            // Fixed when the arena is created. Forcing can only turn boss mode on, never off.
            this.bossArena = forceBossArena || isGhastBossArena(owner);
        }

        public UUID owner() {
            return owner;
        }

        public String worldKey() {
            return worldKey;
        }

        public class_2338 origin() {
            return origin;
        }

        public BattleTheme theme() {
            return theme;
        }

        public class_1934 previousGameMode() {
            return previousGameMode;
        }

        public double previousMaxHealth() {
            return previousMaxHealth;
        }

        public float previousHealth() {
            return previousHealth;
        }

        public boolean bossArena() {
            return bossArena;
        }

        public boolean isResolving() {
            return resolution != null;
        }

        public EndTurnResolution resolution() {
            return resolution;
        }

        public void setResolution(EndTurnResolution resolution) {
            this.resolution = resolution;
        }

        public void clearResolution() {
            this.resolution = null;
        }

        public class_3213 pressureBar() {
            return pressureBar;
        }

        public void setPressureBar(class_3213 pressureBar) {
            this.pressureBar = pressureBar;
        }

        /**
         * Returns the live list, so changes made by callers change the arena's own list.
         */
        public List<UUID> visualEntities() {
            return visualEntities;
        }

        public void rememberVisualTarget(UUID entityId, String rowName, class_2338 slot, String cardId) {
            visualCardIds.put(entityId, cardId);
            // The card id is kept for every row. A target slot is recorded only when the row name
            // is exactly "Player" or "Enemy" and the position falls on one of that row's lanes.
            if ("Player".equals(rowName)) {
                int lane = playerLaneAt(slot);
                if (lane >= 0) {
                    visualTargets.put(entityId, new TargetSlot(Owner.PLAYER, lane));
                }
            } else if ("Enemy".equals(rowName)) {
                int lane = enemyLaneAt(slot);
                if (lane >= 0) {
                    visualTargets.put(entityId, new TargetSlot(Owner.ENEMY, lane));
                }
            }
        }

        public TargetSlot visualTarget(UUID entityId) {
            return visualTargets.get(entityId);
        }

        public void clearVisualTargets() {
            // Registered entities and trait labels are left in place. Only the slot and card-id
            // lookups are dropped.
            visualTargets.clear();
            visualCardIds.clear();
        }

        public String visualCardId(UUID entityId) {
            // An unknown entity gives an empty string, not null.
            return visualCardIds.getOrDefault(entityId, "");
        }

        public void rememberVisualTraitLabel(UUID entityId, UUID labelId) {
            visualTraitLabels.put(entityId, labelId);
        }

        public boolean hasVisualTraitLabel(UUID entityId) {
            return visualTraitLabels.containsKey(entityId);
        }

        public UUID removeVisualTraitLabel(UUID entityId) {
            return visualTraitLabels.remove(entityId);
        }

        public void clearVisualTraitLabels() {
            visualTraitLabels.clear();
        }

        public class_1297 findVisualEntity(class_3218 world, Owner owner, int lane) {
            // Searches a copy of the list, so it is not affected by changes to visualEntities
            // during the search. Entities without a recorded slot are skipped, and the first match
            // in registration order wins.
            for (UUID entityId : List.copyOf(visualEntities)) {
                TargetSlot slot = visualTargets.get(entityId);
                if (slot != null && slot.owner() == owner && slot.lane() == lane) {
                    return world.method_14190(entityId);
                }
            }
            return null;
        }

        public void unregisterVisualEntity(UUID entityId) {
            // Drops the entity from all four collections that track it.
            visualTargets.remove(entityId);
            visualCardIds.remove(entityId);
            visualTraitLabels.remove(entityId);
            visualEntities.remove(entityId);
        }

        public List<UUID> labelEntities() {
            return labelEntities;
        }

        public Map<UUID, Long> hudLabels() {
            return hudLabels;
        }

        public void rememberHudLabel(UUID entityId, long expiresAt) {
            hudLabels.put(entityId, expiresAt);
        }

        public void forgetHudLabel(UUID entityId) {
            hudLabels.remove(entityId);
        }

        public void clearHudLabels() {
            hudLabels.clear();
        }

        public List<UUID> ghastFireballWarnings() {
            return ghastFireballWarnings;
        }

        public void rememberGhastFireballWarning(UUID labelId) {
            // The same label id is stored at most once.
            if (!ghastFireballWarnings.contains(labelId)) {
                ghastFireballWarnings.add(labelId);
            }
        }

        public void clearGhastFireballWarnings() {
            ghastFireballWarnings.clear();
        }

        public long lastStatusTick() {
            return lastStatusTick;
        }

        public void setLastStatusTick(long lastStatusTick) {
            this.lastStatusTick = lastStatusTick;
        }

        public void remember(class_3218 world, class_2338 pos) {
            // Only the first state seen for a position is kept, so calling this again after the
            // block has changed does not overwrite the state restore puts back.
            originalBlocks.putIfAbsent(pos.method_10062(), world.method_8320(pos));
        }

        public void restore(class_3218 world) {
            for (Map.Entry<class_2338, class_2680> entry : originalBlocks.entrySet()) {
                // 35: notify neighbours and listeners, force the state
                world.method_8652(entry.getKey(), entry.getValue(), 35);
            }
            // Cleared after restoring, so a second restore call does not write the old states
            // again.
            originalBlocks.clear();
            visualTargets.clear();
            visualEntities.clear();
            labelEntities.clear();
            hudLabels.clear();
            ghastFireballWarnings.clear();
        }

        public boolean containsSlot(class_2338 slot) {
            for (int lane = 0; lane < 4; lane++) {
                // Needs an exact match on the slot block, unlike playerLaneAt and enemyLaneAt,
                // which also accept the blocks above it. The incoming row counts here but is never
                // a target.
                if (playerSlot(lane).equals(slot) || enemySlot(lane).equals(slot) || incomingSlot(lane).equals(slot)) {
                    return true;
                }
            }
            return false;
        }

        public TargetSlot targetSlotAt(class_2338 pos) {
            // The player row is checked first. The rows are two blocks apart in z, so no position
            // matches both.
            int playerLane = playerLaneAt(pos);
            if (playerLane >= 0) {
                return new TargetSlot(Owner.PLAYER, playerLane);
            }
            int enemyLane = enemyLaneAt(pos);
            if (enemyLane >= 0) {
                return new TargetSlot(Owner.ENEMY, enemyLane);
            }
            return null;
        }

        public int playerLaneAt(class_2338 pos) {
            for (int lane = 0; lane < 4; lane++) {
                if (matchesBoardSlot(pos, playerSlot(lane))) {
                    return lane;
                }
            }
            return -1;
        }

        public int enemyLaneAt(class_2338 pos) {
            for (int lane = 0; lane < 4; lane++) {
                if (matchesBoardSlot(pos, enemySlot(lane))) {
                    return lane;
                }
            }
            return -1;
        }

        // A slot also matches the blocks stacked up to four above it.
        private boolean matchesBoardSlot(class_2338 pos, class_2338 slot) {
            for (int y = 0; y <= 4; y++) {
                if (slot.method_10086(y).equals(pos)) {
                    return true;
                }
            }
            return false;
        }

        public class_2338 playerSlot(int lane) {
            return origin.method_10069(laneOffset(lane), 0, 0);
        }

        public class_2338 enemySlot(int lane) {
            // Rows go back in z from the origin: player at 0, enemy at -2, incoming at -4, and the
            // boss at -8.
            return origin.method_10069(laneOffset(lane), 0, -2);
        }

        public class_2338 incomingSlot(int lane) {
            return origin.method_10069(laneOffset(lane), 0, -4);
        }

        public class_2338 bossSlot() {
            return origin.method_10069(0, 0, -8);
        }

        public class_2338 deckBarrel() {
            return origin.method_10069(-3, 1, 3);
        }

        public class_2338 sideBarrel() {
            return origin.method_10069(3, 1, 3);
        }

        public class_2338 endTurnBell() {
            return origin.method_10069(0, 1, 3);
        }

        public class_2338 incomingLabel() {
            return origin.method_10069(0, 1, -5);
        }

        public class_2338 themeLabel() {
            return origin.method_10069(0, 1, 2);
        }

        // Lanes sit two blocks apart, centred on the origin.
        private int laneOffset(int lane) {
            // Lanes 0..3 give x offsets -3, -1, 1 and 3. Other lane values are not checked and
            // give positions off the board, for example lane 4 gives 5.
            return lane * 2 - 3;
        }
    }

    private record ArenaPalette(class_2680 floor, class_2680 border, class_2680 accent) {
    }

    private record ResolutionCue(class_2394 particle, class_3414 sound, int particleCount, double particleSpeed, float volume, float pitch) {
    }
}
