// Stand-in for Minecraft 1.20.1 net.minecraft.advancement.AdvancementCriterion (class_175): only the members the mod uses.
package net.minecraft;

public class class_175 {
}
