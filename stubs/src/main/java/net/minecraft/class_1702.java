// Stand-in for Minecraft 1.20.1 net.minecraft.entity.player.HungerManager (class_1702): food level (0-20) and saturation.
package net.minecraft;

public class class_1702 {
    private int foodLevel = 20;
    private float saturationLevel = 5.0F;

    public void method_7580(int level) { // setFoodLevel
        foodLevel = level;
    }

    public void method_7581(float level) { // setSaturationLevel
        saturationLevel = level;
    }

    @Override
    public String toString() {
        return "food " + foodLevel + ", saturation " + saturationLevel;
    }
}
