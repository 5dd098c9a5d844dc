// Stand-in for Minecraft 1.20.1 net.minecraft.particle.ParticleTypes (class_2398): only the members the mod uses.
package net.minecraft;

public class class_2398 {
    public static class_2394 field_11201; // not in the mappings: a constant of ParticleTypes
    public static class_2394 field_11202; // not in the mappings: a constant of ParticleTypes
    public static class_2394 field_11203; // not in the mappings: a constant of ParticleTypes
    public static class_2394 field_11205; // not in the mappings: a constant of ParticleTypes
    public static class_2394 field_11208; // not in the mappings: a constant of ParticleTypes
    public static class_2394 field_11209; // not in the mappings: a constant of ParticleTypes
    public static class_2394 field_11211; // not in the mappings: a constant of ParticleTypes
    public static class_2394 field_11214; // not in the mappings: a constant of ParticleTypes
    public static class_2394 field_11215; // not in the mappings: a constant of ParticleTypes
    public static class_2394 field_11216; // not in the mappings: a constant of ParticleTypes
    public static class_2394 field_11220; // not in the mappings: a constant of ParticleTypes
    public static class_2394 field_11221; // not in the mappings: a constant of ParticleTypes
    public static class_2394 field_11236; // not in the mappings: a constant of ParticleTypes
    public static class_2394 field_11237; // not in the mappings: a constant of ParticleTypes
    public static class_2394 field_11240; // not in the mappings: a constant of ParticleTypes
    public static class_2394 field_11249; // not in the mappings: a constant of ParticleTypes
    public static class_2394 field_11251; // not in the mappings: a constant of ParticleTypes
    public static class_2394 field_23114; // not in the mappings: a constant of ParticleTypes
    public static class_2394 field_38002; // not in the mappings: a constant of ParticleTypes
    public static class_2394 field_38908; // not in the mappings: a constant of ParticleTypes
}
