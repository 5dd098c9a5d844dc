/*
 * Places a seal on a card by position, scale and rotation; of() and clamped() keep position and
 * scale within fixed bounds and fold rotation into the range -180 to 180.
 */
package org.elneren.infinite_card.card;

public record WarehouseSealPlacement(float x, float y, float scale, float rotation) {
    public static final float DEFAULT_X = 0.76f;
    public static final float DEFAULT_Y = 0.38f;
    public static final float DEFAULT_SCALE = 0.65f;
    public static final float DEFAULT_ROTATION = -8f;
    public static final float MIN_SCALE = 0.45f;
    public static final float MAX_SCALE = 1.40f;
    /**
     * Lower than MAX_SCALE, so a scale up to 1.40 survives of() while clampEditableScale stops at
     * 0.95.
     */
    public static final float EDIT_MAX_SCALE = 0.95f;

    public static WarehouseSealPlacement defaultPlacement() {
        return new WarehouseSealPlacement(DEFAULT_X, DEFAULT_Y, DEFAULT_SCALE, DEFAULT_ROTATION);
    }

    /**
     * x is held within 0.12 to 0.88 and y within 0.16 to 0.84; of(1.2, 0.1, 2, 370) gives (0.88,
     * 0.16, 1.40, 10).
     */
    public static WarehouseSealPlacement of(float x, float y, float scale, float rotation) {
        return new WarehouseSealPlacement(
                clamp(x, 0.12f, 0.88f),
                clamp(y, 0.16f, 0.84f),
                clamp(scale, MIN_SCALE, MAX_SCALE),
                normalizeRotation(rotation)
        );
    }

    public WarehouseSealPlacement clamped() {
        return of(x, y, scale, rotation);
    }

    public static float clampEditableScale(float scale) {
        return clamp(scale, MIN_SCALE, EDIT_MAX_SCALE);
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Java's % keeps the sign, so -190 stays -190 and is shifted to 170; 540 gives 180, which is
     * kept because only values above 180 are shifted.
     */
    private static float normalizeRotation(float rotation) {
        float normalized = rotation % 360f;
        if (normalized > 180f) {
            normalized -= 360f;
        } else if (normalized < -180f) {
            normalized += 360f;
        }
        return normalized;
    }
}
