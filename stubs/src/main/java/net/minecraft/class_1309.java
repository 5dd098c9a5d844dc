// Stand-in for Minecraft 1.20.1 net.minecraft.entity.LivingEntity (class_1309): health on the max-health attribute, damage
// and death (Fabric's ALLOW_DAMAGE and AFTER_DEATH fire as in Fabric API), attributes, stored status effects and the
// items in its hands.
package net.minecraft;

import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;

public class class_1309 extends class_1297 {
    public float field_6220; // prevBodyYaw
    public float field_6259; // prevHeadYaw

    private final Map<class_1320, class_1324> attributes = new LinkedHashMap<>();
    private final Map<class_1291, class_1293> effects = new LinkedHashMap<>();
    private final Map<class_1304, class_1799> equipment = new EnumMap<>(class_1304.class);
    private class_1799 offHand = class_1799.field_8037;
    private final class_5819 random = class_5819.method_43047();
    private float health;
    private float bodyYaw;
    private float headYaw;
    private boolean dead;
    private class_1268 swingingHand;

    public class_1309(class_1299<?> type, class_1937 world) {
        super(type, world);
        addAttributes(type);
    }

    protected class_1309(class_1299<?> type, class_1937 world, java.util.UUID uuid) {
        super(type, world, uuid);
        addAttributes(type);
    }

    private void addAttributes(class_1299<?> type) {
        attributes.put(class_5134.field_23716, new class_1324(class_5134.field_23716, type.maxHealth));
        for (class_1320 attribute : new class_1320[] {class_5134.field_23718, class_5134.field_23719, class_5134.field_23721}) {
            attributes.put(attribute, new class_1324(attribute, attribute.fallback));
        }
        health = method_6063();
    }

    /** tick (not in the tsv): status effects run down and end. */
    @Override
    public void method_5773() {
        super.method_5773();
        for (Iterator<class_1293> it = effects.values().iterator(); it.hasNext(); ) {
            class_1293 effect = it.next();
            if (--effect.duration <= 0) it.remove();
        }
    }

    /** drop: what the entity carries falls to the ground (no loot tables or experience here). */
    public void method_16080(class_1282 damageSource) {
        dropInventory();
    }

    /** The items this entity drops on death: what it holds and wears. */
    void dropInventory() {
        for (class_1799 stack : equipment.values()) dropStack(stack);
        dropStack(offHand);
        equipment.clear();
        offHand = class_1799.field_8037;
    }

    Map<class_1304, class_1799> equipment() {
        return equipment;
    }

    /** Spawns the stack as an item entity where the entity stands; null for an empty stack. */
    class_1542 dropStack(class_1799 stack) {
        if (stack.method_7960()) return null;
        class_1542 item = new class_1542(method_37908(), method_23317(), method_23318() + 0.5, method_23321(), stack.method_7972());
        item.method_6982(10);
        method_37908().method_8649(item);
        return item;
    }

    public void method_23667(class_1268 hand, boolean fromServerPlayer) { // swingHand
        method_6104(hand);
    }

    public double method_26825(class_1320 attribute) { // getAttributeValue
        class_1324 instance = method_5996(attribute);
        if (instance == null) throw new IllegalArgumentException("Can't find attribute " + attribute);
        return instance.method_6194();
    }

    public class_1324 method_5996(class_1320 attribute) { // getAttributeInstance
        return attributes.get(attribute);
    }

    public class_1799 method_5998(class_1268 hand) { // getStackInHand
        return hand == class_1268.field_5808 ? method_6047() : method_6079();
    }

    public boolean method_6016(class_1291 effect) { // removeStatusEffect
        return effects.remove(effect) != null;
    }

    public void method_6025(float amount) { // heal
        if (method_6032() > 0.0F) method_6033(method_6032() + amount);
    }

    public float method_6032() { // getHealth
        return health;
    }

    /** setHealth: clamped to 0..max; health above 0 again (a respawn in place) ends the dead state. */
    public void method_6033(float newHealth) {
        health = Math.max(0.0F, Math.min(newHealth, method_6063()));
        if (health > 0.0F) dead = false;
    }

    public class_1799 method_6047() { // getMainHandStack
        return method_6118(class_1304.field_6173);
    }

    public class_5819 method_6051() { // getRandom
        return random;
    }

    /** canSee: nothing blocks sight here; the other entity must be in the same world within 128 blocks. */
    public boolean method_6057(class_1297 entity) {
        return entity.method_37908() == method_37908() && method_5858(entity) < 128.0 * 128.0;
    }

    public float method_6063() { // getMaxHealth
        return (float) method_26825(class_5134.field_23716);
    }

    /** onDeath: once; drops, then Fabric's AFTER_DEATH. A dead mob is removed at once (no death animation here). */
    public void method_6078(class_1282 damageSource) {
        if (dead) return;
        dead = true;
        method_16080(damageSource);
        ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(this, damageSource);
        if (!(this instanceof class_1657)) method_31472();
    }

    public class_1799 method_6079() { // getOffHandStack
        return offHand;
    }

    void setOffHandStack(class_1799 stack) {
        offHand = stack;
    }

    /** addStatusEffect: a new effect, or one that outranks the running one of its kind, takes its place. */
    public boolean method_6092(class_1293 effect) {
        class_1293 running = effects.get(effect.type);
        if (running != null && !effect.outranks(running)) return false;
        effects.put(effect.type, effect);
        return true;
    }

    /** swingHand: the swing is only an animation; the hand that swung last is kept. */
    public void method_6104(class_1268 hand) {
        swingingHand = hand;
    }

    public class_1799 method_6118(class_1304 slot) { // getEquippedStack
        return equipment.getOrDefault(slot, class_1799.field_8037);
    }

    public void method_6122(class_1268 hand, class_1799 stack) { // setStackInHand
        if (hand == class_1268.field_5808) method_5673(class_1304.field_6173, stack);
        else setOffHandStack(stack);
    }

    public void method_5673(class_1304 slot, class_1799 stack) { // equipStack
        equipment.put(slot, stack);
    }

    public void method_5636(float yaw) { // setBodyYaw
        bodyYaw = yaw;
    }

    public void method_5847(float yaw) { // setHeadYaw
        headYaw = yaw;
    }

    float headYaw() {
        return headYaw;
    }

    /** damage: refused while invulnerable or dead and when an ALLOW_DAMAGE listener says no; health 0 is death. */
    public boolean method_5643(class_1282 source, float amount) {
        if (isInvulnerable() || method_31481() || method_6032() <= 0.0F) return false;
        if (!ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(this, source, amount)) return false;
        method_6033(method_6032() - amount);
        if (method_6032() <= 0.0F) method_6078(source);
        return true;
    }

    @Override
    public boolean method_5805() { // isAlive
        return super.method_5805() && method_6032() > 0.0F;
    }

    @Override
    public String toString() {
        String base = super.toString();
        return base.substring(0, base.length() - 1) + ", health " + method_6032() + "/" + method_6063()
                + String.format(java.util.Locale.ROOT, ", body yaw %.1f, head yaw %.1f", bodyYaw, headYaw)
                + (swingingHand == null ? "" : ", swung " + swingingHand)
                + (effects.isEmpty() ? "" : ", effects " + effects.values()) + "]";
    }
}
