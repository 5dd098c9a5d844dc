// Stand-in for Minecraft 1.20.1 net.minecraft.server.MinecraftServer: only the members the mod uses.
package net.minecraft.server;

import net.minecraft.*;

public class MinecraftServer {
    public class_3218 method_30002() { throw new UnsupportedOperationException("method_30002"); } // getOverworld
    public Iterable method_3738() { throw new UnsupportedOperationException("method_3738"); } // getWorlds
    public class_3324 method_3760() { throw new UnsupportedOperationException("method_3760"); } // getPlayerManager
    public int method_3780() { throw new UnsupportedOperationException("method_3780"); } // getTicks
    public class_3218 method_3847(class_5321 a0) { throw new UnsupportedOperationException("method_3847"); } // getWorld
}
