// Stand-in for Minecraft 1.20.1 net.minecraft.util.hit.EntityHitResult (class_3966): the entity a player used or hit.
package net.minecraft;

public class class_3966 {
    private final class_1297 entity;

    public class_3966(class_1297 entity) {
        this.entity = entity;
    }

}
