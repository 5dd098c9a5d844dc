// Stand-in for Minecraft 1.20.1 net.minecraft.entity.mob.MobEntity (class_1308): a mob; no AI runs, so its target,
// navigation goal and flags are only kept, and it stays where it is put.
package net.minecraft;

import java.util.EnumMap;
import java.util.Map;

public class class_1308 extends class_1309 {
    private final class_1408 navigation = new class_1408(this);
    private final class_1333 lookControl = new class_1333(this);
    private final Map<class_1304, Float> dropChances = new EnumMap<>(class_1304.class);
    private class_1309 target;
    private boolean canPickUpLoot;
    private boolean persistent;
    private boolean aiDisabled;

    public class_1308(class_1299<?> type, class_1937 world) {
        super(type, world);
    }

    public class_1408 method_5942() { // getNavigation
        return navigation;
    }

    public void method_5946(class_1304 slot, float chance) { // setEquipmentDropChance
        dropChances.put(slot, chance);
    }

    /** Each equipped stack drops with its slot's chance (8.5% unless set). */
    @Override
    void dropInventory() {
        for (Map.Entry<class_1304, class_1799> entry : equipment().entrySet()) {
            if (method_6051().method_43057() < dropChances.getOrDefault(entry.getKey(), 0.085F)) dropStack(entry.getValue());
        }
        equipment().clear();
    }

    public void method_5952(boolean canPickUp) { // setCanPickUpLoot
        canPickUpLoot = canPickUp;
    }

    public void method_5971() { // setPersistent
        persistent = true;
    }

    public void method_5977(boolean disabled) { // setAiDisabled
        aiDisabled = disabled;
    }

    public void method_5980(class_1309 newTarget) { // setTarget
        target = newTarget;
    }

    public class_1333 method_5988() { // getLookControl
        return lookControl;
    }

    @Override
    public String toString() {
        String base = super.toString();
        return base.substring(0, base.length() - 1) + (target == null ? "" : ", target " + target.method_5628())
                + (navigation.goal() == null ? "" : ", heading to " + navigation.goal())
                + (canPickUpLoot ? ", picks up loot" : "") + (persistent ? ", persistent" : "") + (aiDisabled ? ", no AI" : "") + "]";
    }
}
