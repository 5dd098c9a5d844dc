// Stand-in for Minecraft 1.20.1 net.minecraft.entity.player.HungerManager (class_1702): food level (0-20) and saturation.
package net.minecraft;

public class class_1702 {
    private int foodLevel = 20;
    private float saturationLevel = 5.0F;

    public void method_7580(int a0) { // setFoodLevel
        foodLevel = a0;
    }

    public void method_7581(float a0) { // setSaturationLevel
        saturationLevel = a0;
    }

    @Override
    public String toString() {
        return "food " + foodLevel + ", saturation " + saturationLevel;
    }
}
