package com.obraria.client;

import com.obraria.player.ParagonPlayer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps check areas to the probable client module(s) that would trip them, and
 * summarizes a player's recent flags as "probable modules" sorted by how often
 * each one fired.
 *
 * <p>Purely advisory. The check category to module mapping here is best-effort
 * (one check, the modules it plausibly serves).
 */
public final class ModInference {

    private ModInference() {
    }

    /** Probable module(s) a check area hints at, or {@code null} if unmapped. */
    public static String moduleFor(String check) {
        // A null check name throws NullPointerException here, since toLowerCase is called on it;
        // otherwise matching ignores case.
        return switch (check.toLowerCase()) {
            case "flight" -> "Fly / Hover";
            case "speed" -> "Speed / Strafe";
            case "spider" -> "Spider";
            case "step" -> "Step";
            case "jesus" -> "Jesus / WaterWalk";
            // Both check areas map to the same label, so summarize adds their flags into one
            // count.
            case "nofall", "groundspoof" -> "NoFall";
            case "timer" -> "Timer";
            case "tickshift" -> "TickShift";
            case "blink" -> "Blink / FakeLag";
            case "velocity" -> "Velocity / AntiKB";
            case "phase" -> "Phase / NoClip";
            case "noslow" -> "NoSlow";
            case "invmove" -> "InventoryMove";
            case "elytrafly" -> "ElytraFly";
            case "boatfly" -> "BoatFly / VehicleFly";
            case "highjump" -> "HighJump";
            case "bunnyhop" -> "BunnyHop / BHop";
            case "rotation" -> "Rotation spoof / Derp";
            case "clicktp" -> "ClickTP / Teleport";
            case "reach" -> "Reach";
            case "killaura" -> "KillAura";
            case "autoclicker" -> "AutoClicker";
            case "aimassist" -> "AimAssist";
            case "triggerbot" -> "TriggerBot";
            case "critical" -> "Criticals";
            case "hitbox" -> "HitBox expansion";
            case "angle" -> "Aim / Behind-hit";
            case "autoblock" -> "AutoBlock";
            case "autoswap" -> "AutoWeapon / Swap macro";
            case "spearlunge" -> "AutoLunge / Spear macro";
            case "noswing" -> "NoSwing / SilentAura";
            case "keepsprint" -> "KeepSprint";
            case "throughwall" -> "Wallhack hits";
            case "macedamage" -> "Mace smash spoof";
            case "crystalaura" -> "CrystalAura";
            case "anchoraura" -> "AnchorAura";
            case "nohurtcooldown" -> "NoHurtCooldown";
            case "autototem" -> "AutoTotem";
            case "scaffold" -> "Scaffold / BridgeAssist";
            case "fastplace" -> "FastPlace";
            case "fastbreak" -> "FastBreak";
            case "nuker" -> "Nuker";
            case "packetmine" -> "PacketMine";
            case "airplace" -> "AirPlace / Invalid place";
            case "badpackets" -> "Packet abuse / Disabler";
            case "pingspoof" -> "PingSpoof / LagSwitch";
            case "inventory" -> "Inventory automation";
            case "cheststeal" -> "ChestStealer";
            case "fastuse" -> "FastUse / FastEat";
            case "autoarmor" -> "AutoArmor";
            case "bedaura" -> "BedAura";
            case "fastbow" -> "FastBow";
            case "noweb" -> "NoWeb";
            case "interactreach" -> "Reach (interact)";
            case "xray" -> "PotentialXray";
            default -> null;
        };
    }

    /**
     * Aggregate recent flags into {@code module → hit count}, sorted by hits
     * descending. Unmapped check areas are counted under the check name itself.
     */
    public static List<Map.Entry<String, Integer>> summarize(ParagonPlayer pp, long windowMs) {
        // LinkedHashMap keeps first-seen order, and List.sort is stable, so modules with equal
        // counts stay in the order they first appeared among the flags.
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (ParagonPlayer.FlagRecord r : pp.getRecentFlags(windowMs)) {
            String module = moduleFor(r.check());
            // Unmapped checks keep their raw name as the key, so they still show in the summary
            // instead of being dropped.
            if (module == null) module = r.check();
            counts.merge(module, 1, Integer::sum);
        }
        List<Map.Entry<String, Integer>> out = new ArrayList<>(counts.entrySet());
        // Sorts by count, highest first, using Integer.compare rather than subtraction. For
        // example, Fly 3 and Reach 1 yield Fly first.
        out.sort((a, b) -> Integer.compare(b.getValue(), a.getValue()));
        return out;
    }
}
