// Stand-in for Minecraft 1.20.1 net.minecraft.util.Hand (class_1268): only the members the mod uses.
package net.minecraft;

public enum class_1268 {
    field_5808;
}
