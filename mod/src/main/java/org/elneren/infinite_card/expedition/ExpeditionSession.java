/*
 * Holds the mutable state of one player's expedition run. The constructor fixes the mission, the
 * identity, the saved hotbar and selected slot, the world key and the anchor. Fields set later
 * cover the placed structure and the original blocks recorded for it, tracked entity ids, run
 * cards, action choices and tick-based timers. Most members are plain accessors; the ones with
 * logic clamp values or keep linked fields in step, as when configureStructure moves the landmark
 * to the relic or setObjectiveIndex resets the defend counters. The collection getters return the
 * live fields rather than copies, so callers change them in place.
 */
package org.elneren.infinite_card.expedition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_5321;

import org.elneren.infinite_card.card.CardFinish;

final class ExpeditionSession {
    private final UUID playerId;
    private final ExpeditionIdentityConfig identity;
    private final ExpeditionMissionConfig mission;
    private final String identityStorageKey;
    private final CardFinish identityFinish;
    private final UUID sealedIdentityCardId;
    private final boolean campaignMission;
    /**
     * Kept as the list the caller passed in, not a copy, so later changes to that list show up
     * here.
     */
    private final List<class_1799> hotbarBackup;
    private final int selectedSlotBackup;
    private final class_5321<class_1937> worldKey;
    private final class_2338 anchorPos;
    /**
     * Starts true; only setGuardedInventory changes it.
     */
    private boolean guardedInventory = true;

    private class_2338 landmarkPos;
    /**
     * The empty string marks "no template", which hasStructure tests for with isBlank.
     */
    private String structureTemplateId = "";
    private class_2338 structureOrigin;
    private class_2338 relicPos;
    private final List<class_2338> guardianSpawnPositions = new ArrayList<>();
    /**
     * Insertion order is kept, so iteration follows the order in which blocks were recorded;
     * clearStructureState empties it.
     */
    private final Map<class_2338, ExpeditionBlockSnapshot> originalBlocks = new LinkedHashMap<>();
    /**
     * Keyed by ability id; an ability with no entry reads as tick 0 through cooldownUntilTick.
     */
    private final Map<String, Integer> cooldownUntilTick = new HashMap<>();
    private final Set<UUID> guardianEntityIds = new HashSet<>();
    /**
     * Keyed by card config id in insertion order; addRunCard merges repeat additions into the
     * existing entry.
     */
    private final Map<String, ExpeditionRunCardState> runCards = new LinkedHashMap<>();
    private final Map<String, UUID> temporaryPartnerEntityIds = new HashMap<>();
    private final Set<String> selectedActionIds = new LinkedHashSet<>();
    /**
     * Actions the hotbar has already offered. Only other actions fill free slots, so an action the
     * player removed stays off until added back.
     */
    private final Set<String> offeredActionIds = new HashSet<>();

    private UUID partnerEntityId;
    private UUID landmarkEntityId;
    private int knockbackBuffUntilTick;
    private double knockbackResistanceAmount;
    private int explosionImmunityUntilTick;
    private int abandonConfirmUntilTick;
    private int objectiveIndex;
    private int defendStartedTick;
    private int defendWavesSpawned;
    // -1 means no override; the configured guardian count is used
    private int remainingGuardians = -1;
    private UUID autonomousPartnerTargetId;
    private int autonomousPartnerChargeTicks;
    private int autonomousPartnerCooldownTicks;
    private UUID markedTargetId;
    private int markedTargetTicks;

    ExpeditionSession(UUID playerId, ExpeditionIdentityConfig identity, ExpeditionMissionConfig mission,
                      String identityStorageKey, CardFinish identityFinish, UUID sealedIdentityCardId,
                      boolean campaignMission, List<class_1799> hotbarBackup, int selectedSlotBackup,
                      class_5321<class_1937> worldKey, class_2338 anchorPos, class_2338 landmarkPos) {
        this.playerId = playerId;
        this.identity = identity;
        this.mission = mission;
        this.identityStorageKey = identityStorageKey;
        // A null finish falls back to STANDARD, so identityFinish() never returns null.
        this.identityFinish = identityFinish == null ? CardFinish.STANDARD : identityFinish;
        this.sealedIdentityCardId = sealedIdentityCardId;
        this.campaignMission = campaignMission;
        this.hotbarBackup = hotbarBackup;
        this.selectedSlotBackup = selectedSlotBackup;
        this.worldKey = worldKey;
        // Both positions must be non-null, because method_10062 is called on them directly and a
        // null would throw here.
        this.anchorPos = anchorPos.method_10062();
        this.landmarkPos = landmarkPos.method_10062();
    }

    UUID playerId() { return playerId; }
    ExpeditionIdentityConfig identity() { return identity; }
    ExpeditionMissionConfig mission() { return mission; }
    String identityStorageKey() { return identityStorageKey; }
    CardFinish identityFinish() { return identityFinish; }
    UUID sealedIdentityCardId() { return sealedIdentityCardId; }
    boolean campaignMission() { return campaignMission; }
    List<class_1799> hotbarBackup() { return hotbarBackup; }
    int selectedSlotBackup() { return selectedSlotBackup; }
    class_5321<class_1937> worldKey() { return worldKey; }
    class_2338 anchorPos() { return anchorPos; }
    boolean guardedInventory() { return guardedInventory; }
    void setGuardedInventory(boolean guardedInventory) { this.guardedInventory = guardedInventory; }

    class_2338 landmarkPos() { return landmarkPos; }
    /**
     * A null argument throws, since method_10062 is called on it.
     */
    void setLandmarkPos(class_2338 landmarkPos) { this.landmarkPos = landmarkPos.method_10062(); }

    /**
     * All three parts are required, so a template id set with a null origin or null relic still
     * reads as no structure.
     */
    boolean hasStructure() {
        return !structureTemplateId.isBlank() && structureOrigin != null && relicPos != null;
    }

    String structureTemplateId() { return structureTemplateId; }
    class_2338 structureOrigin() { return structureOrigin; }
    class_2338 relicPos() { return relicPos; }
    List<class_2338> guardianSpawnPositions() { return guardianSpawnPositions; }
    Map<class_2338, ExpeditionBlockSnapshot> originalBlocks() { return originalBlocks; }

    /**
     * Derives the relic and guardian spawns from the template by offsetting them from the
     * placement origin.
     */
    void configureStructure(ExpeditionStructurePlacement placement) {
        configureStructure(
            placement.template().id(),
            placement.origin(),
            placement.relicPos(),
            placement.template().guardianSpawnPositions(placement.origin())
        );
    }

    /**
     * A null id becomes "" and null positions stay null. The spawn list is cleared and refilled
     * rather than replaced, so references from guardianSpawnPositions() see the new contents. A
     * non-null relic also becomes the landmark; otherwise the landmark keeps its previous value.
     */
    void configureStructure(String templateId, class_2338 origin, class_2338 relicPos, List<class_2338> guardianSpawns) {
        this.structureTemplateId = templateId == null ? "" : templateId;
        this.structureOrigin = origin == null ? null : origin.method_10062();
        this.relicPos = relicPos == null ? null : relicPos.method_10062();
        this.guardianSpawnPositions.clear();
        if (guardianSpawns != null) {
            guardianSpawns.stream().map(class_2338::method_10062).forEach(this.guardianSpawnPositions::add);
        }
        if (this.relicPos != null) {
            setLandmarkPos(this.relicPos);
        }
    }

    /**
     * Leaves landmarkPos alone, so after a clear the landmark still points at the last relic set
     * by configureStructure.
     */
    void clearStructureState() {
        structureTemplateId = "";
        structureOrigin = null;
        relicPos = null;
        guardianSpawnPositions.clear();
        originalBlocks.clear();
    }

    UUID partnerEntityId() { return partnerEntityId; }
    void setPartnerEntityId(UUID partnerEntityId) { this.partnerEntityId = partnerEntityId; }
    UUID landmarkEntityId() { return landmarkEntityId; }
    void setLandmarkEntityId(UUID landmarkEntityId) { this.landmarkEntityId = landmarkEntityId; }
    Set<UUID> guardianEntityIds() { return guardianEntityIds; }
    Map<String, ExpeditionRunCardState> runCards() { return runCards; }

    /**
     * A new card id creates fresh state. A repeat of a non-partner card adds another usesPerRun
     * worth of uses to the existing entry, and a repeat of a partner card changes nothing.
     */
    void addRunCard(ExpeditionLootCardConfig config) {
        ExpeditionRunCardState existing = runCards.get(config.id());
        if (existing == null) {
            runCards.put(config.id(), new ExpeditionRunCardState(config));
        } else if (!config.isPartner()) {
            existing.addUses(config.usesPerRun());
        }
    }

    Map<String, UUID> temporaryPartnerEntityIds() { return temporaryPartnerEntityIds; }
    Set<String> selectedActionIds() { return selectedActionIds; }
    Set<String> offeredActionIds() { return offeredActionIds; }

    int objectiveIndex() { return objectiveIndex; }
    ExpeditionObjectiveConfig objective() { return mission.objective(objectiveIndex); }

    void setObjectiveIndex(int objectiveIndex) {
        // The index is clamped to the valid range; with 3 objectives, 5 becomes 2 and -1 becomes
        // 0. If the count were 0, min gives -1 and max lifts it to 0. The defend counters reset so
        // that a new DEFEND objective starts its timing and waves from zero.
        this.objectiveIndex = Math.max(0, Math.min(objectiveIndex, mission.objectiveCount() - 1));
        this.defendStartedTick = 0;
        this.defendWavesSpawned = 0;
    }

    ExpeditionPhase phase() {
        // This switch expression has no default, so every objective type needs a case here or the
        // code will not compile.
        return switch (objective().type()) {
            case LOCATE -> ExpeditionPhase.TRAVEL;
            case CLEAR, INTERACT, DEFEND -> ExpeditionPhase.ENCOUNTER;
            case RETURN -> ExpeditionPhase.RETURN;
        };
    }

    int cooldownUntilTick(String abilityId) {
        return cooldownUntilTick.getOrDefault(abilityId, 0);
    }

    Map<String, Integer> cooldownsUntilTick() { return cooldownUntilTick; }
    void setCooldownUntilTick(String abilityId, int tick) { cooldownUntilTick.put(abilityId, tick); }

    UUID autonomousPartnerTargetId() { return autonomousPartnerTargetId; }
    void setAutonomousPartnerTargetId(UUID autonomousPartnerTargetId) { this.autonomousPartnerTargetId = autonomousPartnerTargetId; }

    int autonomousPartnerChargeTicks() { return autonomousPartnerChargeTicks; }
    /**
     * Negative values clamp to 0.
     */
    void setAutonomousPartnerChargeTicks(int autonomousPartnerChargeTicks) { this.autonomousPartnerChargeTicks = Math.max(0, autonomousPartnerChargeTicks); }

    int autonomousPartnerCooldownTicks() { return autonomousPartnerCooldownTicks; }
    void setAutonomousPartnerCooldownTicks(int autonomousPartnerCooldownTicks) { this.autonomousPartnerCooldownTicks = Math.max(0, autonomousPartnerCooldownTicks); }

    UUID markedTargetId() { return markedTargetId; }
    void setMarkedTargetId(UUID markedTargetId) { this.markedTargetId = markedTargetId; }

    int markedTargetTicks() { return markedTargetTicks; }
    /**
     * A value of 0 or less also clears the marked target id, so a countdown that reaches zero
     * drops the target as well.
     */
    void setMarkedTargetTicks(int markedTargetTicks) {
        this.markedTargetTicks = Math.max(0, markedTargetTicks);
        if (this.markedTargetTicks == 0) {
            this.markedTargetId = null;
        }
    }

    int knockbackBuffUntilTick() { return knockbackBuffUntilTick; }
    void setKnockbackBuffUntilTick(int knockbackBuffUntilTick) { this.knockbackBuffUntilTick = knockbackBuffUntilTick; }
    double knockbackResistanceAmount() { return knockbackResistanceAmount; }
    /**
     * Negative amounts clamp to 0.
     */
    void setKnockbackResistanceAmount(double knockbackResistanceAmount) { this.knockbackResistanceAmount = Math.max(0.0D, knockbackResistanceAmount); }
    int explosionImmunityUntilTick() { return explosionImmunityUntilTick; }
    void setExplosionImmunityUntilTick(int explosionImmunityUntilTick) { this.explosionImmunityUntilTick = explosionImmunityUntilTick; }

    int abandonConfirmUntilTick() { return abandonConfirmUntilTick; }
    void setAbandonConfirmUntilTick(int abandonConfirmUntilTick) { this.abandonConfirmUntilTick = abandonConfirmUntilTick; }
    int defendStartedTick() { return defendStartedTick; }
    void setDefendStartedTick(int defendStartedTick) { this.defendStartedTick = defendStartedTick; }
    int defendWavesSpawned() { return defendWavesSpawned; }
    /**
     * Pre-increment returns the new count, so the first call after a reset returns 1.
     */
    int incrementDefendWavesSpawned() { return ++this.defendWavesSpawned; }
    void setDefendWavesSpawned(int defendWavesSpawned) { this.defendWavesSpawned = Math.max(0, defendWavesSpawned); }
    int remainingGuardians() { return remainingGuardians; }
    /**
     * Anything below -1 clamps to -1, so every negative value reads as "no override".
     */
    void setRemainingGuardians(int remainingGuardians) { this.remainingGuardians = Math.max(-1, remainingGuardians); }

    // Uses a pending override once, then falls back to the configured count
    int guardianSpawnCount(int configuredCount) {
        // With an override of 3 and a configured count of 5, this call returns 3 and clears the
        // override, and the next call returns 5. A negative configured count yields 0.
        int count = remainingGuardians < 0 ? configuredCount : remainingGuardians;
        remainingGuardians = -1;
        return Math.max(0, count);
    }
}
