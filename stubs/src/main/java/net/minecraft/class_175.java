// Stand-in for Minecraft 1.20.1 net.minecraft.advancement.AdvancementCriterion (class_175): a criterion with no trigger
// conditions; it is met only when progress obtains it by name (as the mod does).
package net.minecraft;

public class class_175 {
}
