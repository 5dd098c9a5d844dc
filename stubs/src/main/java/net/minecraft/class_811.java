// Stand-in for Minecraft 1.20.1 net.minecraft.client.render.model.json.ModelTransformationMode (class_811).
package net.minecraft;

public enum class_811 {
    field_4315; // NONE
}
