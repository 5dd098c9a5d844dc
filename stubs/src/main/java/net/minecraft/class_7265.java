// Stand-in for Minecraft 1.20.1 net.minecraft.entity.vehicle.VehicleInventory (class_7265): an inventory that is also an entity in a world.
package net.minecraft;

public interface class_7265 extends class_1263 {
    class_243 method_19538(); // getPos

    boolean method_31481(); // isRemoved

    class_1937 method_37908(); // getWorld
}
