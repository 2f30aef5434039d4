/*
 * Builds one instance of every anti-cheat check, keeps them in a list for counting, and routes
 * movement calls and Bukkit events to the checks that are enabled. Movement and vehicle updates
 * come in through handleMovement and handleVehicleMove, called from outside this class, while the
 * @EventHandler methods handle combat, block, interaction, inventory, bow, glide and item events
 * once the class is registered as a listener. Per-player state lives in ParagonPlayer, fetched
 * from the plugin's player data manager, and handlers skip players with no entry. The handlers
 * that cancel on a flag clear flaggedThisTick, run their checks, then read the flag back to decide
 * whether to cancel. Several handlers record times or targets only after their checks, so the
 * checks compare against the previous values.
 */
package com.obraria.check;

import com.obraria.ParagonPlugin;
import com.obraria.check.combat.AimAssistCheck;
import com.obraria.check.combat.AnchorAuraCheck;
import com.obraria.check.combat.AngleCheck;
import com.obraria.check.combat.AutoBlockCheck;
import com.obraria.check.combat.AutoClickerCheck;
import com.obraria.check.combat.AutoSwapCheck;
import com.obraria.check.combat.AutoTotemCheck;
import com.obraria.check.combat.BedAuraCheck;
import com.obraria.check.combat.CriticalCheck;
import com.obraria.check.combat.CrystalAuraCheck;
import com.obraria.check.combat.FastBowCheck;
import com.obraria.check.combat.HitboxCheck;
import com.obraria.check.combat.KeepSprintCheck;
import com.obraria.check.combat.KillauraCheck;
import com.obraria.check.combat.MaceDamageCheck;
import com.obraria.check.combat.NoHurtCooldownCheck;
import com.obraria.check.combat.NoSwingCheck;
import com.obraria.check.combat.ReachCheck;
import com.obraria.check.combat.SpearLungeCheck;
import com.obraria.check.combat.ThroughWallCheck;
import com.obraria.check.combat.TriggerBotCheck;
import com.obraria.check.misc.AutoArmorCheck;
import com.obraria.check.misc.BadPacketsCheck;
import com.obraria.check.misc.ChestStealCheck;
import com.obraria.check.misc.FastUseCheck;
import com.obraria.check.misc.InvMoveCheck;
import com.obraria.check.misc.InventoryCheck;
import com.obraria.check.misc.PingSpoofCheck;
import com.obraria.check.movement.BlinkCheck;
import com.obraria.check.movement.BoatFlyCheck;
import com.obraria.check.movement.BunnyHopCheck;
import com.obraria.check.movement.ClickTPCheck;
import com.obraria.check.movement.ElytraFlyCheck;
import com.obraria.check.movement.FlightCheck;
import com.obraria.check.movement.GroundSpoofCheck;
import com.obraria.check.movement.HighJumpCheck;
import com.obraria.check.movement.JesusCheck;
import com.obraria.check.movement.NoFallCheck;
import com.obraria.check.movement.NoSlowCheck;
import com.obraria.check.movement.NoWebCheck;
import com.obraria.check.movement.PhaseCheck;
import com.obraria.check.movement.RotationCheck;
import com.obraria.check.movement.SpeedCheck;
import com.obraria.check.movement.SpiderCheck;
import com.obraria.check.movement.StepCheck;
import com.obraria.check.movement.TickShiftCheck;
import com.obraria.check.movement.TimerCheck;
import com.obraria.check.movement.VelocityCheck;
import com.obraria.check.world.AirPlaceCheck;
import com.obraria.check.world.FastBreakCheck;
import com.obraria.check.world.FastPlaceCheck;
import com.obraria.check.world.InteractReachCheck;
import com.obraria.check.world.NukerCheck;
import com.obraria.check.world.PacketMineCheck;
import com.obraria.check.world.ScaffoldCheck;
import com.obraria.check.world.XrayCheck;
import com.obraria.player.ParagonPlayer;
import com.obraria.util.SchedulerCompat;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EnderCrystal;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityPlaceEvent;
import org.bukkit.event.entity.EntityResurrectEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.entity.EntityToggleGlideEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;

/**
 * Registers and dispatches to all enabled checks.
 */
public class CheckManager implements Listener {

    /**
     * Gives access to the config, the player data manager and the alert manager, and is passed to
     * every check's constructor.
     */
    private final ParagonPlugin plugin;
    /**
     * Filled once in the constructor and used only for counting and by outside callers; dispatch
     * below goes through the typed fields instead.
     */
    private final List<Check> checks = new ArrayList<>();
    /**
     * Each check also has its own field so the handlers can call the handle overload that check
     * needs, such as handle(pp, event) or handleCrystalAttack, without casting.
     */
    private final FlightCheck flightCheck;
    private final SpeedCheck speedCheck;
    private final StepCheck stepCheck;
    private final NoFallCheck noFallCheck;
    private final TimerCheck timerCheck;
    private final VelocityCheck velocityCheck;
    private final NoSlowCheck noSlowCheck;
    private final PhaseCheck phaseCheck;
    private final ElytraFlyCheck elytraFlyCheck;
    private final RotationCheck rotationCheck;
    private final JesusCheck jesusCheck;
    private final BlinkCheck blinkCheck;
    private final ClickTPCheck clickTPCheck;
    private final BunnyHopCheck bunnyHopCheck;
    private final GroundSpoofCheck groundSpoofCheck;
    private final TickShiftCheck tickShiftCheck;
    private final BoatFlyCheck boatFlyCheck;
    private final HighJumpCheck highJumpCheck;
    private final SpiderCheck spiderCheck;
    private final NoWebCheck noWebCheck;
    private final ReachCheck reachCheck;
    private final AutoClickerCheck autoClickerCheck;
    private final AimAssistCheck aimAssistCheck;
    private final KillauraCheck killauraCheck;
    private final AutoBlockCheck autoBlockCheck;
    private final HitboxCheck hitboxCheck;
    private final CriticalCheck criticalCheck;
    private final AutoTotemCheck autoTotemCheck;
    private final AngleCheck angleCheck;
    private final CrystalAuraCheck crystalAuraCheck;
    private final AnchorAuraCheck anchorAuraCheck;
    private final BedAuraCheck bedAuraCheck;
    private final NoHurtCooldownCheck noHurtCooldownCheck;
    private final AutoSwapCheck autoSwapCheck;
    private final NoSwingCheck noSwingCheck;
    private final MaceDamageCheck maceDamageCheck;
    private final KeepSprintCheck keepSprintCheck;
    private final ThroughWallCheck throughWallCheck;
    private final SpearLungeCheck spearLungeCheck;
    private final TriggerBotCheck triggerBotCheck;
    private final FastBowCheck fastBowCheck;
    private final ScaffoldCheck scaffoldCheck;
    private final FastPlaceCheck fastPlaceCheck;
    private final FastBreakCheck fastBreakCheck;
    private final NukerCheck nukerCheck;
    private final PacketMineCheck packetMineCheck;
    private final XrayCheck xrayCheck;
    private final AirPlaceCheck airPlaceCheck;
    private final InteractReachCheck interactReachCheck;
    private final BadPacketsCheck badPacketsCheck;
    private final InventoryCheck inventoryCheck;
    private final ChestStealCheck chestStealCheck;
    private final InvMoveCheck invMoveCheck;
    private final FastUseCheck fastUseCheck;
    private final PingSpoofCheck pingSpoofCheck;
    private final AutoArmorCheck autoArmorCheck;

    /**
     * Creates every check with the same plugin reference and then adds each one to the list once,
     * so the list and the typed fields refer to the same objects.
     */
    public CheckManager(ParagonPlugin plugin) {
        this.plugin = plugin;
        this.flightCheck = new FlightCheck(plugin);
        this.speedCheck = new SpeedCheck(plugin);
        this.stepCheck = new StepCheck(plugin);
        this.noFallCheck = new NoFallCheck(plugin);
        this.timerCheck = new TimerCheck(plugin);
        this.velocityCheck = new VelocityCheck(plugin);
        this.noSlowCheck = new NoSlowCheck(plugin);
        this.phaseCheck = new PhaseCheck(plugin);
        this.elytraFlyCheck = new ElytraFlyCheck(plugin);
        this.rotationCheck = new RotationCheck(plugin);
        this.jesusCheck = new JesusCheck(plugin);
        this.blinkCheck = new BlinkCheck(plugin);
        this.clickTPCheck = new ClickTPCheck(plugin);
        this.bunnyHopCheck = new BunnyHopCheck(plugin);
        this.groundSpoofCheck = new GroundSpoofCheck(plugin);
        this.tickShiftCheck = new TickShiftCheck(plugin);
        this.boatFlyCheck = new BoatFlyCheck(plugin);
        this.highJumpCheck = new HighJumpCheck(plugin);
        this.spiderCheck = new SpiderCheck(plugin);
        this.noWebCheck = new NoWebCheck(plugin);
        this.reachCheck = new ReachCheck(plugin);
        this.autoClickerCheck = new AutoClickerCheck(plugin);
        this.aimAssistCheck = new AimAssistCheck(plugin);
        this.killauraCheck = new KillauraCheck(plugin);
        this.autoBlockCheck = new AutoBlockCheck(plugin);
        this.hitboxCheck = new HitboxCheck(plugin);
        this.criticalCheck = new CriticalCheck(plugin);
        this.autoTotemCheck = new AutoTotemCheck(plugin);
        this.angleCheck = new AngleCheck(plugin);
        this.crystalAuraCheck = new CrystalAuraCheck(plugin);
        this.anchorAuraCheck = new AnchorAuraCheck(plugin);
        this.bedAuraCheck = new BedAuraCheck(plugin);
        this.noHurtCooldownCheck = new NoHurtCooldownCheck(plugin);
        this.autoSwapCheck = new AutoSwapCheck(plugin);
        this.noSwingCheck = new NoSwingCheck(plugin);
        this.maceDamageCheck = new MaceDamageCheck(plugin);
        this.keepSprintCheck = new KeepSprintCheck(plugin);
        this.throughWallCheck = new ThroughWallCheck(plugin);
        this.spearLungeCheck = new SpearLungeCheck(plugin);
        this.triggerBotCheck = new TriggerBotCheck(plugin);
        this.fastBowCheck = new FastBowCheck(plugin);
        this.scaffoldCheck = new ScaffoldCheck(plugin);
        this.fastPlaceCheck = new FastPlaceCheck(plugin);
        this.fastBreakCheck = new FastBreakCheck(plugin);
        this.nukerCheck = new NukerCheck(plugin);
        this.packetMineCheck = new PacketMineCheck(plugin);
        this.xrayCheck = new XrayCheck(plugin);
        this.airPlaceCheck = new AirPlaceCheck(plugin);
        this.interactReachCheck = new InteractReachCheck(plugin);
        this.badPacketsCheck = new BadPacketsCheck(plugin);
        this.inventoryCheck = new InventoryCheck(plugin);
        this.chestStealCheck = new ChestStealCheck(plugin);
        this.invMoveCheck = new InvMoveCheck(plugin);
        this.fastUseCheck = new FastUseCheck(plugin);
        this.pingSpoofCheck = new PingSpoofCheck(plugin);
        this.autoArmorCheck = new AutoArmorCheck(plugin);

        // The list's order is the order of these add calls, which differs from the field order and
        // from the order the handlers call the checks.
        checks.add(flightCheck);
        checks.add(speedCheck);
        checks.add(stepCheck);
        checks.add(noFallCheck);
        checks.add(timerCheck);
        checks.add(velocityCheck);
        checks.add(noSlowCheck);
        checks.add(phaseCheck);
        checks.add(elytraFlyCheck);
        checks.add(rotationCheck);
        checks.add(jesusCheck);
        checks.add(blinkCheck);
        checks.add(clickTPCheck);
        checks.add(bunnyHopCheck);
        checks.add(groundSpoofCheck);
        checks.add(tickShiftCheck);
        checks.add(boatFlyCheck);
        checks.add(highJumpCheck);
        checks.add(reachCheck);
        checks.add(autoClickerCheck);
        checks.add(aimAssistCheck);
        checks.add(killauraCheck);
        checks.add(autoBlockCheck);
        checks.add(hitboxCheck);
        checks.add(criticalCheck);
        checks.add(autoTotemCheck);
        checks.add(angleCheck);
        checks.add(crystalAuraCheck);
        checks.add(anchorAuraCheck);
        checks.add(noHurtCooldownCheck);
        checks.add(bedAuraCheck);
        checks.add(autoSwapCheck);
        checks.add(noSwingCheck);
        checks.add(fastUseCheck);
        checks.add(maceDamageCheck);
        checks.add(keepSprintCheck);
        checks.add(throughWallCheck);
        checks.add(spearLungeCheck);
        checks.add(triggerBotCheck);
        checks.add(spiderCheck);
        checks.add(packetMineCheck);
        checks.add(autoArmorCheck);
        checks.add(noWebCheck);
        checks.add(fastBowCheck);
        checks.add(pingSpoofCheck);
        checks.add(scaffoldCheck);
        checks.add(fastPlaceCheck);
        checks.add(fastBreakCheck);
        checks.add(nukerCheck);
        checks.add(airPlaceCheck);
        checks.add(xrayCheck);
        checks.add(interactReachCheck);
        checks.add(badPacketsCheck);
        checks.add(inventoryCheck);
        checks.add(chestStealCheck);
        checks.add(invMoveCheck);
    }

    /**
     * Counts only checks enabled at the moment of the call, so the result can change when a check
     * is switched on or off; with all disabled it returns 0.
     */
    public int getCheckCount() { return (int) checks.stream().filter(Check::isEnabled).count(); }
    /**
     * Returns the live list itself, so anything a caller does to it is seen here too.
     */
    public List<Check> getChecks() { return checks; }

    /** Runs every enabled movement check. */
    public void handleMovement(ParagonPlayer pp) {
        // Each movement check runs only when enabled, in this fixed order, and all of them read
        // and write the same ParagonPlayer; the boat check is not here but in handleVehicleMove.
        if (enabled(flightCheck)) flightCheck.handle(pp);
        if (enabled(speedCheck)) speedCheck.handle(pp);
        if (enabled(stepCheck)) stepCheck.handle(pp);
        if (enabled(noFallCheck)) noFallCheck.handle(pp);
        if (enabled(timerCheck)) timerCheck.handle(pp);
        if (enabled(velocityCheck)) velocityCheck.handle(pp);
        if (enabled(noSlowCheck)) noSlowCheck.handle(pp);
        if (enabled(phaseCheck)) phaseCheck.handle(pp);
        if (enabled(elytraFlyCheck)) elytraFlyCheck.handle(pp);
        if (enabled(rotationCheck)) rotationCheck.handle(pp);
        if (enabled(jesusCheck)) jesusCheck.handle(pp);
        if (enabled(blinkCheck)) blinkCheck.handle(pp);
        if (enabled(clickTPCheck)) clickTPCheck.handle(pp);
        if (enabled(bunnyHopCheck)) bunnyHopCheck.handle(pp);
        if (enabled(groundSpoofCheck)) groundSpoofCheck.handle(pp);
        if (enabled(tickShiftCheck)) tickShiftCheck.handle(pp);
        if (enabled(highJumpCheck)) highJumpCheck.handle(pp);
        if (enabled(spiderCheck)) spiderCheck.handle(pp);
        if (enabled(noWebCheck)) noWebCheck.handle(pp);
        if (enabled(badPacketsCheck)) badPacketsCheck.handle(pp);
        if (enabled(invMoveCheck)) invMoveCheck.handle(pp);
        if (enabled(pingSpoofCheck)) pingSpoofCheck.handle(pp);
    }

    /**
     * Shorthand for isEnabled used by handleMovement; the other handlers call isEnabled directly.
     */
    private boolean enabled(Check check) { return check.isEnabled(); }

    /** Call when player moves in a vehicle. */
    public void handleVehicleMove(ParagonPlayer pp, double x, double y, double z) {
        // The only path into the boat check, which receives the vehicle coordinates passed in by
        // the caller.
        if (boatFlyCheck.isEnabled()) boatFlyCheck.handle(pp, x, y, z);
    }

    /**
     * HIGHEST runs after lower-priority listeners have had their chance to cancel, and
     * ignoreCancelled skips hits they already cancelled.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onAttack(EntityDamageByEntityEvent event) {
        // Only hits dealt directly by a player are checked; projectiles and other damagers leave
        // the method here.
        if (!(event.getDamager() instanceof Player attacker)) return;
        if (event.isCancelled()) return;
        ParagonPlayer pp = plugin.getPlayerDataManager().getParagonPlayer(attacker);
        if (pp == null) return;

        // One timestamp is shared by the swap window, click tracking and the last-attack time, so
        // they all agree for this hit.
        long now = System.currentTimeMillis();

        // AutoSwap mitigation. Within the swap window, "ALWAYS" cancels every
        // swap hit, "DETECT" never cancels, and any other mode cancels only
        // once AutoSwap violations reach the configured minimum.
        if (plugin.getParagonConfig().isAttributeSwapFixEnabled()
                && !pp.isExempt()
                && !attacker.hasPermission("paragon.bypass")) {
            // Example: a hotbar swap at 1000 ms and this hit at 1080 ms give sinceSwap 80; with a
            // 100 ms window the hit falls inside it.
            long sinceSwap = now - pp.getLastHotbarSwapTime();
            // A stored time of 0 means no swap has been recorded yet, and a negative gap is
            // rejected so a swap time later than now never counts.
            if (pp.getLastHotbarSwapTime() > 0L
                    && sinceSwap >= 0L
                    && sinceSwap <= plugin.getParagonConfig().getAttributeSwapWindowMs()) {
                String mode = plugin.getParagonConfig().getAttributeSwapMode();
                // The mode is compared in upper case, so "always" and "Always" both match ALWAYS.
                // Example for any other mode: with a minimum of 5 and 3 autoswap violations the
                // hit is not cancelled and falls through to the normal checks.
                boolean cancel = switch (mode.toUpperCase()) {
                    case "ALWAYS" -> true;
                    case "DETECT" -> false;
                    default -> pp.getViolations().getOrDefault("autoswap", 0)
                            >= plugin.getParagonConfig().getAttributeSwapSmartMinVl();
                };
                if (cancel) {
                    event.setCancelled(true);
                    // The check still sees a cancelled swap hit before the early return, which
                    // also skips the attack tracking and every other combat check below.
                    if (autoSwapCheck.isEnabled()) autoSwapCheck.handle(pp);
                    plugin.getAlertManager().sendMitigationAlert(pp, "AutoSwap",
                            String.format("cancelled swap-hit gap=%dms mode=%s", sinceSwap, mode));
                    return;
                }
            }
        }

        // Decided before the tracking so crystal hits are still counted as clicks and attacks this
        // tick.
        boolean isCrystalAttack = event.getEntity() instanceof EnderCrystal;

        // Update tick-based attack tracking
        pp.setLastAttackTickTime(now);
        // Every hit that passes the swap step is recorded as a click, including crystal and armor
        // stand hits.
        pp.addClickTime(now);
        // Reset the per-tick attack set when the server tick advances.
        // Prefer the live server tick; fall back to 50ms wall-clock buckets.
        int serverTick;
        // Bukkit.getCurrentTick is not present on every server; NoSuchMethodError is caught so the
        // fallback is used where it is missing.
        try {
            serverTick = Bukkit.getCurrentTick();
        } catch (Exception | NoSuchMethodError e) {
            // Each 50 ms bucket stands for one tick at 20 ticks per second. Example: now 1000 and
            // 1049 both give 20, while 1050 gives 21 and starts a new tick. The int cast keeps the
            // low bits, so adjacent buckets still differ.
            serverTick = (int) (now / 50);
        }
        // On a new tick the target set and the attack count start over, so both only ever describe
        // the current tick.
        if (serverTick != pp.getLastAttackTick()) {
            pp.getAttackedThisTick().clear();
            pp.setAttacksThisTick(0);
            pp.setLastAttackTick(serverTick);
        }
        // The target set stores UUIDs, so hitting the same entity twice in one tick adds it once.
        if (!(event.getEntity() instanceof ArmorStand)) {
            // Armor stands are not counted as distinct targets.
            pp.getAttackedThisTick().add(event.getEntity().getUniqueId());
        }
        // The count rises for every hit, armor stands and repeats included, unlike the set of
        // distinct targets.
        pp.setAttacksThisTick(pp.getAttacksThisTick() + 1);

        // Route ender-crystal attacks to CrystalAura instead of Killaura/Reach
        if (isCrystalAttack && crystalAuraCheck.isEnabled()) {
            // The last-attack fields are set here because the return skips the update at the end.
            // With CrystalAura disabled, crystal hits go on to Reach, Killaura and the rest like
            // any other hit.
            crystalAuraCheck.handleCrystalAttack(pp, event);
            pp.setLastAttackTime(now);
            pp.setLastAttackedEntity(event.getEntity());
            return;
        }

        // Straight-line distance from the attacker's eyes to the target's location point, stored
        // before the checks run.
        double dist = attacker.getEyeLocation().distance(event.getEntity().getLocation());
        pp.setLastAttackDistance(dist);

        // Cleared so a flag left from an earlier event cannot cancel this hit; the checks below
        // may set it again.
        pp.setFlaggedThisTick(false);

        // Each enabled combat check runs in this order on the same hit, and none of them returns
        // early from this method.
        if (reachCheck.isEnabled()) reachCheck.handle(pp, event);
        if (killauraCheck.isEnabled()) killauraCheck.handle(pp, event);
        if (aimAssistCheck.isEnabled()) aimAssistCheck.handle(pp);
        if (autoClickerCheck.isEnabled()) autoClickerCheck.handle(pp);
        if (autoBlockCheck.isEnabled()) autoBlockCheck.handle(pp);
        if (hitboxCheck.isEnabled()) hitboxCheck.handle(pp, event);
        if (criticalCheck.isEnabled()) criticalCheck.handle(pp, event);
        if (angleCheck.isEnabled()) angleCheck.handle(pp, event);
        if (noHurtCooldownCheck.isEnabled()) noHurtCooldownCheck.handle(pp, event);
        // On this path AutoSwap runs for hits outside the swap window or those the mode chose not
        // to cancel.
        if (autoSwapCheck.isEnabled()) autoSwapCheck.handle(pp);
        if (noSwingCheck.isEnabled()) noSwingCheck.handle(pp);
        if (maceDamageCheck.isEnabled()) maceDamageCheck.handle(pp, event);
        if (keepSprintCheck.isEnabled()) keepSprintCheck.handle(pp, event);
        if (throughWallCheck.isEnabled()) throughWallCheck.handle(pp, event);
        if (spearLungeCheck.isEnabled()) spearLungeCheck.handle(pp, event);
        if (triggerBotCheck.isEnabled()) triggerBotCheck.handle(pp, event);

        // Updated after the checks so that they still see the previous attack time and target when
        // measuring intervals and switches.
        pp.setLastAttackTime(now);
        pp.setLastAttackedEntity(event.getEntity());

        // Cancel the hit if the flagging check has cancelHit enabled.
        if (pp.isFlaggedThisTick()) {
            // Only the check recorded as the last one flagged decides; the hit is cancelled when
            // that check's cancelHit setting is on, and a null name leaves the hit alone.
            String flagged = pp.getLastFlaggedCheck();
            if (flagged != null && plugin.getParagonConfig().isCancelHit(flagged)) {
                event.setCancelled(true);
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onPlace(BlockPlaceEvent event) {
        // Players with no ParagonPlayer entry are not checked and their placements are never
        // cancelled here.
        ParagonPlayer pp = plugin.getPlayerDataManager().getParagonPlayer(event.getPlayer());
        if (pp == null) return;

        // Count the placement and reset flag state before running checks.
        pp.setBlockPlacesThisSecond(pp.getBlockPlacesThisSecond() + 1);
        // Reset so a flag from an earlier event does not cancel this placement.
        pp.setFlaggedThisTick(false);

        // The enabled placement checks all run before the flag is read, so any one of them can
        // cause the cancel.
        if (airPlaceCheck.isEnabled()) airPlaceCheck.handle(pp, event);
        if (scaffoldCheck.isEnabled()) scaffoldCheck.handle(pp, event);
        if (fastPlaceCheck.isEnabled()) fastPlaceCheck.handle(pp);
        if (interactReachCheck.isEnabled()) interactReachCheck.handlePlace(pp, event);

        // A flagged placement is cancelled, shown as air to the placing
        // player, and their inventory is resynced.
        if (!pp.isFlaggedThisTick()) {
            // Only accepted placements update the last time and location, so the next placement is
            // compared against the last one that stood.
            pp.setLastBlockPlaceTime(System.currentTimeMillis());
            pp.setLastPlacedBlockLocation(event.getBlock().getLocation());
        } else {
            // A cancelled placement also leaves the per-second count raised, since that was
            // incremented before the checks.
            event.setCancelled(true);
            try {
                // Sends air for that block to the placing player only, so their client drops the
                // block it predicted; a failure here is ignored and the resync still runs.
                event.getPlayer().sendBlockChange(event.getBlock().getLocation(),
                        Material.AIR.createBlockData());
            } catch (Exception ignored) { }
            // Resyncs the inventory so the item the client used for the placement shows again.
            resync(event.getPlayer());
        }
    }

    /**
     * Refreshes the player's inventory on the player's own scheduler via
     * {@link SchedulerCompat}, ignoring any failure.
     */
    private void resync(final Player player) {
        // The refresh is handed to SchedulerCompat rather than run inline, so it happens on
        // whatever scheduler that helper picks for the player.
        SchedulerCompat.runAtEntity(plugin, player, () -> {
            try {
                player.updateInventory();
            } catch (Exception ignored) { }
        });
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onBreak(BlockBreakEvent event) {
        // Players with no ParagonPlayer entry are not checked and their breaks are never stopped
        // here.
        ParagonPlayer pp = plugin.getPlayerDataManager().getParagonPlayer(event.getPlayer());
        if (pp == null) return;

        // Count the break and reset flag state before running checks.
        pp.setBlockBreaksThisSecond(pp.getBlockBreaksThisSecond() + 1);
        // Unlike placement, a flag set by these checks does not cancel the break; only the Nuker
        // result below can stop it.
        pp.setFlaggedThisTick(false);

        if (fastBreakCheck.isEnabled()) fastBreakCheck.handle(pp, event);
        // Stays false unless Nuker is enabled and returns true.
        boolean stopBreak = false;
        // FastBreak has already run on this break before Nuker decides, and PacketMine and Xray
        // still run even when Nuker asks to stop.
        if (nukerCheck.isEnabled()) stopBreak = nukerCheck.handle(pp, event);
        if (packetMineCheck.isEnabled()) packetMineCheck.handle(pp, event);
        // Xray runs on every break that reaches this handler, including ones about to be stopped.
        if (xrayCheck.isEnabled()) xrayCheck.handle(pp, event);

        // Nuker asked to stop the break: cancel it, alert, and resync the player.
        if (stopBreak) {
            // The alert names the block type that was being broken, and the resync follows the
            // cancel.
            event.setCancelled(true);
            plugin.getAlertManager().sendMitigationAlert(pp, "Nuker",
                    "stopped mass-break at " + event.getBlock().getType());
            resync(event.getPlayer());
            return;
        }

        // Only breaks that were not stopped update the last break time.
        pp.setLastBlockBreakTime(System.currentTimeMillis());
    }

    /** Track ender crystal placements for CrystalAura detection. */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onEntityPlace(EntityPlaceEvent event) {
        // A placement with no player behind it has nothing to track and is ignored.
        Player player = event.getPlayer();
        if (player == null) return;
        if (!(event.getEntity() instanceof EnderCrystal)) return;
        ParagonPlayer pp = plugin.getPlayerDataManager().getParagonPlayer(player);
        if (pp == null) return;
        // Runs at MONITOR with ignoreCancelled, so only crystal placements that stood after all
        // other listeners are counted.
        if (crystalAuraCheck.isEnabled()) crystalAuraCheck.handleCrystalPlace(pp);
    }

    /**
     * Handles respawn anchor, bed and shield interactions. Cancelled events still reach it, as the
     * server fires every air click cancelled, but only uncancelled ones count for the auras.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onInteract(PlayerInteractEvent event) {
        // Without ignoreCancelled this handler also sees cancelled events, so the aura branches
        // test isCancelled themselves while the shield branch does not.
        Player player = event.getPlayer();
        ParagonPlayer pp = plugin.getPlayerDataManager().getParagonPlayer(player);
        if (pp == null) return;

        // Anchor aura: any interaction with a respawn anchor
        if (event.getClickedBlock() != null && !event.isCancelled()
                && event.getClickedBlock().getType() == Material.RESPAWN_ANCHOR
                && anchorAuraCheck.isEnabled()) {
            // onBlockInteract runs earlier at HIGHEST, so a right-click it cancels for reach
            // arrives here cancelled and is not counted for the anchor.
            anchorAuraCheck.handleAnchorInteract(pp);
        }

        // Bed aura: any interaction with a bed block
        if (event.getClickedBlock() != null && !event.isCancelled()
                && event.getClickedBlock().getType().name().endsWith("_BED")
                && bedAuraCheck.isEnabled()) {
            // Matching the material name suffix "_BED" covers every bed colour without listing
            // each material.
            bedAuraCheck.handleBedInteract(pp);
        }

        // AutoBlock: right-clicking with shield (RIGHT_CLICK_AIR or block)
        if (event.getAction() == Action.RIGHT_CLICK_AIR
                || event.getAction() == Action.RIGHT_CLICK_BLOCK) {
            // A shield in either hand is enough, and the click counts even when the event was
            // cancelled.
            if (player.getInventory().getItemInOffHand().getType() == Material.SHIELD
                    || player.getInventory().getItemInMainHand().getType() == Material.SHIELD) {
                // This handler only ever sets blocking to true; it never clears it.
                pp.setBlocking(true);
            }
        }
    }

    /**
     * Right-click on an entity (interact, not damage), checked for interact reach.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onEntityInteract(PlayerInteractEntityEvent event) {
        // The instanceof test also lets only a non-null clicked entity through.
        if (!(event.getRightClicked() instanceof Entity)) return;
        ParagonPlayer pp = plugin.getPlayerDataManager().getParagonPlayer(event.getPlayer());
        if (pp == null) return;
        // Reset so only this interaction's reach result decides the cancel below.
        pp.setFlaggedThisTick(false);
        if (interactReachCheck.isEnabled()) interactReachCheck.handleEntity(pp, event);
        if (pp.isFlaggedThisTick()) event.setCancelled(true);
    }

    /**
     * Right-click interaction against a block, checked for interact reach.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onBlockInteract(PlayerInteractEvent event) {
        // Shares the event type with onInteract but runs at HIGHEST on uncancelled events and only
        // for right-clicks on a block.
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        if (event.getClickedBlock() == null) return;
        ParagonPlayer pp = plugin.getPlayerDataManager().getParagonPlayer(event.getPlayer());
        if (pp == null) return;
        // Reset so only this interaction's reach result decides the cancel below.
        pp.setFlaggedThisTick(false);
        if (interactReachCheck.isEnabled()) interactReachCheck.handleBlock(pp, event);
        // Cancelling here means onInteract, at MONITOR, later sees the event as cancelled.
        if (pp.isFlaggedThisTick()) event.setCancelled(true);
    }

    /** Track offhand swaps to detect totem equip/unequip timing. */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onHandSwap(PlayerSwapHandItemsEvent event) {
        // No ignoreCancelled here, so cancelled swaps are tracked as well.
        ParagonPlayer pp = plugin.getPlayerDataManager().getParagonPlayer(event.getPlayer());
        if (pp == null) return;
        if (autoTotemCheck.isEnabled()) autoTotemCheck.handleOffhandSwap(pp);
    }

    /** Track totem pops (entity resurrect event = totem activation). */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onResurrect(EntityResurrectEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        ParagonPlayer pp = plugin.getPlayerDataManager().getParagonPlayer(player);
        if (pp == null) return;
        // Runs even when AutoTotem is disabled, unlike the other AutoTotem call, so totem pops are
        // always recorded; ignoreCancelled skips resurrections that another listener cancelled.
        autoTotemCheck.handleTotemPop(pp);
    }

    /** Track bow shots for FastBow. */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBowShoot(EntityShootBowEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        ParagonPlayer pp = plugin.getPlayerDataManager().getParagonPlayer(player);
        if (pp == null) return;
        // Only uncancelled shots reach the check, since the handler runs at MONITOR with
        // ignoreCancelled.
        if (fastBowCheck.isEnabled()) fastBowCheck.handle(pp, event);
    }

    /** Track the start of elytra gliding. */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onElytraBoost(EntityToggleGlideEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        ParagonPlayer pp = plugin.getPlayerDataManager().getParagonPlayer(player);
        // Only the start of gliding records a time; the event for stopping is ignored, and a start
        // another listener cancelled is still recorded.
        if (pp != null && event.isGliding()) {
            pp.setLastElytraBoostTime(System.currentTimeMillis());
        }
    }

    /** Track inventory open state for InvMove detection. */
    @EventHandler
    public void onInventoryOpen(InventoryOpenEvent event) {
        // Runs at default priority without ignoreCancelled, so the open flag is set whatever other
        // listeners do to the event.
        if (!(event.getPlayer() instanceof Player player)) return;
        ParagonPlayer pp = plugin.getPlayerDataManager().getParagonPlayer(player);
        if (pp != null) pp.setInventoryOpen(true);
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player player)) return;
        ParagonPlayer pp = plugin.getPlayerDataManager().getParagonPlayer(player);
        // Clears the flag so the InvMove check treats the inventory as closed again.
        if (pp != null) pp.setInventoryOpen(false);
    }

    /** Handle inventory clicks for InventoryCheck, ChestSteal, and AutoArmor. */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onInventoryClick(InventoryClickEvent event) {
        // Without ignoreCancelled, clicks that other listeners already cancelled still run through
        // the checks.
        if (!(event.getWhoClicked() instanceof Player player)) return;
        ParagonPlayer pp = plugin.getPlayerDataManager().getParagonPlayer(player);
        if (pp == null) return;

        // Reset so only this click's checks decide the cancel below; any one of the three can set
        // the flag.
        pp.setFlaggedThisTick(false);
        if (inventoryCheck.isEnabled()) inventoryCheck.handle(pp, event);
        if (chestStealCheck.isEnabled()) chestStealCheck.handle(pp, event);
        if (autoArmorCheck.isEnabled()) autoArmorCheck.handle(pp, event);

        // Cancel a flagged click and resync the client's inventory.
        if (pp.isFlaggedThisTick()) {
            // A flagged click is cancelled and the inventory resynced so the client's view matches
            // the server.
            event.setCancelled(true);
            resync(player);
        }
    }

    /** Item use finished: run FastUse and clear the using-item state. */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onItemConsume(PlayerItemConsumeEvent event) {
        ParagonPlayer pp = plugin.getPlayerDataManager().getParagonPlayer(event.getPlayer());
        if (pp == null) return;

        // FastUse runs before usingItem is cleared, so it still sees the player as using the item.
        if (fastUseCheck.isEnabled()) fastUseCheck.handle(pp, event);
        pp.setUsingItem(false);
    }

    /**
     * These getters hand out the same check instances the handlers use, so other code calling them
     * shares their state.
     */
    public AutoTotemCheck getAutoTotemCheck() { return autoTotemCheck; }
    public CrystalAuraCheck getCrystalAuraCheck() { return crystalAuraCheck; }
    public AnchorAuraCheck getAnchorAuraCheck() { return anchorAuraCheck; }
    public FlightCheck getFlightCheck() { return flightCheck; }
    public ReachCheck getReachCheck() { return reachCheck; }
}
