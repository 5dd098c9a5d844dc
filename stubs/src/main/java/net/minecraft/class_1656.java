// Stand-in for Minecraft 1.20.1 net.minecraft.entity.player.PlayerAbilities (class_1656): the ability the mod reads (creative mode).
package net.minecraft;

public class class_1656 {
    public boolean field_7477; // creativeMode
}
