// Stand-in for Minecraft 1.20.1 net.minecraft.particle.ParticleEffect (class_2394): only the members the mod uses.
package net.minecraft;

public interface class_2394 {
}
