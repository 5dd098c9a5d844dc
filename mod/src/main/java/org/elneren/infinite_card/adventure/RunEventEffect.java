/*
 * One option effect held as a flat record whose meaningful fields depend on its type; each static
 * factory sets only the fields its type uses and fills the rest with null, an empty string or
 * zero, so readers must branch on type before trusting a field.
 */
package org.elneren.infinite_card.adventure;

record RunEventEffect(
        RunEventEffectType type,
        RunEventCardPool pool,
        String cardId,
        int amount,
        int depthThreshold,
        int lowDepthAmount,
        int highDepthAmount,
        String flag
) {
    static RunEventEffect gainCardPool(RunEventCardPool pool) {
        return new RunEventEffect(RunEventEffectType.GAIN_CARD_POOL, pool, "", 0, 0, 0, 0, "");
    }

    static RunEventEffect gainCard(String cardId) {
        // A null card id is stored as an empty string, the same way setFlag treats a null flag.
        return new RunEventEffect(RunEventEffectType.GAIN_CARD, null, cardId == null ? "" : cardId, 0, 0, 0, 0, "");
    }

    /**
     * amount is shared with GAIN_GOLD; negative values pass through unchanged, as the fallback
     * events use -2 and -1.
     */
    static RunEventEffect nextBattlePressure(int amount) {
        return new RunEventEffect(RunEventEffectType.NEXT_BATTLE_PRESSURE, null, "", amount, 0, 0, 0, "");
    }

    /**
     * Only the three depth fields are set for this type; amount stays 0.
     */
    static RunEventEffect nextBattlePressureByDepth(int depthThreshold, int lowDepthAmount, int highDepthAmount) {
        return new RunEventEffect(
                RunEventEffectType.NEXT_BATTLE_PRESSURE_BY_DEPTH,
                null,
                "",
                0,
                depthThreshold,
                lowDepthAmount,
                highDepthAmount,
                ""
        );
    }

    static RunEventEffect gainGold(int amount) {
        return new RunEventEffect(RunEventEffectType.GAIN_GOLD, null, "", amount, 0, 0, 0, "");
    }

    static RunEventEffect setFlag(String flag) {
        return new RunEventEffect(RunEventEffectType.SET_FLAG, null, "", 0, 0, 0, 0, flag == null ? "" : flag);
    }
}
