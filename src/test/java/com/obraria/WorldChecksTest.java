/*
 * Places, breaks, digs, clicks and uses items as Steve, asserting that each block, interaction and
 * inventory check records its flag and alerts, along with visible effects such as cancelled
 * placements sent back as air, a mass break stopped, and ore hidden from the client. places lays
 * stone on a 7 by 7 grid around the origin, and type reads back the resulting world block. The
 * final test performs slow, legitimate building and mining and expects no flag at all.
 */
package com.obraria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.junit.jupiter.api.Test;

/** Block, interaction and inventory checks fed by CheckManager's event handlers. */
class WorldChecksTest extends PluginTest {

    /** Steve places count blocks on the ground around him (x, z within 3), skipping the first ones. */
    private static String[] places(int skip, int count, String... between) {
        List<String> lines = new ArrayList<>();
        for (int i = skip; i < skip + count; i++) {
            // Index i maps onto a 7-wide grid: i = 0 gives x -3, z -3, and i = 24 gives x 0, z 0,
            // Steve's own column.
            int x = i % 7 - 3, z = i / 7 - 3;
            // Skipping the column raises count, so count placements still happen; for example
            // places(9, 17) visits 9 to 26 but not 24.
            if (x == 0 && z == 0) { count++; continue; }
            // Each stone goes at y 64 against the block below it at y 63.
            lines.add("as Steve place " + x + " 64 " + z + " STONE " + x + " 63 " + z);
            lines.addAll(List.of(between));
        }
        return lines.toArray(String[]::new);
    }

    private Material type(int x, int y, int z) { return Bukkit.getPlayerExact("Steve").getWorld().getBlockAt(x, y, z).getType(); }

    @Test
    void airPlaceAgainstNothingOrAFarBlock() {
        joinPastGrace("Steve");
        // Both placements at y 67 are made against air at y 66.
        assertFlag(run("as Steve place 0 67 0 STONE 0 66 0", "as Steve place 2 67 0 STONE 2 66 0"), "airplace", "AirPlace", "A noSupport");
        // Each placement is made against a block three blocks away in z, not one touching it.
        String out = run("as Steve place 0 64 2 STONE 0 64 5", "as Steve place 0 64 3 STONE 0 64 6");
        assertFlag(out, "airplace", "AirPlace", "A detachedFace");
        assertTrue(out.contains("[block Steve] 0 64 3 AIR"), out); // cancelled: the client is sent air
        assertEquals(Material.AIR, type(0, 64, 3));
    }

    @Test
    void fastBreakWithAnIronPickaxeAndByHand() {
        // Steve joins first so that he can be given the pickaxe; joinPastGrace with no names then
        // only adds Admin and waits.
        run("join Steve", "give Steve IRON_PICKAXE");
        joinPastGrace();
        List<String> lines = new ArrayList<>(List.of("as Steve move 0.5 64 0.5 ground"));
        // Each stone is broken 120 ms after its dig starts.
        for (int x = 1; x <= 3; x++) lines.addAll(List.of("as Steve dig start " + x + " 63 0", "wait 120", "as Steve break " + x + " 63 0"));
        assertFlag(run(lines.toArray(String[]::new)), "fastbreak", "FastBreak", "A breakTime=");
        // Stone by hand drops nothing, so it takes 1.5 x 100 ticks (7.5 s), not the 2.25 s of a harvesting hand.
        lines.clear();
        lines.add("give Steve AIR");
        // Each 2000 ms dig is well short of the 7500 ms expected by hand.
        for (int x = 4; x <= 6; x++) lines.addAll(List.of("as Steve dig start " + x + " 63 0", "wait 2000", "as Steve break " + x + " 63 0"));
        String out = run(lines.toArray(String[]::new));
        assertTrue(out.contains("] A breakTime=") && out.contains(" expected=7500ms "), out);
    }

    @Test
    void fastPlaceBySpeedAndByMacroCadence() {
        joinPastGrace("Steve");
        // Nine placements spaced 100 ms apart give the steady cadence sub-check B.
        assertFlag(run(places(0, 9, "wait 100")), "fastplace", "FastPlace", "B macro cadence=");
        // Seventeen placements with no waits, over indices 9 to 26 without 24, give the rate
        // sub-check A.
        assertFlag(run(places(9, 17)), "fastplace", "FastPlace", "A places/s=");
    }

    @Test
    void interactReachOnPlaceEntityAndBlock() {
        // The zombie sits six blocks from Steve along x.
        run("summon ZOMBIE z1 6.5 64 0.5");
        joinPastGrace("Steve");
        // Three placements at z 6, three entity interactions and three far right-clicks give one
        // flag to each sub-check asserted next.
        String out = run("as Steve place 0 64 6 STONE 0 63 6", "as Steve place 1 64 6 STONE 1 63 6", "as Steve place -1 64 6 STONE -1 63 6",
                "as Steve interact z1", "as Steve interact z1", "as Steve interact z1",
                "as Steve rightclick 0 63 7", "as Steve rightclick 0 63 7", "as Steve rightclick 0 63 7");
        assertFlag(out, "interactreach", "InteractReach", "A placeReach=", "B entityReach=", "C blockReach=");
    }

    @Test
    void nukerByScatterReachAndSpeed() {
        joinPastGrace("Steve");
        List<String> lines = new ArrayList<>();
        for (int x = -4; x <= 5; x++) lines.add("setblock " + x + " 64 1 STONE");
        for (int x = -4; x <= 5; x++) lines.add("as Steve break " + x + " 64 1");
        lines.addAll(List.of("as Steve break 0 63 6", "as Steve break 1 63 6"));
        String out = run(lines.toArray(String[]::new));
        // Ten quick breaks spread along x from -4 to 5 give the scatter flag, and the two breaks
        // at z 6 give the reach flag.
        assertFlag(out, "nuker", "Nuker", "C scatter=", "B breakReach=");
        lines.clear();
        run("wait 1100"); // a new second for the break rate
        // Twenty-five breaks in the 5 by 5 square at y 63 fall within one second.
        for (int x = -2; x <= 2; x++) for (int z = -2; z <= 2; z++) lines.add("as Steve break " + x + " 63 " + z);
        out = run(lines.toArray(String[]::new));
        assertFlag(out, "nuker", "Nuker", "A nuker=");
        assertTrue(out.contains("[to Admin] PARAGON Steve was mitigated for Nuker [") && out.contains("stopped mass-break at STONE"), out);
        // The loop ends at x 2, z 2, so the stopped 25th break leaves that block as stone.
        assertEquals(Material.STONE, type(2, 63, 2)); // the 25th break was stopped
    }

    @Test
    void packetMineWithoutDigStartAndAtAnotherBlock() {
        joinPastGrace("Steve");
        // The breaks come without any dig start.
        assertFlag(run("as Steve break 1 63 0", "as Steve break 2 63 0", "as Steve break 1 63 1", "as Steve break 2 63 1"),
                "packetmine", "PacketMine", "A noDigStart");
        // The dig starts at one block, but the breaks land on others.
        assertFlag(run("as Steve dig start 0 63 -1", "wait 100", "as Steve break 1 63 -2", "as Steve break 2 63 -2",
                "as Steve break 1 63 -3", "as Steve break 2 63 -3"), "packetmine", "PacketMine", "B blockMismatch");
    }

    @Test
    void scaffoldTowerPitchSnapsFastPlacesAndBlindPlaces() {
        joinPastGrace("Steve");
        List<String> lines = new ArrayList<>();
        for (int y = 64; y < 70; y++) // jump, place beneath at a steady rhythm, land on it
            lines.addAll(List.of("as Steve move 0.5 " + y + ".42 0.5 air", "as Steve move 0.5 " + y + ".75 0.5 air", "wait 250",
                    "as Steve place 0 " + y + " 0 STONE 0 " + (y - 1) + " 0", "as Steve move 0.5 " + (y + 1) + " 0.5 ground"));
        // Six cycles stack blocks from y 64 to 69, each placed 250 ms into a jump.
        assertFlag(run(lines.toArray(String[]::new)), "scaffold", "Scaffold", "B tower");
        run("wait 100", "tp Steve 10.5 64 0.5", "wait 1100"); // the last move is handled before the teleport
        lines.clear();
        for (int i = 0; i < 6; i++) // pitch snaps from 20 to 85 right before each place
            lines.addAll(List.of("as Steve rot 0 20", "as Steve rot 0 85", "wait 100",
                    "as Steve place " + (i < 3 ? 9 : 12) + " 64 " + (i % 3 - 1) + " STONE " + (i < 3 ? 9 : 12) + " 63 " + (i % 3 - 1)));
        assertFlag(run(lines.toArray(String[]::new)), "scaffold", "Scaffold", "C rotSnap");
        lines.clear();
        lines.addAll(List.of("as Steve moverot 10.5 64 0.64 0 60 ground", "wait 100")); // moving 0.14 a packet
        // Six placements 10 ms apart while moving give the interval sub-check.
        for (int i = 0; i < 6; i++) lines.addAll(List.of("as Steve place " + (9 + i % 3) + " 64 " + (2 + i / 3) + " STONE " + (9 + i % 3) + " 63 " + (2 + i / 3), "wait 10"));
        assertFlag(run(lines.toArray(String[]::new)), "scaffold", "Scaffold", "A interval=");
        lines.clear();
        lines.addAll(List.of("as Steve moverot 10.5 64 0.84 0 -60 ground", "wait 100")); // moving 0.2 a packet, looking up
        for (int i = 0; i < 5; i++) lines.addAll(List.of("as Steve place " + (i < 3 ? 12 : 8) + " 64 " + (2 + i % 3) + " STONE " + (i < 3 ? 12 : 8) + " 63 " + (2 + i % 3), "wait 100"));
        // With pitch -60 Steve looks up while placing at y 64 below him.
        assertFlag(run(lines.toArray(String[]::new)), "scaffold", "Scaffold", "D blindPlace");
    }

    @Test
    void xrayOnConcealedOreAndOnFewStonePerValuable() {
        // Each ore has air below it, and the other neighbours are assumed to be the surrounding
        // stone that the client view shows.
        run("setblock 2 61 0 DIAMOND_ORE", "setblock 2 60 0 AIR", "setblock -2 61 0 DIAMOND_ORE", "setblock -2 60 0 AIR");
        joinPastGrace("Steve");
        // The client was sent stone in place of the concealed ore.
        assertTrue(String.join("\n", server.output()).contains("[block Steve] 2 61 0 STONE"));
        assertFlag(run("as Steve break 2 61 0", "as Steve break -2 61 0"), "xray", "PotentialXray", "C minedHiddenOre=DIAMOND_ORE");
        List<String> lines = new ArrayList<>();
        String[] ores = {"GOLD_ORE", "EMERALD_ORE", "DIAMOND_ORE"};
        for (int i = 0; i < 6; i++) lines.add("setblock " + (i - 3) + " 63 2 " + ores[i % 3]);
        for (int i = 0; i < 6; i++) lines.add("as Steve break " + (i - 3) + " 63 2");
        lines.add("as Steve break 0 63 -2");
        // Six valuables broken in a row with a single stone give both the ratio and the rapid
        // sub-checks.
        assertFlag(run(lines.toArray(String[]::new)), "xray", "PotentialXray", "A valuables=", "B rapidValuables=");
    }

    @Test
    void inventoryClicksTooFast() {
        joinPastGrace("Steve");
        String[] clicks = new String[11];
        Arrays.fill(clicks, "as Steve click 20");
        // Eleven clicks with no gap, then after a 20 ms pause six more, give the clicks-per-second
        // flag.
        run(clicks);
        run("wait 20");
        assertFlag(run(Arrays.copyOf(clicks, 6)), "inventory", "Inventory", "A invCps=");
    }

    @Test
    void chestStealClicks() {
        joinPastGrace("Steve");
        List<String> lines = new ArrayList<>(List.of("as Steve open CHEST"));
        // Fifteen clicks on consecutive chest slots, with no waits, give the interval flag.
        for (int i = 0; i < 15; i++) lines.add("as Steve click " + i);
        assertFlag(run(lines.toArray(String[]::new)), "cheststeal", "ChestSteal", "A interval=");
    }

    @Test
    void autoArmorCountsArmorSlotsNotHotbarSlots() {
        run("join Steve", "give Steve IRON_HELMET head", "give Steve IRON_CHESTPLATE chest", "give Steve IRON_LEGGINGS legs", "give Steve IRON_BOOTS feet");
        joinPastGrace();
        // Raw slots 41-44 are hotbar slots 5-8; six quick clicks there are no armor changes.
        run("as Steve click 41", "as Steve click 42", "as Steve click 43", "as Steve click 44", "as Steve click 41", "as Steve click 42", "wait 700");
        // Clicks on the hotbar slots add no autoarmor VL.
        assertEquals(0, vl("Steve", "autoarmor"));
        // Six quick clicks on raw slots 5 to 8, the armor slots, give the burst flag.
        assertFlag(run("as Steve click 5", "as Steve click 6", "as Steve click 7", "as Steve click 8", "as Steve click 5", "as Steve click 6"),
                "autoarmor", "AutoArmor", "A burst4in");
    }

    @Test
    void fastUseConsumesTooSoon() {
        joinPastGrace("Steve");
        List<String> lines = new ArrayList<>();
        // Each bread is consumed only 100 ms after use starts.
        for (int i = 0; i < 3; i++) lines.addAll(List.of("give Steve BREAD", "as Steve use", "wait 100", "as Steve consume"));
        assertFlag(run(lines.toArray(String[]::new)), "fastuse", "FastUse", "A consumed=BREAD");
    }

    @Test
    void legitBuildingAndMiningFlagNothing() {
        // The ore is concealed below Steve's column, and it is reached last after two digs.
        run("setblock 0 61 0 DIAMOND_ORE", "setblock 0 60 0 AIR", "join Steve", "give Steve IRON_PICKAXE");
        joinPastGrace();
        List<String> lines = new ArrayList<>();
        // Each step moves 0.1 in z, looks down at pitch 50, and places with 300 ms and 150 ms
        // gaps.
        for (int z = 1; z <= 3; z++) // walk forward slowly, looking down at each block placed
            lines.addAll(List.of("as Steve moverot 0.5 64 " + (0.4 + z * 0.1) + " 0 50 ground", "wait 300",
                    "as Steve place 1 64 " + z + " STONE 1 63 " + z, "wait 150", "as Steve place -1 64 " + z + " STONE -1 63 " + z));
        lines.addAll(List.of("as Steve moverot 0.5 64 0.5 0 90 ground", "wait 100")); // dig straight down to the ore
        // Each of the two digs lasts 450 ms, with a short fall onto the next level afterwards.
        for (int y = 63; y > 61; y--)
            lines.addAll(List.of("as Steve dig start 0 " + y + " 0", "wait 450", "as Steve break 0 " + y + " 0", "as Steve move 0.5 " + y + ".4 0.5 air",
                    "wait 60", "as Steve move 0.5 " + y + " 0.5 ground", "wait 60"));
        // The ore dig gets 800 ms before the break.
        lines.addAll(List.of("as Steve dig start 0 61 0", "wait 800", "as Steve break 0 61 0", "wait 100"));
        String out = run(lines.toArray(String[]::new));
        // Once the ore is exposed, the client is sent its real type.
        assertTrue(out.contains("[block Steve] 0 61 0 DIAMOND_ORE"), out);
        assertEquals(Material.AIR, type(0, 61, 0));
        // The output must contain no failed alerts, and every VL must be empty.
        assertFalse(out.contains("failed"), out);
        assertTrue(pp("Steve").getViolations().isEmpty(), pp("Steve").getViolations().toString());
    }
}
