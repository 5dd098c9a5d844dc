/*
 * Immutable identity definition that pairs a card and name with a partner setup and abilities, and
 * finds one ability by id.
 */
package org.elneren.infinite_card.expedition;

import java.util.List;
import java.util.Optional;

public record ExpeditionIdentityConfig(
        String id,
        String cardId,
        String name,
        ExpeditionPartnerConfig partner,
        List<ExpeditionAbilityConfig> abilities
) {
    public Optional<ExpeditionAbilityConfig> ability(String abilityId) {
        if (abilityId == null || abilityId.isBlank()) {
            return Optional.empty();
        }
        // The first match wins if ability ids repeat; a blank id or no match gives empty.
        return abilities.stream().filter(ability -> ability.id().equals(abilityId)).findFirst();
    }
}
