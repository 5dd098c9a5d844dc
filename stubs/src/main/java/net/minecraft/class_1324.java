// Stand-in for Minecraft 1.20.1 net.minecraft.entity.attribute.EntityAttributeInstance (class_1324): one attribute of one entity,
// a base value plus modifiers by id.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class class_1324 {
    private final class_1320 attribute;
    private final Map<UUID, class_1322> modifiers = new LinkedHashMap<>();
    private double baseValue;

    public class_1324(class_1320 attribute, double baseValue) {
        this.attribute = attribute;
        this.baseValue = baseValue;
    }

    /** addTemporaryModifier: a second modifier with an id already present is refused, as in Minecraft. */
    public void method_26835(class_1322 modifier) {
        if (modifiers.putIfAbsent(modifier.id, modifier) != null) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute " + attribute + ": " + modifier.id);
        }
    }

    public void method_6192(double value) { // setBaseValue
        baseValue = value;
    }

    public void method_6200(UUID id) { // removeModifier
        modifiers.remove(id);
    }

    public double method_6201() { // getBaseValue
        return baseValue;
    }

    /** getValue (not in the tsv): the base plus every ADDITION modifier. */
    public double method_6194() {
        double value = baseValue;
        for (class_1322 modifier : modifiers.values()) {
            if (modifier.operation == class_1322.class_1323.field_6328) value += modifier.value;
        }
        return value;
    }
}
