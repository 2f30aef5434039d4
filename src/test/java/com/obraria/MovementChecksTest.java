package com.obraria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Movement checks run by CheckManager.handleMovement, fed by position packets as a client sends them (one a tick,
 * 50 ms apart, unless a check is about the rate). Steve stands at 0.5 64 0.5 on the flat stone.
 */
class MovementChecksTest extends PluginTest {

    private final List<String> lines = new ArrayList<>();

    /** Adds the lines n times. */
    private MovementChecksTest add(int n, String... l) {
        lines.addAll(List.of(times(n, l)));
        return this;
    }

    /** Adds a packet a tick under vanilla gravity from (x, y) at vertical speed v until y reaches the ground; returns the last x. */
    private double airborne(double x, double y, double v, double dx, double ground) {
        do {
            x += dx; y = Math.max(ground, y + v); v = (v - 0.08) * 0.98;
            add(1, "as Steve move " + x + " " + y + " 0.5 " + (y == ground ? "ground" : "air"), "wait 50");
        } while (y > ground);
        return x;
    }

    /**
     * Joins past the grace, stands Steve on the ground, runs the collected lines and returns their output. The last
     * wait leaves time for a flag on the last packet (the flag's database insert can hold the main thread) and its setback.
     */
    private String play() {
        joinPastGrace("Steve");
        run("as Steve move 0.5 64 0.5 ground", "wait 100");
        lines.add("wait 400");
        return run(lines.toArray(new String[0]));
    }

    @Test
    void flightFlagsAHover() {
        add(1, "as Steve move 0.5 65 0.5 air");
        String out = add(100, "as Steve move 0.5 65 0.5 air", "wait 20").play();
        assertFlag(out, "flight", "Flight", "B hover");
        assertTrue(out.contains("[teleport Steve]"), out);
    }

    @Test
    void speedFlagsOnGroundStepsOfOneBlock() {
        for (int i = 1; i <= 6; i++) add(1, "as Steve move " + (0.5 + i) + " 64 0.5 ground", "wait 50");
        String out = play();
        assertFlag(out, "speed", "Speed", "A speed=1.000");
        assertTrue(out.contains("[teleport Steve]"), out);
    }

    @Test
    void stepFlagsAFullBlockStepOnGround() {
        String out = add(1, "as Steve move 0.5 65 0.5 ground", "wait 50", "as Steve move 0.5 66 0.5 ground", "wait 50").play();
        assertFlag(out, "step", "Step", "A step=1.0000");
    }

    @Test
    void noFallFlagsAFallClaimedOnGroundAboveTheGround() {
        add(1, "tp Steve 0.5 80 0.5").add(22, "as Steve flying", "wait 50");
        for (int y = 79; y >= 70; y--) add(1, "as Steve move 0.5 " + y + " 0.5 ground", "wait 50");
        assertFlag(play(), "nofall", "NoFall", "A spoofGround");
    }

    @Test
    void timerFlagsThirtyPacketsASecond() {
        String out = add(45, "as Steve move 0.5 64 0.5 ground", "as Steve move 0.5 64 0.5 ground",
                "as Steve move 0.5 64 0.5 ground", "wait 100").play();
        assertFlag(out, "timer", "Timer", "A rate=");
    }

    @Test
    void velocityFlagsKnockbackNotTaken() {
        String out = add(1, "velocity Steve 0.4 0.36 0").add(30, "as Steve move 0.5 64 0.5 ground", "wait 50").play();
        assertFlag(out, "velocity", "Velocity", "A peak=0.000 expected=0.400");
        assertFlag(out, "velocity", "Velocity", "B peakY=0.000 expectedY=0.360");
    }

    @Test
    void noSlowFlagsFastWalkWhileEating() {
        add(1, "give Steve BREAD", "as Steve use", "wait 450");
        for (int i = 1; i <= 16; i++) add(1, "as Steve move " + (0.5 + i * 0.25) + " 64 0.5 ground", "wait 50");
        assertFlag(play(), "noslow", "NoSlow", "A speed=0.250 cap=0.190");
    }

    @Test
    void phaseFlagsRepeatedEntriesIntoABlock() {
        String in = "as Steve move 1.8 64 0.5 ground", out = "as Steve move 1.65 64 0.5 ground", w = "wait 50";
        // Two outside ticks between entries take each entry back off the buffer.
        String log = add(1, "setblock 2 64 0 STONE").add(3, in, w, out, w, "as Steve move 1.6 64 0.5 ground", w).play();
        assertEquals(0, vl("Steve", "phase"), log);
        // Stepping out and straight back in keeps the count: the third entry flags.
        log = run(in, w, out, w, in, w, out, w, in, "wait 400");
        assertFlag(log, "phase", "Phase", "A phased 0.15 blocks");
    }

    @Test
    void elytraFlyFlagsAGlideSpeedingUpEveryPacket() {
        add(1, "tp Steve 0.5 80 0.5").add(22, "as Steve flying", "wait 50").add(1, "as Steve glide on");
        double x = 0.5;
        for (int d = 1; d <= 10; d++) add(1, "as Steve move " + (x += d) + " 80 0.5 air", "wait 50");
        assertFlag(play(), "elytrafly", "ElytraFly", "A elytraH=");
    }

    @Test
    void rotationFlagsAPitchBeyondStraightDown() {
        assertFlag(add(1, "as Steve moverot 0.5 64 0.5 0 95 ground", "wait 50").play(), "rotation", "Rotation", "A invalidPitch=95.0");
    }

    @Test
    void jesusFlagsWalkingOnWater() {
        for (int x = 0; x < 4; x++) add(1, "setblock " + x + " 63 0 AIR", "setblock " + x + " 62 0 WATER");
        for (int i = 0; i <= 10; i++) add(1, "as Steve move " + (0.5 + i * 0.2) + " 63 0.5 ground", "wait 50");
        String out = play();
        assertFlag(out, "jesus", "Jesus", "A liquid=WATER");
        assertTrue(out.contains("[teleport Steve]"), out);
    }

    @Test
    void blinkFlagsAJumpAfterHeldPacketsWhilePongsArrive() {
        String out = add(1, "wait 1500", "as Steve move 0.5 65 0.5 air", "wait 100").play();
        assertFlag(out, "blink", "Blink", "A heldPackets=");
        assertTrue(out.contains("[teleport Steve]"), out);
    }

    @Test
    void legitimateWalkJumpAndFallFlagNothing() {
        for (int y = 64; y < 68; y++) add(1, "setblock 6 " + y + " 0 STONE");
        for (int i = 1; i <= 10; i++) add(1, "as Steve move " + (0.5 + i * 0.2) + " 64 0.5 ground", "wait 50");
        airborne(2.5, 64, 0.42, 0.2, 64);
        // Onto the 4 high pillar and off its edge.
        add(1, "tp Steve 6.5 68 0.5").add(22, "as Steve flying", "wait 50");
        for (double x : new double[] {6.7, 6.9, 7.1}) add(1, "as Steve move " + x + " 68 0.5 ground", "wait 50");
        double x = airborne(7.1, 68, -0.0784, 0.2, 64);
        for (int i = 1; i <= 5; i++) add(1, "as Steve move " + (x + i * 0.2) + " 64 0.5 ground", "wait 50");
        String out = play();
        assertFalse(out.contains("failed"), out);
        assertTrue(pp("Steve").getViolations().isEmpty(), out);
    }
}
