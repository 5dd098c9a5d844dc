// Stand-in for Minecraft 1.20.1 net.minecraft.entity.attribute.EntityAttributes (class_5134): the attributes the mod reads and sets.
package net.minecraft;

public class class_5134 {
    public static final class_1320 field_23716 = new class_1320("minecraft:generic.max_health", 20.0); // MAX_HEALTH
    public static final class_1320 field_23718 = new class_1320("minecraft:generic.knockback_resistance", 0.0); // KNOCKBACK_RESISTANCE
    public static final class_1320 field_23719 = new class_1320("minecraft:generic.movement_speed", 0.7); // MOVEMENT_SPEED
    public static final class_1320 field_23721 = new class_1320("minecraft:generic.attack_damage", 2.0); // ATTACK_DAMAGE
}
