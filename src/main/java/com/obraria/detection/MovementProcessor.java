/*
 * Packet listener that turns client movement, rotation, digging, inventory-click and item-use
 * packets into per-player state, and arms a knockback window when the server sends the player
 * velocity or explosion motion. Most handlers read the packet on the receiving thread and then
 * dispatch the state change to the scheduler region of the reported position. They fall back to
 * the player's cached location, then to the global scheduler. Position packets go through
 * processPosition, which updates deltas, ground and air counters, block, potion and rotation
 * state. It then calls the check manager and records valid or safe locations only afterwards. Two
 * timers reset the per-second and per-tick counters that these handlers increment.
 */
package com.obraria.detection;

import com.obraria.ParagonPlugin;
import com.obraria.libs.pe2.event.PacketListenerAbstract;
import com.obraria.libs.pe2.event.PacketListenerPriority;
import com.obraria.libs.pe2.event.PacketReceiveEvent;
import com.obraria.libs.pe2.event.PacketSendEvent;
import com.obraria.libs.pe2.protocol.packettype.PacketType;
import com.obraria.libs.pe2.protocol.player.DiggingAction;
import com.obraria.libs.pe2.util.Vector3i;
import com.obraria.libs.pe2.wrapper.play.client.WrapperPlayClientClickWindow;
import com.obraria.libs.pe2.wrapper.play.client.WrapperPlayClientHeldItemChange;
import com.obraria.libs.pe2.wrapper.play.client.WrapperPlayClientPlayerDigging;
import com.obraria.libs.pe2.wrapper.play.client.WrapperPlayClientPlayerPosition;
import com.obraria.libs.pe2.wrapper.play.client.WrapperPlayClientPlayerPositionAndRotation;
import com.obraria.libs.pe2.wrapper.play.client.WrapperPlayClientPlayerRotation;
import com.obraria.libs.pe2.wrapper.play.client.WrapperPlayClientVehicleMove;
import com.obraria.libs.pe2.wrapper.play.server.WrapperPlayServerEntityVelocity;
import com.obraria.libs.pe2.wrapper.play.server.WrapperPlayServerExplosion;
import com.obraria.player.ParagonPlayer;
import com.obraria.util.BlockUtil;
import com.obraria.util.SchedulerCompat;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

public class MovementProcessor extends PacketListenerAbstract {
    private final ParagonPlugin plugin;
    /**
     * Nanosecond time of the last per-second reset, so the packet rate divides by the real elapsed
     * time even when the 20-tick timer fires late.
     */
    private long lastPacketCountReset = System.nanoTime();

    public MovementProcessor(ParagonPlugin plugin) {
        super(PacketListenerPriority.NORMAL);
        this.plugin = plugin;

        // Every 20 ticks the rate is computed from the measured elapsed time. For example, 30
        // position packets over 1.25 s give 24 per second. The counter is then zeroed for the next
        // window.
        SchedulerCompat.runTimerGlobal(plugin, () -> {
            long now = System.nanoTime();
            double elapsed = (now - lastPacketCountReset) / 1_000_000_000.0;
            lastPacketCountReset = now;

            for (ParagonPlayer pp : plugin.getPlayerDataManager().getAllPlayers()) {
                pp.setBlockPlacesThisSecond(0);
                pp.setBlockBreaksThisSecond(0);
                pp.clearAttackedThisTick();

                if (elapsed > 0) {
                    pp.setMovementPacketsPerSecond(pp.getPositionPacketCount() / elapsed);
                    pp.setLastCountedTimerRate(Double.NaN); // a new sample, not yet counted
                }
                pp.setPositionPacketCount(0);
            }
        }, 20L, 20L);

        // Every tick the per-tick counters are cleared and frozenTicks is updated. It counts
        // consecutive ticks with no position packet for over 800 ms, and resets during grace
        // periods, flight or vehicle riding.
        SchedulerCompat.runTimerGlobal(plugin, () -> {
            long now = System.currentTimeMillis();
            for (ParagonPlayer pp : plugin.getPlayerDataManager().getAllPlayers()) {
                pp.tickGracePeriods();

                pp.setPacketsThisTick(0);
                pp.setDistanceThisTick(0);

                if (pp.hasGracePeriod() || pp.isFlying() || pp.isInVehicle()) {
                    pp.setFrozenTicks(0);
                    continue;
                }

                long timeSinceMove = now - pp.getLastMovementTime();
                if (timeSinceMove > 800) {
                    pp.setFrozenTicks(pp.getFrozenTicks() + 1);
                } else {
                    pp.setFrozenTicks(0);
                }
            }
        }, 1L, 1L);
    }

    @Override
    public void onPacketReceive(PacketReceiveEvent event) {
        if (!(event.getPlayer() instanceof Player)) return;
        Player player = (Player) event.getPlayer();

        if (event.getPacketType() instanceof PacketType.Play.Client) {
            PacketType.Play.Client type = (PacketType.Play.Client) event.getPacketType();
            ParagonPlayer pp = plugin.getPlayerDataManager().getParagonPlayer(player);
            if (pp == null) return;

            if (type == PacketType.Play.Client.PLAYER_POSITION ||
                    type == PacketType.Play.Client.PLAYER_POSITION_AND_ROTATION) {

                boolean hasRotation = type == PacketType.Play.Client.PLAYER_POSITION_AND_ROTATION;
                double x, y, z;
                float yaw = 0, pitch = 0;
                boolean onGround;

                if (!hasRotation) {
                    WrapperPlayClientPlayerPosition pkt = new WrapperPlayClientPlayerPosition(event);
                    var loc = pkt.getLocation();
                    x = loc.getX(); y = loc.getY(); z = loc.getZ(); onGround = pkt.isOnGround();
                } else {
                    WrapperPlayClientPlayerPositionAndRotation pkt = new WrapperPlayClientPlayerPositionAndRotation(event);
                    var loc = pkt.getLocation();
                    x = loc.getX(); y = loc.getY(); z = loc.getZ(); yaw = loc.getYaw(); pitch = loc.getPitch(); onGround = pkt.isOnGround();
                }

                // Non-finite coordinates are dropped before any state change or scheduling, so NaN
                // never reaches deltas or Location objects.
                if (Double.isNaN(x) || Double.isNaN(y) || Double.isNaN(z) ||
                        Double.isInfinite(x) || Double.isInfinite(y) || Double.isInfinite(z)) {
                    return;
                }

                // Yaw and pitch are reassigned above, so the dispatched lambda captures final copies.
                final float fYaw = yaw, fPitch = pitch;
                dispatchAt(pp, player, locOf(player, x, y, z),
                        () -> processPosition(pp, player, x, y, z, hasRotation, fYaw, fPitch, onGround));

            } else if (type == PacketType.Play.Client.VEHICLE_MOVE) {
                WrapperPlayClientVehicleMove vm = new WrapperPlayClientVehicleMove(event);
                double vx = vm.getPosition().getX(), vy = vm.getPosition().getY(), vz = vm.getPosition().getZ();
                // Vehicle moves are dispatched only when all three coordinates are finite, and are
                // otherwise silently ignored.
                if (Double.isFinite(vx) && Double.isFinite(vy) && Double.isFinite(vz)) {
                    dispatchAt(pp, player, locOf(player, vx, vy, vz),
                            () -> plugin.getCheckManager().handleVehicleMove(pp, vx, vy, vz));
                }
            } else if (type == PacketType.Play.Client.PLAYER_DIGGING) {
                WrapperPlayClientPlayerDigging dig = new WrapperPlayClientPlayerDigging(event);
                if (dig.getAction() == DiggingAction.RELEASE_USE_ITEM) {
                    dispatchAt(pp, player, null, () -> pp.setUsingItem(false));
                } else if (dig.getAction() == DiggingAction.START_DIGGING) {
                    Vector3i pos = dig.getBlockPosition();
                    // The start time is taken here, before dispatch, so it reflects packet arrival
                    // rather than when the region task runs.
                    long now = System.currentTimeMillis();
                    dispatchAt(pp, player, locOf(player, pos.getX(), pos.getY(), pos.getZ()), () -> {
                        pp.setDiggingStartTime(now);
                        pp.setDiggingBlock(new Location(player.getWorld(), pos.getX(), pos.getY(), pos.getZ()));
                    });
                }
            } else if (type == PacketType.Play.Client.CLICK_WINDOW) {
                WrapperPlayClientClickWindow click = new WrapperPlayClientClickWindow(event);
                // The code treats SWAP with button 40 as the offhand key and slot 45 of the
                // player's own inventory window (id 0) as the offhand slot.
                boolean offhandSwapKey = click.getWindowClickType() == WrapperPlayClientClickWindow.WindowClickType.SWAP
                        && click.getButton() == 40;
                boolean offhandSlotClick = click.getSlot() == 45 && click.getWindowId() == 0;
                // The handler receives true only for a direct click on the offhand slot that is
                // not also the swap key.
                if (offhandSlotClick || offhandSwapKey) {
                    dispatchAt(pp, player, null, () -> plugin.getCheckManager().getAutoTotemCheck()
                            .handleOffhandSwap(pp, offhandSlotClick && !offhandSwapKey));
                }
            } else if (type == PacketType.Play.Client.HELD_ITEM_CHANGE) {
                // Hotbar changes and swings update state directly on the receiving thread instead
                // of being dispatched.
                WrapperPlayClientHeldItemChange held = new WrapperPlayClientHeldItemChange(event);
                pp.setBlocking(false);
                pp.setLastHotbarSwapTime(System.currentTimeMillis());
                pp.setLastHotbarSlot(held.getSlot());
            } else if (type == PacketType.Play.Client.USE_ITEM) {
                long now = System.currentTimeMillis();
                dispatchAt(pp, player, null, () -> {
                    pp.setUsingItem(true);
                    pp.setItemUseStartTime(now);
                });
            } else if (type == PacketType.Play.Client.ANIMATION) {
                pp.setLastSwingTime(System.currentTimeMillis());
            } else if (type == PacketType.Play.Client.PLAYER_ROTATION) {
                WrapperPlayClientPlayerRotation rot = new WrapperPlayClientPlayerRotation(event);
                float yaw = rot.getLocation().getYaw();
                float pitch = rot.getLocation().getPitch();
                dispatchAt(pp, player, null, () -> {
                    pp.setLastMoveFamilyPacketTime(System.currentTimeMillis());
                    updateRotation(pp, yaw, pitch);
                });
            } else if (type == PacketType.Play.Client.PLAYER_FLYING) {
                // Packets without position or rotation still count toward the position packet rate
                // and the movement-family timestamp.
                dispatchAt(pp, player, null, () -> {
                    pp.setLastMoveFamilyPacketTime(System.currentTimeMillis());
                    pp.setPositionPacketCount(pp.getPositionPacketCount() + 1);
                });
            }
        }
    }

    /**
     * Picks where a task runs: the given location, else the player's cached location, else the
     * global scheduler. Any exception from reading the cached location just leads to the global
     * fallback.
     */
    private void dispatchAt(ParagonPlayer pp, Player player, Location loc, Runnable task) {
        if (loc == null || loc.getWorld() == null) {
            try {
                Location cached = pp.getLocation();
                if (cached != null && cached.getWorld() != null) {
                    loc = cached;
                }
            } catch (Exception ignored) {}
        }
        if (loc == null || loc.getWorld() == null) {
            SchedulerCompat.runGlobal(plugin, task);
        } else {
            SchedulerCompat.runAtRegion(plugin, loc, task);
        }
    }

    /**
     * Returns null if building the Location throws, which sends dispatchAt to its fallback.
     */
    private Location locOf(Player player, double x, double y, double z) {
        try {
            return new Location(player.getWorld(), x, y, z);
        } catch (Exception e) {
            return null;
        }
    }

    private void processPosition(ParagonPlayer pp, Player player, double x, double y, double z,
                                  boolean hasRotation, float yaw, float pitch, boolean onGround) {
        // A task queued before the player left does nothing once they are offline.
        if (!player.isOnline()) return;

        long nowMs = System.currentTimeMillis();
        long prevFamily = pp.getLastMoveFamilyPacketTime();
        // The gap is measured from the previous movement-family packet, including rotation-only
        // and flying packets, and is 0 for the very first one.
        pp.setLastMoveGapMs(prevFamily > 0L ? (nowMs - prevFamily) : 0L);
        pp.setLastMoveFamilyPacketTime(nowMs);

        Location lastLoc = pp.getLocation();
        pp.setLastLocation(lastLoc);

        // Position-only packets keep the previous yaw and pitch in the stored location.
        Location newLoc = new Location(player.getWorld(), x, y, z,
                hasRotation ? yaw : pp.getYaw(),
                hasRotation ? pitch : pp.getPitch());

        double dx = x - lastLoc.getX();
        double dy = y - lastLoc.getY();
        double dz = z - lastLoc.getZ();
        pp.setDeltaX(dx);
        pp.setDeltaY(dy);
        pp.setDeltaZ(dz);
        pp.setDeltaXZ(Math.sqrt(dx * dx + dz * dz));
        pp.setLocation(newLoc);
        pp.addPositionSample(newLoc);
        pp.setLastMovementTime(System.currentTimeMillis());
        pp.setOnGround(onGround);

        if (onGround) {
            pp.setGroundTicks(pp.getGroundTicks() + 1);
            pp.setAirTicks(0);
            pp.setLastGroundY(y);

            // Landing more than 3 blocks below the highest airborne Y marks fall damage as
            // expected. For example, a peak of 70 and a landing at 66 gives 4. The peak is then
            // reset to the landing height.
            if (pp.getHighestY() - y > 3.0) {
                pp.setExpectingFallDamage(true);
            }
            pp.setHighestY(y);
            pp.setConsecutiveGroundTicks(pp.getConsecutiveGroundTicks() + 1);
        } else {
            pp.setAirTicks(pp.getAirTicks() + 1);
            pp.setGroundTicks(0);
            pp.setConsecutiveGroundTicks(0);
            // While airborne, highestY only rises, so it holds the peak of the current jump or
            // fall.
            if (y > pp.getHighestY()) {
                pp.setHighestY(y);
            }
        }

        updateBlockState(pp, newLoc);
        updatePotionEffects(pp);

        pp.setRiptiding(player.isRiptiding());

        // Any of these conditions counts as supported without a ground test. An elapsed velocity
        // window no longer counts.
        boolean supported = pp.isFlying() || pp.isGliding() || pp.isInVehicle() || pp.isClimbing()
                || pp.isInLiquid() || pp.isInBubbleColumn() || pp.isOnPowderSnow()
                || pp.isWebbed() || pp.hasLevitation() || pp.hasSlowFalling()
                || pp.getVelocityTicks() > 0;
        // A claimed ground state with no other support is checked against the block distance,
        // which must be at most 0.6. If that lookup throws, the player is treated as supported.
        if (!supported && pp.isOnGround()) {
            try {
                supported = pp.groundDistance(player, newLoc) <= 0.6;
            } catch (Exception ignored) {
                supported = true;
            }
        }
        long airNowMs = System.currentTimeMillis();
        if (supported) {
            pp.markSupported();
        } else {
            pp.markAirborne(airNowMs);
        }

        // A bounce is recorded only when the previous vertical delta was a descent steeper than
        // -0.15 while standing on slime or a bed.
        if ((pp.isOnSlime() || BlockUtil.isOnBed(newLoc)) && pp.getLastDeltaY() < -0.15) {
            pp.setLastSlimeBounceTime(System.currentTimeMillis());
        }

        // While the knockback window is open, the largest horizontal and upward movements are
        // kept. armVelocity resets both to zero.
        if (pp.getVelocityTicks() > 0) {
            pp.setKbPeakXZ(Math.max(pp.getKbPeakXZ(), pp.getDeltaXZ()));
            pp.setKbPeakY(Math.max(pp.getKbPeakY(), dy));
        }

        pp.setPositionPacketCount(pp.getPositionPacketCount() + 1);
        pp.setLastPositionPacketTime(System.currentTimeMillis());

        pp.setPacketsThisTick(pp.getPacketsThisTick() + 1);
        pp.setDistanceThisTick(pp.getDistanceThisTick() + pp.getDeltaXZ());

        if (hasRotation) {
            updateRotation(pp, yaw, pitch);
        }

        // The flag is cleared before the checks run, so the valid and safe locations below are
        // stored only when no check flagged this movement.
        pp.setFlaggedThisTick(false);
        plugin.getCheckManager().handleMovement(pp);

        if (!pp.isFlaggedThisTick()) {
            pp.setLastValidLocation(newLoc.clone());
            // A safe location requires non-slime ground, liquid, climbing or flight, so mid-air
            // and bouncing positions are never saved as safe.
            if ((onGround && !pp.isOnSlime()) || pp.isInLiquid() || pp.isClimbing() || pp.isFlying()) {
                pp.setLastSafeLocation(newLoc.clone());
                pp.addSafeLocation(newLoc);
            }
        }

        // Ground was set from this same packet, so a landing's fall-damage expectation is visible
        // to the checks only during this one handleMovement call.
        if (pp.isOnGround() && pp.isExpectingFallDamage()) {
            pp.setExpectingFallDamage(false);
        }
    }

    @Override
    public void onPacketSend(PacketSendEvent event) {
        if (!(event.getPlayer() instanceof Player)) return;
        Player player = (Player) event.getPlayer();
        ParagonPlayer pp = plugin.getPlayerDataManager().getParagonPlayer(player);
        if (pp == null) return;

        if (event.getPacketType() == PacketType.Play.Server.ENTITY_VELOCITY) {
            WrapperPlayServerEntityVelocity vel = new WrapperPlayServerEntityVelocity(event);
            // Velocity packets for other entities are ignored.
            if (vel.getEntityId() == player.getEntityId()) {
                armVelocity(pp, new Vector(vel.getVelocity().getX(), vel.getVelocity().getY(), vel.getVelocity().getZ()));
            }
        } else if (event.getPacketType() == PacketType.Play.Server.EXPLOSION) {
            WrapperPlayServerExplosion explosion = new WrapperPlayServerExplosion(event);
            var motion = explosion.getPlayerMotion();
            if (motion != null) {
                Vector velocity = new Vector(motion.getX(), motion.getY(), motion.getZ());
                // Explosion motion with a squared length of 0.0004 or less, a speed of 0.02 or
                // less, does not arm a window.
                if (velocity.lengthSquared() > 0.0004) {
                    armVelocity(pp, velocity);
                }
            }
        }
    }

    private void armVelocity(ParagonPlayer pp, Vector velocity) {
        pp.setPendingVelocity(velocity);
        pp.setExpectedVelocity(velocity.clone());
        pp.setReceivedVelocity(true);
        pp.setSentKnockback(true);
        pp.setLastVelocityTime(System.currentTimeMillis());
        pp.setKbPeakXZ(0.0);
        pp.setKbPeakY(0.0);
        // The window is the configured base plus ping/50 + 2 ticks, using integer division. A base
        // of 5 and 120 ms ping give 5 + 2 + 2 = 9 ticks.
        int base = plugin.getParagonConfig().getVelocityLeniencyTicks();
        int pingTicks = (pp.getPing() / 50) + 2;
        pp.setVelocityTicks(base + pingTicks);
    }

    private void updateRotation(ParagonPlayer pp, float yaw, float pitch) {
        float lastYaw = pp.getYaw();
        float lastPitch = pp.getPitch();
        pp.setLastYaw(lastYaw);
        pp.setLastPitch(lastPitch);
        pp.setYaw(yaw);
        pp.setPitch(pitch);

        // Yaw delta is wrapped into [-180, 180], so turning from 350 to 10 gives +20, not -340.
        // Pitch is not wrapped. The remainder first brings any finite delta within one turn, so the
        // loops end; a non-finite one becomes NaN and skips them.
        float dYaw = (yaw - lastYaw) % 360;
        float dPitch = pitch - lastPitch;
        while (dYaw > 180) dYaw -= 360;
        while (dYaw < -180) dYaw += 360;
        pp.setDeltaYaw(dYaw);
        pp.setDeltaPitch(dPitch);
        // Both the absolute angle and the wrapped delta are stored for each axis.
        pp.addYawSample(yaw, dYaw);
        pp.addPitchSample(pitch, dPitch);
    }

    private void updateBlockState(ParagonPlayer pp, Location loc) {
        pp.setInLiquid(BlockUtil.isInLiquid(loc));
        boolean web = BlockUtil.isInWeb(loc);
        pp.setInWeb(web);
        if (web) pp.setLastWebTime(System.currentTimeMillis());

        pp.setOnIce(BlockUtil.isOnIce(loc));
        pp.setOnSlime(BlockUtil.isOnSlime(loc));
        pp.setOnHoney(BlockUtil.isOnHoney(loc));
        pp.setClimbing(BlockUtil.isClimbable(loc));
        pp.setInBubbleColumn(BlockUtil.isInBubbleColumn(loc));
        pp.setOnPowderSnow(BlockUtil.isOnPowderSnow(loc));

        // A change from gliding to not gliding stamps the stop time. Starting a glide does not.
        boolean wasGlidingBefore = pp.isGliding();
        boolean glidingNow = pp.getPlayer().isGliding();
        pp.setGliding(glidingNow);
        if (wasGlidingBefore && !glidingNow) {
            pp.setLastGlideStopTime(System.currentTimeMillis());
        }

        pp.setFlying(pp.getPlayer().isFlying());
    }

    private void updatePotionEffects(ParagonPlayer pp) {
        Player player = pp.getPlayer();
        var lev = player.getPotionEffect(PotionEffectType.LEVITATION);
        pp.setHasLevitation(lev != null, lev != null ? lev.getAmplifier() : 0);

        pp.setHasSlowFalling(player.getPotionEffect(PotionEffectType.SLOW_FALLING) != null);

        var spd = player.getPotionEffect(PotionEffectType.SPEED);
        pp.setHasSpeed(spd != null, spd != null ? spd.getAmplifier() : 0);

        var slow = player.getPotionEffect(PotionEffectType.SLOWNESS);
        pp.setHasSlowness(slow != null, slow != null ? slow.getAmplifier() : 0);

        var jb = player.getPotionEffect(PotionEffectType.JUMP_BOOST);
        pp.setHasJumpBoost(jb != null, jb != null ? jb.getAmplifier() : 0);

        var str = player.getPotionEffect(PotionEffectType.STRENGTH);
        pp.setHasStrength(str != null, str != null ? str.getAmplifier() : 0);
    }
}
