// Stand-in for Minecraft 1.20.1 net.minecraft.server.network.ServerPlayerEntity (class_3222): only the members the mod uses.
package net.minecraft;

public class class_3222 extends class_1657 {
    public class_3225 field_13974; // interactionManager
    public class_3244 field_13987; // networkHandler
    public void method_14251(class_3218 a0, double a1, double a2, double a3, float a4, float a5) { throw new UnsupportedOperationException("class_3222.method_14251"); } // teleport
    public class_3218 method_51469() { throw new UnsupportedOperationException("class_3222.method_51469"); } // getServerWorld
    public boolean method_7336(class_1934 a0) { throw new UnsupportedOperationException("class_3222.method_7336"); } // changeGameMode
}
