// Stand-in for Minecraft 1.20.1 net.minecraft.entity.boss.ServerBossBar (class_3213): a boss bar shown to a set of
// players. What they see is reported as "bossbar" lines: "show <name> <percent>%" when it appears, "<name> <percent>%"
// when its name or fill changes while shown, "hide <name>" when it goes away.
package net.minecraft;

import java.util.LinkedHashSet;
import java.util.Set;

public class class_3213 extends class_1259 {
    private final Set<class_3222> players = new LinkedHashSet<>();
    private boolean visible = true;

    public class_3213(class_2561 name, class_1259.class_1260 color, class_1259.class_1261 style) {
        super(name, color, style);
    }

    private String shown() {
        return name.getString() + " " + Math.round(percent * 100.0F) + "%";
    }

    private void tell(class_3222 player, String text) {
        standin.Out.player(player.method_5477().getString(), "bossbar", text);
    }

    private void update(String before) {
        if (!visible || shown().equals(before)) return;
        for (class_3222 player : players) tell(player, shown());
    }

    @Override
    public void method_5408(float percent) { // setPercent
        String before = shown();
        super.method_5408(percent);
        update(before);
    }

    @Override
    public void method_5413(class_2561 name) { // setName
        String before = shown();
        super.method_5413(name);
        update(before);
    }

    public void method_14088(class_3222 player) { // addPlayer
        if (players.add(player) && visible) tell(player, "show " + shown());
    }

    public void method_14089(class_3222 player) { // removePlayer
        if (players.remove(player) && visible) tell(player, "hide " + name.getString());
    }

    public void method_14091(boolean newVisible) { // setVisible
        if (newVisible == visible) return;
        visible = newVisible;
        for (class_3222 player : players) tell(player, newVisible ? "show " + shown() : "hide " + name.getString());
    }

    public void method_14094() { // clearPlayers
        for (class_3222 player : new java.util.ArrayList<>(players)) method_14089(player);
    }
}
