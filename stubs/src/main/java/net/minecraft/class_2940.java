// Stand-in for Minecraft 1.20.1 net.minecraft.entity.data.TrackedData (class_2940): the key of one value in an entity's DataTracker.
package net.minecraft;

public class class_2940<T> {
    private final int id;

    public class_2940(int id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "TrackedData[" + id + "]";
    }
}
