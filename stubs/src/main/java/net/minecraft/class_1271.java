// Stand-in for Minecraft 1.20.1 net.minecraft.util.TypedActionResult (class_1271): an ActionResult with a value.
package net.minecraft;

public class class_1271<T> {
    private final class_1269 result;
    private final T value;

    private class_1271(class_1269 result, T value) {
        this.result = result;
        this.value = value;
    }

    public static <T> class_1271<T> method_22430(T value) { // pass
        return new class_1271<>(class_1269.field_5811, value);
    }

    /** success: SUCCESS when the hand swings, else CONSUME. */
    public static <T> class_1271<T> method_29237(T value, boolean swingHand) {
        return new class_1271<>(swingHand ? class_1269.field_5812 : class_1269.field_21466, value);
    }

    /** getResult (not in the tsv). */
    public class_1269 method_5467() {
        return result;
    }

}
