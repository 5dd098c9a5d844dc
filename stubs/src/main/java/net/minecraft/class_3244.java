// Stand-in for Minecraft 1.20.1 net.minecraft.server.network.ServerPlayNetworkHandler (class_3244): a player's connection;
// the packets the mod sends through it are reported to standin.Out (title, subtitle, stopsound, advancements); advancement
// updates also reach the player's client while it is in a world.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import standin.ClientSide;
import standin.Out;

public class class_3244 implements class_5629 {
    public final class_3222 field_14140; // player

    public class_3244(class_3222 player) {
        this.field_14140 = player;
    }

    /** sendPacket: what the player's client would show. Title timings change nothing that is reported. */
    @Override
    public void method_14364(class_2596 packet) {
        String name = field_14140.method_5477().getString();
        if (packet instanceof class_5904 title) {
            Out.player(name, "title", title.title.getString());
        } else if (packet instanceof class_5903 subtitle) {
            Out.player(name, "subtitle", subtitle.subtitle.getString());
        } else if (packet instanceof class_2770 stop) {
            Out.player(name, "stopsound", (stop.soundId == null ? "all" : stop.soundId.toString())
                    + (stop.category == null ? "" : " " + stop.category.method_14840()));
        } else if (packet instanceof class_2779 update) {
            List<String> changes = new ArrayList<>();
            if (update.clearCurrent) changes.add("clear");
            for (class_2960 removed : update.toRemove) changes.add("-" + removed);
            for (class_161 earned : update.toEarn) changes.add("+" + earned.method_688());
            Out.player(name, "advancements", String.join(" ", changes));
            class_634 client = ClientSide.of(field_14140.method_5667()).method_1562();
            if (client != null) client.method_2869().apply(update);
        } else if (!(packet instanceof class_5905)) {
            Out.player(name, "packet", packet.getClass().getSimpleName());
        }
    }
}
