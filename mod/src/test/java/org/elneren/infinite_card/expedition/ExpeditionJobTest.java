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

class ExpeditionJobTest {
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
    void explore2() {
        Host host = new Host(run);
        act(host, "tick 40", "Alex join", "Alex /ic lang en_us", "Alex select 8", "Alex use", "Alex use", "Alex use", "Alex use", "Alex use", "Alex use",
                "Alex select 4", "Alex use", "Alex click 9 0", "Alex close", "Alex select 0", "Alex use", "Alex select 7", "Alex use", "tick 5");
        class_3222 alex = host.player("Alex");
        class_2338 target = compassTarget(alex);
        alex.method_5859(target.method_10263() + 0.5, target.method_10264(), target.method_10260() - 6.5);
        act(host, "tick 2", "Alex look");
        act(host, "Alex leave", "tick 5");
        act(host, "Alex join", "tick 3", "Alex look", "Alex inventory");
        alex = host.player("Alex");
        act(host, "Alex select 1", "Alex use", "tick 2", "Alex look");
        act(host, "Alex select 8", "Alex use", "Alex use", "tick 2", "Alex inventory");
        act(host, "Alex select 7", "Alex use", "tick 5");
        alex = host.player("Alex");
        System.out.println("FAIL " + ExpeditionRuntime.failActiveMission(alex));
        act(host, "Alex die", "Alex respawn", "tick 2", "Alex inventory");
        act(host, "Alex select 5", "Alex use", "Alex select 8", "Alex use", "Alex use", "Alex inventory", "Alex select 5", "Alex use");
        host.stop();
    }

    @Test
    void explore() {
        Host host = new Host(run);
        act(host, "tick 40", "Alex join", "Alex select 8", "Alex use", "Alex use", "Alex use", "Alex use", "Alex use", "Alex use",
                "Alex select 4", "Alex use", "Alex click 9 0", "Alex close", "Alex select 0", "Alex use", "Alex select 7", "Alex use", "tick 5");
        class_3222 alex = host.player("Alex");
        class_2338 target = compassTarget(alex);
        System.out.println("TARGET " + target);
        alex.method_5859(target.method_10263() + 2.5, target.method_10264(), target.method_10260() + 2.5);
        act(host, "Alex /ic lang en_us", "tick 3", "Alex look", "Alex select 1", "Alex use", "tick 5", "Alex look");
        for (int id = 4; id <= 6; id++) {
            for (int i = 0; i < 40; i++) host.act("Alex attack " + id);
        }
        act(host, "tick 2", "Alex look", "Alex inventory");
        class_2338 relic = compassTarget(alex);
        System.out.println("RELIC " + relic);
        act(host, "Alex useblock " + relic.method_10263() + " " + relic.method_10264() + " " + relic.method_10260(), "tick 2", "Alex inventory");
        alex.method_5859(0.5, 64, 0.5);
        act(host, "tick 2", "Alex select 7", "Alex use", "tick 2", "Alex inventory");
        act(host, "Alex select 2", "Alex use", "Alex click 0 0", "Alex click 1 0", "Alex close", "Alex select 3", "Alex use", "Alex click 0 0", "Alex close");
        act(host, "Alex select 1", "Alex use", "Alex click 1 0", "Alex close", "Alex inventory", "Alex select 7", "Alex use", "tick 5");
        target = compassTarget(alex);
        alex.method_5859(target.method_10263() + 2.5, target.method_10264(), target.method_10260() + 2.5);
        act(host, "tick 2", "Alex look", "tick 200", "Alex look", "Alex inventory");
        act(host, "tick 200", "Alex look", "Alex inventory");
        act(host, "tick 200", "Alex look", "Alex inventory");
        host.stop();
    }
}
