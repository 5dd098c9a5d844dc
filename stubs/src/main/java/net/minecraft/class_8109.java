// Stand-in for Minecraft 1.20.1 net.minecraft.entity.damage.DamageSources (class_8109): makes the damage sources the mod deals.
package net.minecraft;

public class class_8109 {
    private final class_1282 magic = new class_1282("magic", null);

    public class_1282 method_48802(class_1657 a0) { // playerAttack
        return new class_1282("player", a0);
    }

    public class_1282 method_48812(class_1309 a0) { // mobAttack
        return new class_1282("mob", a0);
    }

    public class_1282 method_48831() { // magic
        return magic;
    }
}
