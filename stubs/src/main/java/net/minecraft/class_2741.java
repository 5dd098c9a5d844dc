// Stand-in for Minecraft 1.20.1 net.minecraft.state.property.Properties (class_2741): the shared properties the mod uses.
package net.minecraft;

public class class_2741 {
    /** FACING: all six directions, north first (the default of the blocks using it). */
    public static final class_2753 field_12525 = new class_2753("facing", class_2350.field_11043, class_2350.field_11034,
            class_2350.field_11035, class_2350.field_11039, class_2350.field_11036, class_2350.field_11033);
    /** HORIZONTAL_FACING (not in the tsv; LadderBlock.FACING is this property). */
    static final class_2753 HORIZONTAL_FACING = new class_2753("facing", class_2350.field_11043, class_2350.field_11034,
            class_2350.field_11035, class_2350.field_11039);
}
