// Stand-in for Minecraft 1.20.1 net.minecraft.entity.effect.StatusEffects (class_1294): the effects the mod applies.
package net.minecraft;

public class class_1294 {
    public static final class_1291 field_5904 = new class_1291("minecraft:speed"); // SPEED (expedition speed buff)
    public static final class_1291 field_5909 = new class_1291("minecraft:slowness"); // SLOWNESS (spider web hit)
    public static final class_1291 field_5910 = new class_1291("minecraft:strength"); // STRENGTH (expedition strength buff)
    public static final class_1291 field_5912 = new class_1291("minecraft:glowing"); // GLOWING (marked target)
}
