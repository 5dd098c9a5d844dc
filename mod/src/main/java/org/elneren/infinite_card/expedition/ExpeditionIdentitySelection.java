/*
 * Records which card a player chose as an expedition identity and saves it to and loads it from an
 * NBT compound. A selection is either stored, keyed by card id and finish, or sealed, keyed by one
 * sealed card's UUID, and the storage key spells out which. fromNbt rebuilds that key from the
 * loaded fields and drops any entry whose saved key disagrees.
 */
package org.elneren.infinite_card.expedition;

import java.util.UUID;

import net.minecraft.class_2487;

import org.elneren.infinite_card.card.CardFinish;

public record ExpeditionIdentitySelection(
        String storageKey,
        String identityId,
        String cardId,
        CardFinish finish,
        UUID sealedCardId
) {
    /**
     * Trims strings and replaces nulls with empty strings and a STANDARD finish; the key is not
     * checked against the other fields here.
     */
    public ExpeditionIdentitySelection {
        storageKey = storageKey == null ? "" : storageKey.trim();
        identityId = identityId == null ? "" : identityId.trim();
        cardId = cardId == null ? "" : cardId.trim();
        finish = finish == null ? CardFinish.STANDARD : finish;
    }

    public static ExpeditionIdentitySelection stored(String identityId, String cardId, CardFinish finish) {
        CardFinish normalized = finish == null ? CardFinish.STANDARD : finish;
        return new ExpeditionIdentitySelection("stored:" + cardId + ":" + normalized.id(), identityId, cardId, normalized, null);
    }

    public static ExpeditionIdentitySelection sealed(
            String identityId,
            String cardId,
            CardFinish finish,
            UUID sealedCardId
    ) {
        // The key depends only on the UUID, so two sealed copies of the same card and finish stay
        // distinct.
        return new ExpeditionIdentitySelection("sealed:" + sealedCardId, identityId, cardId, finish, sealedCardId);
    }

    public boolean isSealed() {
        return sealedCardId != null;
    }

    public class_2487 toNbt() {
        class_2487 nbt = new class_2487();
        nbt.method_10582("storageKey", storageKey);
        nbt.method_10582("identityId", identityId);
        nbt.method_10582("cardId", cardId);
        nbt.method_10582("finish", finish.id());
        // When loading, a missing sealed id is what marks a selection as stored.
        if (sealedCardId != null) {
            nbt.method_25927("sealedCardId", sealedCardId);
        }
        return nbt;
    }

    public static ExpeditionIdentitySelection fromNbt(class_2487 nbt) {
        if (nbt == null) {
            return null;
        }
        String storageKey = nbt.method_10558("storageKey");
        String identityId = nbt.method_10558("identityId");
        String cardId = nbt.method_10558("cardId");
        if (storageKey.isBlank() || identityId.isBlank() || cardId.isBlank()) {
            return null;
        }
        CardFinish finish = CardFinish.forCard(nbt.method_10558("finish"), cardId, true);
        UUID sealedCardId = nbt.method_25928("sealedCardId") ? nbt.method_25926("sealedCardId") : null;
        // A mismatch returns null, for example a stored key that names a finish other than the one
        // resolved.
        String expectedStorageKey = sealedCardId == null
                ? "stored:" + cardId + ":" + finish.id()
                : "sealed:" + sealedCardId;
        if (!expectedStorageKey.equals(storageKey)) {
            return null;
        }
        return new ExpeditionIdentitySelection(storageKey, identityId, cardId, finish, sealedCardId);
    }
}
