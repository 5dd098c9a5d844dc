package org.elneren.infinite_card.pvp;

import static org.elneren.infinite_card.HostTests.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2624;
import net.minecraft.class_3218;
import org.elneren.infinite_card.InfiniteCardServices;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.elneren.infinite_card.HostTests;
import standin.Host;

class PvpDuelJobTest {
    @TempDir
    Path run;

    /**
     * Grows across every act call in one test, so assertNoBareKeys checks the whole conversation
     * and not only the last step.
     */
    private final List<String> seen = new ArrayList<>();

    private List<String> act(Host host, String... actions) {
        List<String> lines = HostTests.act(host, actions);
        seen.addAll(lines);
        return lines;
    }

    /**
     * The word boundary followed by pvp. and lowercase letters or underscores matches an
     * untranslated key such as pvp.some_key, while plain text like "[PvP] Played" does not match.
     */
    private void assertNoBareKeys() {
        assertFalse(seen.stream().anyMatch(line -> line.matches(".*\\bpvp\\.[a-z_]+.*")), seen.toString());
    }

    /** Alex (side A, English client) invites Steve (server default language), both ready; returns whose turn it is. */
    private String startDuel(Host host) {
        act(host, "Alex join", "Alex /ic lang en_us", "Steve join");
        // The self-invite is tried first, so the refusal is checked before a real invitation
        // exists.
        assertTrue(has(act(host, "Alex /ic duel invite Alex"), "Alex chat: You cannot duel yourself."));
        assertTrue(has(act(host, "Alex /ic duel Steve"), "Steve chat: [PvP] Alex"));
        act(host, "Steve /ic duel accept Alex");
        assertTrue(has(act(host, "Alex /ic duel deck mirror_basic_v1"), "Selected PvP deck mirror_basic_v1"));
        act(host, "Alex /ic duel ready");
        assertTrue(has(act(host, "Steve /ic duel ready"), "Alex chat: PvP arena ready."));
        // orElseThrow fails the test if the status output carries no "Turn: " line.
        String status = act(host, "Alex /ic duel status").stream().filter(line -> line.contains("Turn: ")).findFirst().orElseThrow();
        // Any turn line that does not name Alex is taken as Steve's turn.
        return status.contains("Turn: Alex") ? "Alex" : "Steve";
    }

    @Test
    void aDuelPlayedWithTheArenaControlsEndsForBothIsRecordedAndPutsTheArenaBack() {
        Host host = new Host(run);
        class_3218 world = host.server().method_30002();
        // Four positions whose blocks are snapshotted before the duel and compared after it, to
        // prove the arena was put back. The fourth position gets the barrel.
        List<class_2338> spots = List.of(new class_2338(0, 63, 0), new class_2338(-3, 64, 4), new class_2338(3, 64, -4), new class_2338(6, 64, 0));
        // A player's barrel stands where the arena's border goes.
        world.method_8652(spots.get(3), class_2246.field_16328.method_9564(), 3);
        ((class_2624) world.method_8321(spots.get(3))).method_5447(0, new class_1799(class_1802.field_8107, 5));
        // The snapshot is taken after the barrel is placed, so the check at the end also covers
        // the barrel standing where the arena's border goes.
        List<class_2248> before = spots.stream().map(pos -> world.method_8320(pos).method_26204()).toList();
        String active = startDuel(host);
        String other = active.equals("Alex") ? "Steve" : "Alex";
        // The two sides are mirror images. When Alex is active, the active deck is at x -3, z 4
        // and the field row at z 1. When Steve is active, these become x 3, z -4 and z -1.
        boolean a = active.equals("Alex");
        assertTrue(world.method_8320(new class_2338(-3, 64, 4)).method_27852(class_2246.field_16328), "deck barrel built");

        int z = a ? 4 : -4;
        // Using the active player's own deck block draws a card.
        assertTrue(has(act(host, active + " useblock " + (a ? -3 : 3) + " 64 " + z), active + " chat: [PvP] Drew"));
        // The same end-control position on the other side is used by the waiting player, and it
        // only answers on the actionbar.
        assertTrue(has(act(host, other + " useblock 0 64 " + z), other + " actionbar:"));
        assertTrue(has(act(host, active + " select 0", active + " useblock -3 63 " + (a ? 1 : -1)), active + " chat: [PvP] Played"));
        // Looks for the played card's display at -2.5 64.1. The third space-separated token of
        // that line is the id that the attack action is aimed at.
        String visual = act(host, active + " look").stream().filter(line -> line.contains(" at -2.5 64.1 ")).findFirst().orElseThrow();
        assertTrue(has(act(host, active + " select 8", active + " attack " + visual.split(" ")[2]), active + " chat: [PvP] Sacrificed"));
        assertTrue(has(act(host, active + " useblock 0 64 " + z), active + " chat: [PvP] Ended action phase."));
        // The opponent's draw is refused while the sacrifice and end-phase actions are still
        // resolving. The 50 ticks that follow let them settle.
        assertTrue(has(act(host, other + " /ic duel draw deck"), "The previous action is still resolving."));
        act(host, "tick 50");

        // The other player's slot 6 item offers a draw, and the active player receives a chat line
        // whose text starts with "(".
        assertTrue(has(act(host, other + " select 6", other + " use"), active + " chat: (")); // draw offer with accept/reject actions
        act(host, active + " /ic duel reject_draw");
        // After the rejected draw, the other player's slot 7 item ends the duel. The outcome is
        // then a victory for the active player, so Alex wins exactly when a is true.
        List<String> end = act(host, other + " select 7", other + " use", "tick 2");
        assertTrue(has(end, "Alex chat: (System) PvP duel over: " + (a ? "Victory" : "Defeat")), end.toString());
        assertTrue(end.stream().anyMatch(line -> line.startsWith("Steve chat: ") && line.contains("PvP ")), end.toString());
        assertEquals(before, spots.stream().map(pos -> world.method_8320(pos).method_26204()).toList());
        // The barrel's stack of 5 is read back, which checks its contents as well as its block.
        assertEquals(5, ((class_2624) world.method_8321(spots.get(3))).method_5438(0).method_7947(), "the barrel's arrows are back");
        assertTrue(has(act(host, "Alex /ic duel status"), "Alex chat: No active PvP duel."));
        // Alex's slot 5 item lists the finished duel as a Win or Loss against Steve.
        assertTrue(has(act(host, "Alex select 5", "Alex use"), "- " + (a ? "Win" : "Loss") + " vs Steve"));
        assertNoBareKeys();
        host.stop();
    }

    @Test
    void theDeckItemOpensProfilesAndEditorAndRefusesDecksAgainstTheRules() {
        Host host = new Host(run);
        act(host, "Alex join", "Alex /ic lang en_us", "Alex select 8", "Alex use", "Alex select 1");
        assertTrue(has(act(host, "Alex use"), "Alex slot: 0: Starter Deck | Active deck | Main deck: 12/12"));
        assertTrue(has(act(host, "Alex click 0 0"), "Alex screen: Edit Deck: Starter Deck"));
        assertTrue(has(act(host, "Alex click 7 0"), "Page 2 / 3"));
        assertTrue(has(act(host, "Alex click 36 0"), "This deck is full (12 cards)."));
        act(host, "Alex click 5 0", "Alex click 36 0", "Alex click 36 0", "Alex click 36 0");
        assertTrue(has(act(host, "Alex click 36 0"), "Copy limit reached (3)."));
        assertTrue(has(act(host, "Alex click 4 0"), "Alex chat: (Error) Main deck needs 12 cards (has 3)."));
        assertTrue(has(act(host, "Alex click 8 0"), "Main deck needs 12 cards (has 3)."));
        assertTrue(has(act(host, "Alex click 1 0"), "Alex slot: 1: Side Deck 8/8"));
        act(host, "Alex click 0 0");
        assertTrue(has(act(host, "Alex click 4 0"), "Alex screen: Edit Deck: Deck 2"));
        act(host, "Alex close", "Alex /ic lang zh_cn");
        assertTrue(has(act(host, "Alex use"), "Alex screen: PvP \u724c\u7ec4"));
        assertNoBareKeys();
        host.stop();
    }

    @Test
    void invitesToSelfOrBusyPlayersAreRefusedExpireAndAnInvalidDeckCannotBeReady() {
        Host host = new Host(run);
        act(host, "Alex join", "Alex /ic lang en_us", "Steve join", "Carl join", "Alex /ic duel invite Steve");
        assertTrue(has(act(host, "Carl /ic duel Steve"), "Carl chat: "));
        assertTrue(has(act(host, "Carl /ic duel Alex"), "Carl chat: "));
        assertTrue(has(act(host, "tick 601"), "Alex chat: (System) Your duel invite expired."));
        assertTrue(has(act(host, "Steve /ic duel accept Alex"), "Steve chat: No matching PvP invitation from Alex."));
        act(host, "Alex /ic duel Steve", "Steve /ic duel accept Alex");
        assertTrue(has(act(host, "Carl /ic duel Alex"), "Alex cannot duel now: already in a PvP duel"));
        String deckId = InfiniteCardServices.PVP_DECKS.createEmpty(host.player("Alex").method_5667()).orElseThrow().id();
        act(host, "Alex /ic duel deck " + deckId);
        assertTrue(has(act(host, "Alex /ic duel ready"), "The selected PvP deck is invalid or incomplete."));
        assertTrue(has(act(host, "Alex /ic duel surrender"), "Use cancel before the PvP duel starts."));
        assertTrue(has(act(host, "Steve /ic duel cancel", "tick 1"), "Alex chat: (System) PvP duel ended before battle: Cancelled."));

        PvpDeckProfile overLimit = new PvpDeckProfile("x", "x", 4, 0L,
                List.of("zombie", "zombie", "zombie", "zombie", "pig", "pig", "cow", "sheep", "wolf", "slime", "spider", "husk"),
                List.of("chicken", "chicken", "chicken", "chicken", "chicken", "chicken", "tnt"));
        assertEquals(List.of("side_size", "copies:zombie"), InfiniteCardServices.PVP_DECKS.validate(overLimit));
        assertNoBareKeys();
        host.stop();
    }

    @Test
    void theTurnTimesOutAndADisconnectedPlayerForfeitsOnlyAfterTheGracePeriod() {
        Host host = new Host(run);
        String active = startDuel(host);
        String other = active.equals("Alex") ? "Steve" : "Alex";
        // 1801 ticks pass with no move, so the turn passes to the other player.
        act(host, "tick 1801");
        assertTrue(has(act(host, "Alex /ic duel status"), "Turn: " + other));
        // 100 ticks away is within the grace period, so the duel stays in battle and Steve can
        // rejoin it.
        act(host, "Steve leave", "tick 100");
        assertTrue(has(act(host, "Alex /ic duel status"), "Duel: In battle"));
        act(host, "Steve join", "tick 2");
        assertTrue(has(act(host, "Alex /ic duel status"), "Opponent: Steve"));
        act(host, "Steve leave");
        // A second absence of 1801 ticks outlasts the grace period, and Steve forfeits.
        List<String> end = act(host, "tick 1801");
        assertTrue(has(end, "Alex chat: (System) PvP duel over: Victory."), end.toString());
        act(host, "Steve join");
        // After the forfeit, Steve's slot 8 is filled again when he rejoins.
        assertTrue(has(act(host, "Steve inventory"), "Steve inventory: 8: "));
        assertNoBareKeys();
        host.stop();
    }
}
