/*
 * Drives scripted movement, vehicle and packet lines for Steve and asserts that each
 * movement-related check records a flag and alerts Admin and the console, and where a setback
 * follows, that the teleport back is printed. Each test joins players past their grace period and
 * builds its packet sequence with lines. It feeds the sequence through go, so the tick after the
 * sequence also handles queued packet work and setbacks, and then matches the flag's info prefix
 * with assertFlag. One test instead registers a listener that cancels teleport, flight, game mode
 * and vehicle-enter events, and checks that the plugin's player state did not follow the cancelled
 * changes.
 */
package com.obraria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntFunction;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerGameModeChangeEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerToggleFlightEvent;
import org.bukkit.event.vehicle.VehicleEnterEvent;
import org.junit.jupiter.api.Test;

/** Movement and packet checks run by MovementProcessor through CheckManager.handleMovement / handleVehicleMove. */
class MovementMiscChecksTest extends PluginTest {

    /** Line i of n (from 0), each followed by a 50 ms wait (one client tick) unless burst. */
    private static String[] lines(int n, boolean burst, IntFunction<String> line) {
        // Keeps call order, so with burst false the array alternates packet and wait: n = 2 gives
        // line0, wait 50, line1, wait 50.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            out.add(line.apply(i));
            if (!burst) out.add("wait 50");
        }
        return out.toArray(new String[0]);
    }

    /**
     * Runs the lines, then lets the next tick run the dispatched packet handling and setbacks: after the wait
     * the main thread ticks before it takes the no-op "op Admin", and run returns once that ran.
     */
    private String go(String... lines) {
        // The second run's output is appended so that alerts or setback teleports printed only
        // during the trailing tick still reach the assertions.
        return run(lines) + "\n" + run("wait 100", "op Admin");
    }

    @Test
    void changesAnotherPluginCancelsAreNotTracked() {
        joinPastGrace("Steve");
        // Creative mode and flight are switched on before the cancelling listener exists, so they
        // take effect; only the later reversals meet the listener.
        run("summon OAK_BOAT b 2 64 0.5", "gamemode creative Steve", "as Steve fly on");
        // From here on the listener cancels every event of these four types that reaches it,
        // including the plugin's own teleports and dismounts.
        Bukkit.getPluginManager().registerEvents(new Listener() {
            @EventHandler void on(PlayerTeleportEvent e) { e.setCancelled(true); }
            @EventHandler void on(PlayerToggleFlightEvent e) { e.setCancelled(true); }
            @EventHandler void on(PlayerGameModeChangeEvent e) { e.setCancelled(true); }
            @EventHandler void on(VehicleEnterEvent e) { e.setCancelled(true); }
        }, ParagonPlugin.getInstance());
        // Each line would change position, flight, game mode or vehicle if it were allowed; the
        // 100 ms wait lets any queued handling run before the checks.
        run("tp Steve 100 64 0.5", "as Steve fly off", "gamemode survival Steve", "as Steve mount b", "wait 100");
        // x is still 0.5 and not 100, so the tracked location ignored the cancelled teleport.
        assertEquals(0.5, pp("Steve").getLocation().getX());
        assertTrue(pp("Steve").isFlying());
        assertFalse(pp("Steve").isInVehicle());
    }

    @Test
    void clickTpFlagsAndSendsBackAThirtyBlockJump() {
        joinPastGrace("Steve");
        // Two ground moves 50 ms apart with x jumping from 0.5 to 30.5, which is the 30-block
        // distance the info reports.
        String out = go("as Steve move 0.5 64 0.5 ground", "wait 50", "as Steve move 30.5 64 0.5 ground");
        assertFlag(out, "clicktp", "ClickTP", "B blatantTeleport dist=30.00");
        // The setback goes to the first move's position, the last one accepted before the jump.
        assertTrue(out.contains("[teleport Steve] 0.5 64 0.5"), out);
    }

    @Test
    void bunnyHopFlagsRepeatedFastTakeOffs() {
        joinPastGrace("Steve");
        // Each hop: a short step on the ground, then a take-off covering 0.8 blocks.
        String out = go(lines(24, false, i -> "as Steve move " + (0.5 + (i / 2) * 0.9 + (i % 2 == 0 ? 0.8 : 0.9))
                + (i % 2 == 0 ? " 64.42 0.5 air" : " 64 0.5 ground")));
        // Worked through the lambda: i = 1 is on the ground at x 1.4 and i = 2 is in the air at x
        // 2.2 and y 64.42, so each later take-off covers 0.8 and each ground step covers 0.1; the
        // 24 lines give 12 take-offs, and the expected info is perfectHops=8 with speed 0.800.
        assertFlag(out, "bunnyhop", "BunnyHop", "A perfectHops=8 speed=0.800");
    }

    @Test
    void groundSpoofFlagsGroundClaimsFiveBlocksUp() {
        joinPastGrace("Steve");
        // Steve is teleported five blocks above y 64, the standing height used throughout these
        // tests.
        run("tp Steve 0.5 69 0.5", "wait 1100");
        // Fourteen ground claims at y 69, each moving 0.05 further in z; distBelow=5.00 is 69
        // minus 64.
        String out = go(lines(14, false, i -> "as Steve move 0.5 69 " + (0.5 + i * 0.05) + " ground"));
        assertFlag(out, "groundspoof", "GroundSpoof", "A claimedGround distBelow=5.00");
    }

    @Test
    void tickShiftFlagsPacketBurstsInOneTick() {
        joinPastGrace("Steve");
        // Ten packets 0.6 apart within one server tick, twice.
        String out = go(lines(10, true, i -> "as Steve move " + (1.1 + i * 0.6) + " 64 0.5 ground"))
                + go(lines(10, true, i -> "as Steve move " + (7.1 + i * 0.6) + " 64 0.5 ground"));
        // The first burst runs x from 1.1 to 6.5 and the second from 7.1 to 12.5, so every step is
        // 0.6, including the one between bursts; only the prefix of the burst count is matched.
        assertFlag(out, "tickshift", "TickShift", "A burst=");
        assertTrue(out.contains("avgDist=0.60/pkt"), out);
    }

    @Test
    void boatFlyFlagsARisingBoatOverLandAndDismounts() {
        joinPastGrace("Steve");
        // The boat sits on land at y 64, so any rise in the vehicle packets that follow is over
        // ground.
        run("summon OAK_BOAT b 0.5 64 0.5", "as Steve mount b", "wait 700");
        String out = go(lines(12, false, i -> "as Steve vehicle 0.5 " + (64 + 0.1 * i) + " 0.5"));
        // The twelve packets climb 0.1 each from y 64; the info reports an ascent of 1.00 over 10
        // packets, that is ten of those steps.
        assertFlag(out, "boatfly", "BoatFly", "A vehicleAscent=1.00 over 10 packets vehicle=OAK_BOAT");
        // Both Bukkit's vehicle and the plugin's own state have to show the dismount.
        assertNull(Bukkit.getPlayerExact("Steve").getVehicle());
        assertFalse(pp("Steve").isInVehicle());
    }

    @Test
    void highJumpFlagsTakeOffsOfEightTenths() {
        joinPastGrace("Steve");
        // Five lines alternate ground at 64 and air at 64.8, giving two take-offs of 0.8 against
        // the 0.53 maximum in the info.
        String out = go(lines(5, false, i -> i % 2 == 0 ? "as Steve move 0.5 64 0.5 ground" : "as Steve move 0.5 64.8 0.5 air"));
        assertFlag(out, "highjump", "HighJump", "A takeoff=0.8000 max=0.5300");
        // The setback returns Steve to the ground position at y 64.
        assertTrue(out.contains("[teleport Steve] 0.5 64 0.5"), out);
    }

    @Test
    void spiderFlagsRisingInTheAirAgainstAWall() {
        joinPastGrace("Steve");
        // Stone from y 64 to 67 at x 1 forms the wall, and x 0.7 keeps Steve beside its face.
        for (int y = 64; y < 68; y++) run("setblock 1 " + y + " 0 STONE");
        // Pressed against the wall face at x 1.
        String out = go(lines(10, false, i -> "as Steve move 0.7 " + (64 + 0.2 * i) + " 0.5 " + (i == 0 ? "ground" : "air")));
        // y rises 0.2 per packet and only the first packet is on the ground; airTicks and streak
        // are the check's counts at the moment it flags.
        assertFlag(out, "spider", "Spider", "A climb dy=0.200 airTicks=8 streak=5");
        // The setback returns Steve to the first, grounded position of the climb.
        assertTrue(out.contains("[teleport Steve] 0.7 64 0.5"), out);
    }

    @Test
    void noWebFlagsWalkingFastThroughCobwebs() {
        joinPastGrace("Steve");
        for (int x = 0; x < 4; x++) run("setblock " + x + " 64 0 COBWEB");
        // Cobwebs fill x 0 to 3 at y 64, and x advances 0.3 per 50 ms packet from 0.5 to 2.9,
        // which is the webSpeed of 0.300 set against a maximum of 0.160.
        String out = go(lines(9, false, i -> "as Steve move " + (0.5 + 0.3 * i) + " 64 0.5 ground"));
        assertFlag(out, "noweb", "NoWeb", "A webSpeed=0.300 max=0.160 streak=6");
        // Back to a recent safe spot; which one depends on timing (safe spots are kept at most every 250 ms).
        assertTrue(out.contains("[teleport Steve] "), out);
    }

    @Test
    void badPacketsFlagsAnImpossiblePitchAndAnAbsurdHeight() {
        joinPastGrace("Steve");
        // A pitch of 95 lies beyond straight down, which is 90.
        String out = go("as Steve moverot 0.5 64 0.5 0 95 ground");
        assertFlag(out, "badpackets", "BadPackets", "B invalidPitch=95.0");
        // y 1000 lies outside the bounds printed in the check's info.
        out = go("as Steve moverot 0.5 1000 0.5 0 0 air");
        assertFlag(out, "badpackets", "BadPackets", "C absurdY=1000.00 bounds=[-128,576]");
    }

    @Test
    void invMoveFlagsWalkingWithAChestOpen() {
        joinPastGrace("Steve");
        // The chest is opened before the wait, so it stays open for the whole walk that follows.
        run("as Steve move 0.5 64 0.5 ground", "as Steve open CHEST", "wait 1100");
        // x advances 0.2 per 50 ms packet from 0.7, above the 0.12 floor in the info.
        String out = go(lines(10, false, i -> "as Steve move " + (0.7 + 0.2 * i) + " 64 0.5 ground"));
        assertFlag(out, "invmove", "InvMove", "A speed=0.200 floor=0.120 ticks=8");
    }

    /** Takes about 32 s: the check skips the first 30 s after join. */
    @Test
    void pingSpoofFlagsPongsFarSlowerThanTheReportedPing() {
        // Pongs are delayed 900 ms while the reported latency is 50 ms, and that 50 ms is what the
        // info prints as keepalive.
        run("join Admin", "op Admin", "join Steve", "as Steve pongdelay 900", "as Steve latency 50", "wait 30500");
        // 110 stationary ground moves are sent as one burst with no waits in between.
        String out = go(lines(110, true, i -> "as Steve move 0.5 64 0.5 ground"));
        assertFlag(out, "pingspoof", "PingSpoof", "B txRtt=");
        assertTrue(out.contains("keepalive=50ms"), out);
    }
}
