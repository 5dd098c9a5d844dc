// Stand-in for Minecraft 1.20.1 net.minecraft.entity.damage.DamageSources (class_8109): makes the damage sources the mod deals.
package net.minecraft;

public class class_8109 {
    private final class_1282 magic = new class_1282("magic", null);

    public class_1282 method_48802(class_1657 attacker) { // playerAttack
        return new class_1282("player", attacker);
    }

    public class_1282 method_48812(class_1309 attacker) { // mobAttack
        return new class_1282("mob", attacker);
    }

    public class_1282 method_48831() { // magic
        return magic;
    }
}
