// Stand-in for Minecraft 1.20.1 net.minecraft.client.render.model.BakedModel (class_1087): an item's model (no geometry here).
package net.minecraft;

public interface class_1087 {
}
