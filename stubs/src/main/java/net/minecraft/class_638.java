// Stand-in for Minecraft 1.20.1 net.minecraft.client.world.ClientWorld (class_638): a client's copy of the world it is in
// (an empty client-side world: the stand-in sends no chunks; the mod only needs it to exist and to hold portrait mobs).
package net.minecraft;

public class class_638 extends class_1937 {
    public class_638(class_5321<class_1937> key) {
        super(key, true);
    }
}
