// Stand-in for Minecraft 1.20.1 net.minecraft.particle.ParticleEffect (class_2394): a particle kind, known by its id.
package net.minecraft;

public interface class_2394 {
}
