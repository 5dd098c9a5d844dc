package org.elneren.infinite_card.expedition;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2512;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;
import standin.Out;

class ExpeditionDebugJobTest {
    static {
        System.setProperty("infinite_card.debugContent", "true");
    }

    @TempDir
    Path run;

    private static List<String> act(Host host, String... lines) {
        for (String line : lines) {
            host.act(line);
        }
        List<String> out = Out.drain();
        out.forEach(l -> System.out.println("  " + l));
        return out;
    }

    private static class_2338 compassTarget(class_3222 player) {
        class_2487 nbt = player.method_31548().method_5438(7).method_7969();
        return class_2512.method_10691(nbt.method_10562("LodestonePos"));
    }

    @Test
    void explore3() {
        Host host = new Host(run);
        act(host, "tick 40", "Alex join", "Alex /ic lang en_us");
        for (String identity : new String[] {"zombie", "skeleton", "creeper"}) {
            act(host, "Alex /ic expedition start " + identity, "tick 2");
            class_3222 alex = host.player("Alex");
            class_2338 target = compassTarget(alex);
            alex.method_5859(target.method_10263() + 0.5, target.method_10264(), target.method_10260() - 6.5);
            act(host, "tick 2");
            net.minecraft.class_1297 guardian = alex.method_51469().method_8390(net.minecraft.class_1297.class,
                    alex.method_5829().method_1014(20), e -> e.method_5477().getString().endsWith("Guardian")).get(0);
            alex.method_5859(guardian.method_23317(), guardian.method_23318(), guardian.method_23321() - 4);
            act(host, "tick 1", "Alex look", "Alex select 1", "Alex use", "tick 30", "Alex look", "Alex select 2", "Alex use", "tick 30", "Alex look", "tick 100", "Alex look", "Alex /ic expedition stop");
        }
        host.stop();
    }

}
