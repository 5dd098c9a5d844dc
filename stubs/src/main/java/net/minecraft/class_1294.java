// Stand-in for Minecraft 1.20.1 net.minecraft.entity.effect.StatusEffects (class_1294): only the members the mod uses.
package net.minecraft;

public class class_1294 {
    public static class_1291 field_5904; // not in the mappings: a constant of StatusEffects
    public static class_1291 field_5909; // not in the mappings: a constant of StatusEffects
    public static class_1291 field_5910; // not in the mappings: a constant of StatusEffects
    public static class_1291 field_5912; // not in the mappings: a constant of StatusEffects
}
