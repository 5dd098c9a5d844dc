// Stand-in for Minecraft 1.20.1 net.minecraft.server.command.ServerCommandSource (class_2168): only the members the mod uses.
package net.minecraft;

public class class_2168 {
    public class_3222 method_9207() { throw new UnsupportedOperationException("class_2168.method_9207"); } // getPlayerOrThrow
    public MinecraftServer method_9211() { throw new UnsupportedOperationException("class_2168.method_9211"); } // getServer
    public void method_9213(class_2561 a0) { throw new UnsupportedOperationException("class_2168.method_9213"); } // sendError
    public void method_9226(java.util.function.Supplier a0, boolean a1) { throw new UnsupportedOperationException("class_2168.method_9226"); } // sendFeedback
}
