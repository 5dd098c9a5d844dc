// Stand-in for Minecraft 1.20.1 net.minecraft.entity.effect.StatusEffectInstance (class_1293): only the members the mod uses.
package net.minecraft;

public class class_1293 {
}
