// Stand-in for Minecraft 1.20.1 net.minecraft.sound.SoundEvents (class_3417): the sounds the mod plays, registered in
// class_7923.field_41172. The constants have no readable name in the tsv: the UI click is identified from its use (menu
// clicks); the others keep an id made from the field name. The five the mod calls .comp_349() on are registry entries
// (RegistryEntry.Reference), as in Minecraft; the rest are plain sound events.
package net.minecraft;

/**
 * Registers each constant in class_7923.field_41172 under an id copied from its own field name, so
 * these ids match no Minecraft sound id; only field_15015 carries Minecraft's ui.button.click
 * name.
 */
public class class_3417 {
    public static final class_3414 field_14562 = register("field_14562");
    public static final class_3414 field_14571 = register("field_14571");
    public static final class_3414 field_14574 = register("field_14574");
    public static final class_3414 field_14575 = register("field_14575");
    public static final class_3414 field_14582 = register("field_14582");
    public static final class_3414 field_14588 = register("field_14588");
    public static final class_3414 field_14593 = register("field_14593");
    public static final class_3414 field_14597 = register("field_14597");
    public static final class_3414 field_14600 = register("field_14600");
    public static final class_3414 field_14610 = register("field_14610");
    public static final class_6880.class_6883<class_3414> field_14622 = registerReference("field_14622");
    public static final class_6880.class_6883<class_3414> field_14624 = registerReference("field_14624");
    public static final class_3414 field_14627 = register("field_14627");
    public static final class_3414 field_14648 = register("field_14648");
    public static final class_3414 field_14649 = register("field_14649");
    public static final class_3414 field_14657 = register("field_14657");
    public static final class_3414 field_14658 = register("field_14658");
    public static final class_3414 field_14667 = register("field_14667");
    public static final class_3414 field_14670 = register("field_14670");
    public static final class_3414 field_14671 = register("field_14671");
    public static final class_3414 field_14696 = register("field_14696");
    public static final class_3414 field_14703 = register("field_14703");
    public static final class_3414 field_14706 = register("field_14706");
    public static final class_3414 field_14710 = register("field_14710");
    public static final class_3414 field_14724 = register("field_14724");
    public static final class_3414 field_14728 = register("field_14728");
    public static final class_3414 field_14730 = register("field_14730");
    public static final class_3414 field_14732 = register("field_14732");
    public static final class_3414 field_14737 = register("field_14737");
    public static final class_3414 field_14750 = register("field_14750");
    public static final class_3414 field_14773 = register("field_14773");
    public static final class_3414 field_14805 = register("field_14805");
    public static final class_3414 field_14821 = register("field_14821");
    public static final class_3414 field_14823 = register("field_14823");
    public static final class_3414 field_14833 = register("field_14833");
    public static final class_3414 field_14848 = register("field_14848");
    public static final class_3414 field_14862 = register("field_14862");
    public static final class_3414 field_14879 = register("field_14879");
    public static final class_3414 field_14880 = register("field_14880");
    public static final class_3414 field_14898 = register("field_14898");
    public static final class_3414 field_14970 = register("field_14970");
    public static final class_3414 field_14980 = register("field_14980");
    public static final class_3414 field_14982 = register("field_14982");
    public static final class_3414 field_14983 = register("field_14983");
    public static final class_3414 field_14991 = register("field_14991");
    public static final class_3414 field_15000 = register("field_15000");
    public static final class_3414 field_15008 = register("field_15008");
    public static final class_6880.class_6883<class_3414> field_15015 = registerReference("ui.button.click");
    public static final class_3414 field_15016 = register("field_15016");
    public static final class_3414 field_15054 = register("field_15054");
    public static final class_3414 field_15057 = register("field_15057");
    public static final class_3414 field_15088 = register("field_15088");
    public static final class_3414 field_15095 = register("field_15095");
    public static final class_3414 field_15115 = register("field_15115");
    public static final class_3414 field_15130 = register("field_15130");
    public static final class_3414 field_15136 = register("field_15136");
    public static final class_3414 field_15150 = register("field_15150");
    public static final class_3414 field_15152 = register("field_15152");
    public static final class_3414 field_15155 = register("field_15155");
    public static final class_3414 field_15164 = register("field_15164");
    public static final class_3414 field_15174 = register("field_15174");
    public static final class_3414 field_15183 = register("field_15183");
    public static final class_3414 field_15187 = register("field_15187");
    public static final class_3414 field_15191 = register("field_15191");
    public static final class_3414 field_15192 = register("field_15192");
    public static final class_3414 field_15195 = register("field_15195");
    public static final class_3414 field_15196 = register("field_15196");
    public static final class_3414 field_15200 = register("field_15200");
    public static final class_6880.class_6883<class_3414> field_15204 = registerReference("field_15204");
    public static final class_3414 field_15221 = register("field_15221");
    public static final class_3414 field_15224 = register("field_15224");
    public static final class_3414 field_15226 = register("field_15226");
    public static final class_3414 field_15231 = register("field_15231");
    public static final class_3414 field_15240 = register("field_15240");
    public static final class_3414 field_16865 = register("field_16865");
    public static final class_3414 field_17265 = register("field_17265");
    public static final class_6880.class_6883<class_3414> field_17266 = registerReference("field_17266");
    public static final class_3414 field_17481 = register("field_17481");
    public static final class_3414 field_19149 = register("field_19149");
    public static final class_3414 field_19150 = register("field_19150");
    public static final class_3414 field_19153 = register("field_19153");
    public static final class_3414 field_19198 = register("field_19198");
    public static final class_3414 field_19344 = register("field_19344");
    public static final class_3414 field_20603 = register("field_20603");
    public static final class_3414 field_20614 = register("field_20614");
    public static final class_3414 field_23116 = register("field_23116");
    public static final class_3414 field_23204 = register("field_23204");
    public static final class_3414 field_24065 = register("field_24065");
    public static final class_3414 field_26966 = register("field_26966");
    public static final class_3414 field_26970 = register("field_26970");
    public static final class_3414 field_26980 = register("field_26980");
    public static final class_3414 field_34376 = register("field_34376");
    public static final class_3414 field_34377 = register("field_34377");
    public static final class_3414 field_37316 = register("field_37316");
    public static final class_3414 field_38060 = register("field_38060");
    public static final class_3414 field_38065 = register("field_38065");
    public static final class_3414 field_38830 = register("field_38830");
    public static final class_3414 field_40077 = register("field_40077");

    private static class_3414 register(String id) {
        class_2960 identifier = new class_2960(id);
        return class_2378.method_10230(class_7923.field_41172, identifier, class_3414.method_47908(identifier));
    }

    /**
     * Minecraft makes these entries with Registry.registerReference, but this stub casts the
     * registry to class_7923.Simple and calls its add, so any other registry type fails with a
     * ClassCastException.
     */
    private static class_6880.class_6883<class_3414> registerReference(String id) {
        class_2960 identifier = new class_2960(id);
        return ((class_7923.Simple<class_3414>) class_7923.field_41172).add(identifier, class_3414.method_47908(identifier));
    }
}
