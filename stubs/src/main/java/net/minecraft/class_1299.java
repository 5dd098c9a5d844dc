// Stand-in for Minecraft 1.20.1 net.minecraft.entity.EntityType (class_1299): only the members the mod uses.
package net.minecraft;

public class class_1299<T extends class_1297> {
    public class_1297 method_5883(class_1937 a0) { throw new UnsupportedOperationException("class_1299.method_5883"); } // create
    public static class_1299<?> field_20346; // not in the mappings: a constant of EntityType
    public static class_1299<?> field_23214; // not in the mappings: a constant of EntityType
    public static class_1299<?> field_37419; // not in the mappings: a constant of EntityType
    public static class_1299<?> field_37420; // not in the mappings: a constant of EntityType
    public static class_1299<?> field_38095; // not in the mappings: a constant of EntityType
    public static class_1299<?> field_40116; // not in the mappings: a constant of EntityType
    public static class_1299<?> field_6046; // not in the mappings: a constant of EntityType
    public static class_1299<?> field_6050; // not in the mappings: a constant of EntityType
    public static class_1299<?> field_6051; // not in the mappings: a constant of EntityType
    public static class_1299<?> field_6054; // not in the mappings: a constant of EntityType
    public static class_1299<?> field_6055; // not in the mappings: a constant of EntityType
    public static class_1299<?> field_6059; // not in the mappings: a constant of EntityType
    public static class_1299<?> field_6062; // not in the mappings: a constant of EntityType
    public static class_1299<?> field_6069; // not in the mappings: a constant of EntityType
    public static class_1299<?> field_6070; // not in the mappings: a constant of EntityType
    public static class_1299<?> field_6071; // not in the mappings: a constant of EntityType
    public static class_1299<?> field_6073; // not in the mappings: a constant of EntityType
    public static class_1299<?> field_6076; // not in the mappings: a constant of EntityType
    public static class_1299<?> field_6079; // not in the mappings: a constant of EntityType
    public static class_1299<?> field_6084; // not in the mappings: a constant of EntityType
    public static class_1299<?> field_6085; // not in the mappings: a constant of EntityType
    public static class_1299<?> field_6090; // not in the mappings: a constant of EntityType
    public static class_1299<?> field_6091; // not in the mappings: a constant of EntityType
    public static class_1299<?> field_6093; // not in the mappings: a constant of EntityType
    public static class_1299<?> field_6098; // not in the mappings: a constant of EntityType
    public static class_1299<?> field_6099; // not in the mappings: a constant of EntityType
    public static class_1299<?> field_6102; // not in the mappings: a constant of EntityType
    public static class_1299<?> field_6105; // not in the mappings: a constant of EntityType
    public static class_1299<?> field_6107; // not in the mappings: a constant of EntityType
    public static class_1299<?> field_6108; // not in the mappings: a constant of EntityType
    public static class_1299<?> field_6109; // not in the mappings: a constant of EntityType
    public static class_1299<?> field_6110; // not in the mappings: a constant of EntityType
    public static class_1299<?> field_6113; // not in the mappings: a constant of EntityType
    public static class_1299<?> field_6115; // not in the mappings: a constant of EntityType
    public static class_1299<?> field_6116; // not in the mappings: a constant of EntityType
    public static class_1299<?> field_6117; // not in the mappings: a constant of EntityType
    public static class_1299<?> field_6118; // not in the mappings: a constant of EntityType
    public static class_1299<?> field_6119; // not in the mappings: a constant of EntityType
    public static class_1299<?> field_6123; // not in the mappings: a constant of EntityType
    public static class_1299<?> field_6125; // not in the mappings: a constant of EntityType
    public static class_1299<?> field_6128; // not in the mappings: a constant of EntityType
    public static class_1299<?> field_6132; // not in the mappings: a constant of EntityType
    public static class_1299<?> field_6134; // not in the mappings: a constant of EntityType
    public static class_1299<?> field_6137; // not in the mappings: a constant of EntityType
    public static class_1299<?> field_6140; // not in the mappings: a constant of EntityType
    public static class_1299<?> field_6145; // not in the mappings: a constant of EntityType
    public static class_1299<?> field_6147; // not in the mappings: a constant of EntityType
}
