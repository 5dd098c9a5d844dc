// Stand-in for Minecraft 1.20.1 net.minecraft.entity.mob.HostileEntity (class_1588): a hostile mob (zombies, spiders, raiders, ...).
package net.minecraft;

public class class_1588 extends class_1308 {
    public class_1588(class_1299<?> type, class_1937 world) {
        super(type, world);
    }
}
