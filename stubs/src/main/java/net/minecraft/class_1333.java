// Stand-in for Minecraft 1.20.1 net.minecraft.entity.ai.control.LookControl (class_1333): turns a mob's head toward an
// entity, by at most the given degrees per call (what one tick of turning would do).
package net.minecraft;

public class class_1333 {
    private final class_1308 mob;

    public class_1333(class_1308 mob) {
        this.mob = mob;
    }

    public void method_6226(class_1297 entity, float maxYawChange, float maxPitchChange) { // lookAt
        double dx = entity.method_23317() - mob.method_23317();
        double dy = entity.method_23320() - mob.method_23320();
        double dz = entity.method_23321() - mob.method_23321();
        float yaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F;
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
        mob.method_5847(turn(mob.headYaw(), yaw, maxYawChange));
        mob.setPitch(turn(mob.method_36455(), pitch, maxPitchChange));
    }

    private static float turn(float from, float to, float max) {
        float delta = ((to - from) % 360.0F + 540.0F) % 360.0F - 180.0F;
        return from + Math.max(-max, Math.min(max, delta));
    }
}
