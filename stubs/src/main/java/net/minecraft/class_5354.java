// Stand-in for Minecraft 1.20.1 net.minecraft.entity.mob.Angerable (class_5354): a mob that can be given a target.
package net.minecraft;

public interface class_5354 {
    void method_5980(class_1309 target); // setTarget
}
