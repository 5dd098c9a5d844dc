// Stand-in for Minecraft 1.20.1 net.minecraft.entity.Entity (class_1297): an id, a UUID, a type, a world, a position and
// rotation, a velocity that is only stored (no physics), a custom name, command tags and the flags the mod sets.
package net.minecraft;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.server.MinecraftServer;

public class class_1297 implements class_5568, class_1275 {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    public boolean field_5960; // noClip
    public float field_5982; // prevYaw
    public int field_6008; // timeUntilRegen
    public boolean field_6037; // velocityModified

    private final int id = NEXT_ID.incrementAndGet();
    private UUID uuid;
    private final class_1299<?> type;
    private class_1937 world;
    private double x;
    private double y;
    private double z;
    private float yaw;
    private float pitch;
    private class_243 velocity = class_243.field_1353;
    private class_2561 customName;
    private boolean customNameVisible;
    private final Set<String> commandTags = new HashSet<>();
    private final class_2945 dataTracker = new class_2945();
    private boolean removed;
    private boolean invisible;
    private boolean glowing;
    private boolean silent;
    private boolean noGravity;
    private boolean invulnerable;
    private boolean sneaking;
    private int fireTicks;

    public class_1297(class_1299<?> type, class_1937 world) {
        this(type, world, UUID.randomUUID());
    }

    protected class_1297(class_1299<?> type, class_1937 world, UUID uuid) {
        this.type = type;
        this.world = world;
        this.uuid = uuid;
    }

    /** tick (not in the tsv): one game tick of what the stand-ins keep time for; no movement or AI. */
    public void method_5773() {
        if (fireTicks > 0) fireTicks--;
    }

    public float method_17682() { // getHeight
        return type.height;
    }

    /** getWidth (not in the tsv). */
    public float method_17681() {
        return type.width;
    }

    /** How high above the feet the eyes are. */
    float eyeHeight() {
        return method_17682() * 0.85F;
    }

    public class_243 method_18798() { // getVelocity
        return velocity;
    }

    public void method_18799(class_243 newVelocity) { // setVelocity
        velocity = newVelocity;
    }

    public void method_18800(double x, double y, double z) { // setVelocity
        method_18799(new class_243(x, y, z));
    }

    public class_243 method_19538() { // getPos
        return new class_243(x, y, z);
    }

    public void method_20803(int ticks) { // setFireTicks
        fireTicks = ticks;
    }

    public void method_5646() { // extinguish
        fireTicks = 0;
    }

    public double method_23317() { // getX
        return x;
    }

    public double method_23318() { // getY
        return y;
    }

    public double method_23320() { // getEyeY
        return y + eyeHeight();
    }

    public double method_23321() { // getZ
        return z;
    }

    /** discard: removed for good; worlds drop removed entities. */
    public void method_31472() {
        removed = true;
    }

    public boolean method_31481() { // isRemoved
        return removed;
    }

    public class_243 method_33571() { // getEyePos
        return new class_243(x, method_23320(), z);
    }

    public float method_36454() { // getYaw
        return yaw;
    }

    public float method_36455() { // getPitch
        return pitch;
    }

    public void method_36456(float newYaw) { // setYaw
        yaw = newYaw;
    }

    void setPitch(float next) {
        pitch = next;
    }

    public class_1937 method_37908() { // getWorld
        return world;
    }

    /** Moves the entity into another world (a teleport across dimensions). */
    void setWorld(class_1937 next) {
        world = next;
    }

    public class_8109 method_48923() { // getDamageSources
        return world.method_48963();
    }

    public void method_5648(boolean newInvisible) { // setInvisible
        invisible = newInvisible;
    }

    public double method_5649(double otherX, double otherY, double otherZ) { // squaredDistanceTo
        double dx = x - otherX;
        double dy = y - otherY;
        double dz = z - otherZ;
        return dx * dx + dy * dy + dz * dz;
    }

    public void method_5665(class_2561 name) { // setCustomName
        customName = name;
    }

    /** getServer: the server of the world the entity is in. */
    public MinecraftServer method_5682() {
        return world == null ? null : world.method_8503();
    }

    public void method_5684(boolean newInvulnerable) { // setInvulnerable
        invulnerable = newInvulnerable;
    }

    boolean isInvulnerable() {
        return invulnerable;
    }

    public double method_5707(class_243 pos) { // squaredDistanceTo
        return method_5649(pos.field_1352, pos.field_1351, pos.field_1350);
    }

    public boolean method_5715() { // isSneaking
        return sneaking;
    }

    public float method_5739(class_1297 entity) { // distanceTo
        return (float) Math.sqrt(method_5858(entity));
    }

    /** getCommandTags: the live set. */
    public Set<String> method_5752() {
        return commandTags;
    }

    /** addCommandTag: false when the tag is already there or the entity holds 1024 tags. */
    public boolean method_5780(String tag) {
        return commandTags.size() < 1024 && commandTags.add(tag);
    }

    public void method_5803(boolean newSilent) { // setSilent
        silent = newSilent;
    }

    public boolean method_5805() { // isAlive
        return !removed;
    }

    public void method_5808(double x, double y, double z, float newYaw, float newPitch) { // refreshPositionAndAngles
        method_5814(x, y, z);
        yaw = newYaw;
        pitch = newPitch;
        field_5982 = newYaw;
    }

    public void method_5814(double newX, double newY, double newZ) { // setPosition
        x = newX;
        y = newY;
        z = newZ;
    }

    /** getRotationVec: the unit vector the entity looks along. */
    public class_243 method_5828(float tickDelta) {
        double pitchRad = Math.toRadians(pitch);
        double yawRad = Math.toRadians(-yaw);
        return new class_243(Math.sin(yawRad) * Math.cos(pitchRad), -Math.sin(pitchRad), Math.cos(yawRad) * Math.cos(pitchRad));
    }

    public void method_5834(boolean newGlowing) { // setGlowing
        glowing = newGlowing;
    }

    public class_2945 method_5841() { // getDataTracker
        return dataTracker;
    }

    public double method_5858(class_1297 entity) { // squaredDistanceTo
        return method_5649(entity.x, entity.y, entity.z);
    }

    /** requestTeleport: moves the entity, keeping its rotation. */
    public void method_5859(double destX, double destY, double destZ) {
        method_5808(destX, destY, destZ, yaw, pitch);
    }

    public class_1299<?> method_5864() { // getType
        return type;
    }

    public void method_5875(boolean newNoGravity) { // setNoGravity
        noGravity = newNoGravity;
    }

    public void method_5880(boolean visible) { // setCustomNameVisible
        customNameVisible = visible;
    }

    /** isSpectator: only players can be. */
    public boolean method_7325() {
        return false;
    }

    @Override
    public class_2338 method_24515() { // getBlockPos
        return class_2338.method_49637(x, y, z);
    }

    @Override
    public int method_5628() { // getId
        return id;
    }

    @Override
    public UUID method_5667() { // getUuid
        return uuid;
    }

    public void method_5826(UUID uuid) { // setUuid
        this.uuid = uuid;
    }

    @Override
    public class_238 method_5829() { // getBoundingBox
        double half = method_17681() / 2.0;
        return new class_238(x - half, y, z - half, x + half, y + method_17682(), z + half);
    }

    /** getName: the custom name, else the type's name ("entity.minecraft.zombie"). */
    @Override
    public class_2561 method_5477() {
        if (customName != null) return customName;
        String typeId = type.toString();
        return class_2561.method_43471("entity." + typeId.replace(':', '.'));
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + method_5477().getString() + "'/" + id + ", " + type
                + String.format(java.util.Locale.ROOT, ", x=%.2f, y=%.2f, z=%.2f", x, y, z)
                + (removed ? ", removed" : "") + (customNameVisible ? ", name shown" : "")
                + (invisible ? ", invisible" : "") + (glowing ? ", glowing" : "") + (silent ? ", silent" : "")
                + (noGravity ? ", no gravity" : "") + (invulnerable ? ", invulnerable" : "")
                + (fireTicks > 0 ? ", burning " + fireTicks : "") + (velocity.method_1027() > 0 ? ", velocity " + velocity : "")
                + (commandTags.isEmpty() ? "" : ", tags " + commandTags) + "]";
    }
}
