// Stand-in for Minecraft 1.20.1 net.minecraft.util.ActionResult (class_1269): the outcome of an interaction.
package net.minecraft;

public enum class_1269 {
    field_5811, // PASS
    field_5812, // SUCCESS
    field_5814, // FAIL
    /** CONSUME (not in the tsv): what TypedActionResult.success gives without a hand swing. */
    field_21466;
}
