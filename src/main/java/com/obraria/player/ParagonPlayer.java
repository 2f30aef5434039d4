/*
 * Holds the mutable per-player state that anticheat checks read and write: client identity, ping
 * samples, positions and movement deltas, rotations, combat, block, inventory and timing data,
 * violation maps and grace counters. Other code fills it through setters and add-methods and reads
 * it back later. Several setters (deltaY, deltaXZ, onGround, gliding) shift the old value into a
 * "last" field, so they should be called once per update. Bounded ArrayDeque histories drop their
 * oldest entry on each add, and some windowed queries also prune old entries as they read. Only
 * some members are synchronized and return copied lists; the rest hand out live fields and
 * collections.
 */
package com.obraria.player;

import com.obraria.client.ClientBrand;
import com.obraria.util.BlockUtil;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

/**
 * Represents a player being checked by the anticheat.
 * Stores all player data including physics, combat, and behavioral data.
 */
public class ParagonPlayer {

    /**
     * Bukkit handle captured once in the constructor; uuid is read from it at the same time and,
     * being final, is never reassigned, so it can serve as a stable key.
     */
    private final Player player;
    private final UUID uuid;

    // ==================== Client Identity ====================
    private ClientBrand clientBrand = ClientBrand.UNKNOWN;
    /** Raw client-brand string as received on minecraft:brand. Preserved so checks can do substring matching for modded clients. */
    private String rawBrand = "";
    /**
     * Concurrent key set, so channel names can be added from any thread without the object lock;
     * addObservedChannel limits how large it grows.
     */
    private final Set<String> observedChannels = ConcurrentHashMap.newKeySet();
    private boolean bedrockPlayer = false;

    // ==================== Ping / Connection ====================
    private int ping = 0;
    /**
     * These two stamps are only stored and returned; nothing in this class derives ping from them,
     * since ping is set by setPing or recomputed by addPingSample.
     */
    private long lastTransactionSent = 0;
    private long lastTransactionReceived = 0;
    /**
     * Capped at 20 entries by addPingSample, which also overwrites ping with the mean of whatever
     * the deque holds after each add.
     */
    private final ArrayDeque<Long> pingHistory = new ArrayDeque<>(); // rolling window of observed RTT samples

    // ==================== Position Tracking ====================
    private Location location;
    /**
     * The constructor seeds location, lastLocation and lastValidLocation with three separate
     * clones of the join position, so none starts null and changing one leaves the others
     * untouched.
     */
    private Location lastLocation;
    private Location lastValidLocation; // last location not flagged
    /**
     * Filled only through addPositionSample, which stores clones and keeps the newest 20; the
     * getter returns the live deque.
     */
    private final ArrayDeque<Location> positionHistory = new ArrayDeque<>(); // last N positions

    // ==================== Movement Physics ====================
    private double deltaX, deltaY, deltaZ;
    /**
     * setDeltaXZ and setDeltaY copy the current value into lastDeltaXZ / lastDeltaY before storing
     * the new one; deltaX and deltaZ have no previous-value copy.
     */
    private double deltaXZ;
    private double lastDeltaY;
    private double lastDeltaXZ;

    /**
     * setOnGround moves the current value into lastOnGround first, so the pair always describes
     * this update and the one before it.
     */
    private boolean onGround;
    private boolean lastOnGround;
    /**
     * Plain counters set from outside; they are independent of consecutiveGroundTicks and of the
     * continuous-air timer kept by markAirborne.
     */
    private int airTicks;
    private int groundTicks;

    // Block states
    private boolean inLiquid;
    private boolean inWeb;
    private boolean onIce;
    private boolean onSlime;
    private boolean onHoney;
    private boolean onPowderSnow;
    private boolean climbing;
    /**
     * setGliding copies the old value into wasGliding before overwriting it, giving a one-update
     * history of glide state.
     */
    private boolean gliding;
    private boolean flying;

    // Velocity tracking (for anti-KB and anti-Velocity)
    private Vector pendingVelocity;
    /**
     * Counted down to 0 by tickGracePeriods together with the grace counters, but hasGracePeriod
     * does not consider it.
     */
    private int velocityTicks;
    private boolean receivedVelocity;
    private long lastVelocityTime;

    // Effect flags
    private boolean hasLevitation;
    private boolean hasSlowFalling;
    private boolean hasSpeed;
    private boolean hasSlowness;
    private boolean hasJumpBoost;
    private boolean hasStrength;
    private int speedAmplifier;
    private int slownessAmplifier;
    private int jumpBoostAmplifier;
    private int levitationAmplifier;
    private int strengthAmplifier;

    // ==================== Rotation Data ====================
    private float yaw, pitch;
    private float lastYaw, lastPitch;
    private float deltaYaw, deltaPitch;
    /**
     * The yaw and pitch deques and their delta deques are filled in pairs by addYawSample and
     * addPitchSample, each capped at 40, and all four are emptied by resetRotationTracking.
     */
    private final ArrayDeque<Float> yawHistory = new ArrayDeque<>();
    private final ArrayDeque<Float> pitchHistory = new ArrayDeque<>();
    private final ArrayDeque<Float> yawDeltas = new ArrayDeque<>();
    private final ArrayDeque<Float> pitchDeltas = new ArrayDeque<>();

    // ==================== Combat Data ====================
    private long lastAttackTime;
    private Entity lastAttackedEntity;
    private float lastAttackYaw, lastAttackPitch;
    /**
     * Attack click stamps; addClickTime keeps only the newest 100.
     */
    private final ArrayDeque<Long> clickTimes = new ArrayDeque<>();
    private double lastAttackDistance;
    private boolean blocking;

    // Anti-KillAura tick tracking
    private long lastAttackTickTime;
    /**
     * Plain HashSet of targets hit in the current tick; clearAttackedThisTick empties it and
     * zeroes attacksThisTick together, while setAttacksThisTick can change the count on its own.
     */
    private final Set<UUID> attackedThisTick = new HashSet<>();
    private int attacksThisTick;

    // Item-swap combat timing markers.
    private long lastTotemPopTime = 0L;
    private long lastOffhandSwapTime = 0L;
    /**
     * Incremented on every setLastTotemPopTime call and never reset by any member here, so it
     * counts every pop recorded since this object was created.
     */
    private int totemPopCount = 0;
    /**
     * Stores durations rather than timestamps; addRetotemSample keeps the newest 20.
     */
    private final ArrayDeque<Long> retotemSamples = new ArrayDeque<>();

    // Crystal / anchor interaction tracking.
    private final ArrayDeque<Long> crystalPlaceTimes = new ArrayDeque<>();
    /**
     * Both crystal deques keep the newest 40 stamps, and their add methods also update the
     * matching last-time field in the same call.
     */
    private final ArrayDeque<Long> crystalAttackTimes = new ArrayDeque<>();
    private long lastCrystalPlaceTime = 0L;
    private long lastCrystalAttackTime = 0L;
    /**
     * Capped at 20 by addAnchorInteract.
     */
    private final ArrayDeque<Long> anchorInteractTimes = new ArrayDeque<>();

    // ==================== Block Interaction ====================
    private long lastBlockPlaceTime;
    private long lastBlockBreakTime;
    /**
     * Per-second counters with no reset logic in this class; whoever increments them must also
     * zero them.
     */
    private int blockPlacesThisSecond;
    private int blockBreaksThisSecond;
    private Location lastPlacedBlockLocation;
    // Timestamps of consecutive block places (rapid-place detection).
    private final ArrayDeque<Long> scaffoldPlaceTimes = new ArrayDeque<>();

    // ==================== Violations ====================
    private final Map<String, Integer> violations = new ConcurrentHashMap<>();
    private final Map<String, Long> lastViolationTime = new ConcurrentHashMap<>();

    // ==================== State Tracking ====================
    private long lastPositionPacketTime;
    private int positionPacketCount;
    private double movementPacketsPerSecond;
    private int teleportTicks;
    private int respawnTicks;
    /**
     * Nonzero from construction, so hasGracePeriod returns true until tickGracePeriods has been
     * called 60 times.
     */
    private int joinTicks = 60; // grace ticks after join (60 = 3 seconds)
    private boolean exempt;
    private boolean inVehicle;
    private int gamemodeSwitchTicks;

    // Item use tracking
    private boolean usingItem;
    private long itemUseStartTime;

    // Inventory tracking (inventory move while walking)
    private boolean inventoryOpen;
    private Location inventoryOpenLocation;
    private long inventoryOpenTime;

    // Flag tracking
    private boolean flaggedForInvMove;
    /**
     * Final stamp taken in the constructor; getPlaytime measures elapsed time from it.
     */
    private final long joinTime;

    // Digging state
    private long diggingStartTime;
    private Location diggingBlock;

    // Per-tick flag state
    private boolean flaggedThisTick;
    private String lastFlaggedCheck;

    /**
     * Seeded with the construction time, so a reader never sees 0 before the first movement is
     * recorded.
     */
    private long lastMovementTime;

    // Frozen ticks counter
    private int frozenTicks;

    // Elytra state
    private long lastElytraBoostTime; // When last firework was used while gliding
    private boolean wasGliding; // Was gliding last tick

    // Fall-based checks
    private double highestY; // Highest Y position since last ground
    /**
     * The constructor seeds highestY and lastGroundY with the join Y, so the first fall
     * measurement starts from where the player joined rather than from 0.
     */
    private boolean expectingFallDamage; // Set by damage event
    private int consecutiveGroundTicks; // Count of ticks on ground
    private double lastGroundY; // Y position when last on ground

    private boolean wasInBlock; // Was in a block last check

    // Anti-Knockback tracking
    private Vector expectedVelocity;
    /** Did we just apply KB to this player (so KB detectors should trust the motion)? */
    private boolean sentKnockback;
    /** Peak horizontal delta actually observed after KB was applied. */
    private double kbPeakXZ;
    /** Peak positive Y delta actually observed after KB was applied (used by XZ-only KB). */
    private double kbPeakY;

    // Anti-Riptide tracking
    private boolean riptiding;
    private long lastRiptideTime;

    // Anti-Bounce (slime/bed) tracking
    private long lastSlimeBounceTime;

    // Liquid tracking
    private boolean inBubbleColumn;

    // Timer accumulator
    private int timerOverSeconds;
    /**
     * Stored alongside timerOverSeconds for the timer logic, which lives outside this class.
     */
    private double lastCountedTimerRate;

    // Speed check state — a buffer that accumulates "over threshold" ticks,
    // plus a counter of sustained over-threshold runs so a single
    // sprint-jump spike can't saturate the VL.
    private int speedBuffer;
    private int sustainedSpeedTicks;

    // Fly check state
    private int flightBuffer;
    /**
     * flightAnchorY and flightAnchorTime are seeded at construction with the join Y and the
     * current time, so the first airborne comparison is made against the join position.
     */
    private double flightAnchorY;
    private long flightAnchorTime;

    // NoSwing tracking
    private long lastSwingTime;
    private int noSwingBuffer;
    private int groundSpoofBuffer;
    private int pingSpoofStallBuffer;
    private int pingDivergenceBuffer;
    /**
     * Separate from ping: ping is the averaged window, while this holds whatever single value a
     * caller last stored.
     */
    private int lastSampledPing;
    private long pingSpikeWindowStart;

    // ==================== Check Buffer Framework ====================
    private int jesusBuffer;
    private int highJumpBuffer;
    private int fastBreakBuffer;
    /**
     * Generic keyed buffers; setBuffer removes a key when given zero or less, so the map holds
     * only positive counts and a missing key reads as 0.
     */
    private final Map<String, Integer> checkBuffers = new ConcurrentHashMap<>();

    /** Last time (ms) a web block was under the player; isWebbed() keeps a 1.5s grace after it. */
    private long lastWebTime;
    public long  getLastWebTime()        { return lastWebTime; }
    public void  setLastWebTime(long t)  { this.lastWebTime = t; }
    /**
     * Example: with lastWebTime at 10,000 ms, a call at 11,499 returns true and a call at 11,500
     * returns false unless inWeb is still set; with the default of 0 only inWeb matters.
     */
    public boolean isWebbed() {
        return inWeb || (System.currentTimeMillis() - lastWebTime) < 1500L;
    }

    private int gcdBuffer;
    private int phaseBuffer;

    // ==================== NoFall ====================
    private int noFallBuffer;
    /** Last time the player stopped gliding. */
    private long lastGlideStopTime;

    // ==================== Inventory / World Interaction ====================
    // Timestamps of inventory clicks (for rate analysis).
    private final ArrayDeque<Long> inventoryClickTimes = new ArrayDeque<>();
    private long lastContainerClickTime;
    private int chestStealBuffer;
    private int invMoveBuffer;

    // ==================== World / Time Shift ====================
    // Per-tick packet counter so TickShift-style "burst then stall" can be seen.
    private int packetsThisTick;
    private double distanceThisTick;
    private int tickShiftBuffer;
    private long tickShiftWindowStart;

    // ==================== Break, armor, spear, move-gap and vehicle history ====================

    // Rolling history of recent block-break samples (time + location).
    private final ArrayDeque<BreakSample> breakHistory = new ArrayDeque<>();
    /**
     * A second dig-start pair, separate from diggingStartTime / diggingBlock; nothing in this
     * class links the two pairs.
     */
    private long lastDigStartMs;
    private Location lastDigBlock;

    // AutoArmor — timestamps of recent armor-slot changes (for rate analysis).
    private final ArrayDeque<Long> armorChangeTimes = new ArrayDeque<>();

    // Spear hit timestamps, last target-acquire timestamp and recent trigger hit delays.
    private final ArrayDeque<Long> spearHitTimes = new ArrayDeque<>();
    private long lastTargetAcquireTime;
    private final ArrayDeque<Long> triggerDelays = new ArrayDeque<>();

    // Last move-family packet time and the gap before it.
    private long lastMoveFamilyPacketTime;
    private long lastMoveGapMs;

    // Last vehicle position for direction analysis.
    private double lastVehicleX = Double.NaN, lastVehicleY = Double.NaN, lastVehicleZ = Double.NaN;
    private int    vehicleAscendTicks;
    private double vehicleTotalAscent;

    // ==================== NoSlow / Sprint-Jumping / Jesus ====================

    /** Consecutive over-threshold ground-tick counter. */
    private int noSlowOverTicks;

    /** Consecutive bunny-hops that landed at the perfect minimum-Y. Sprint-Jumping heuristic. */
    private int bhopPerfectHops;

    /** Last location verified solid-ground. */
    private Location lastSafeLocation;

    // ==================== Safe-location / air tracking ====================

    /** Rolling history of the last 10 safe locations. */
    private final ArrayDeque<Location> safeHistory = new ArrayDeque<>();

    /** Last time addSafeLocation() recorded a location — used to rate-limit to once per 250ms. */
    private long lastSafeRecordTime;

    /** When this player continuously started being airborne (ms). 0 = currently supported. */
    private long continuousAirStartMs;

    /** Append a location to the safe-history ring buffer (caps at 10, rate-limited 250ms). */
    public synchronized void addSafeLocation(Location loc) {
        // Locations with no world are rejected along with null, so every stored entry keeps its
        // world.
        if (loc == null || loc.getWorld() == null) return;
        long now = System.currentTimeMillis();
        // Example: after a record at 1,000 ms, a call at 1,200 is ignored (200 < 250) and a call
        // at 1,250 is stored (250 is not below 250).
        if (now - lastSafeRecordTime < 250) return;
        lastSafeRecordTime = now;
        // Stored as a clone, so later edits to the caller's Location do not change the history;
        // the loop below keeps the newest 10.
        safeHistory.addLast(loc.clone());
        while (safeHistory.size() > 10) safeHistory.removeFirst();
    }

    /**
     * Returns a copy in oldest-first order, taken under the same lock as the writers.
     */
    public synchronized List<Location> getSafeHistory() {
        return new ArrayList<>(safeHistory);
    }

    /** Clear history and the rate-limit stamp. */
    public synchronized void clearSafeHistory() {
        safeHistory.clear();
        // Zeroing the stamp lets the very next addSafeLocation record immediately instead of
        // waiting out the 250 ms limit.
        lastSafeRecordTime = 0;
    }

    /** Mark supported state — resets the continuous-air timer. */
    public synchronized void markSupported() {
        continuousAirStartMs = 0L;
    }

    /** Mark airborne — only starts a timer if one isn't already running. */
    public synchronized void markAirborne(long now) {
        // Uses 0 as "not airborne", so repeated calls keep the first start time and the duration
        // grows until markSupported clears it.
        if (continuousAirStartMs == 0L) continuousAirStartMs = now;
    }

    /** Ms the player has been continuously airborne. 0 if currently supported. */
    public synchronized long getContinuousAirMs(long now) {
        if (continuousAirStartMs == 0L) return 0L;
        // Math.max clamps to 0 if the caller passes a now earlier than the stored start, so the
        // result is never negative.
        return Math.max(0L, now - continuousAirStartMs);
    }

    /** Same as markSupported(). */
    public synchronized void resetAirTracking() { markSupported(); }

    // ==================== AutoTool / punishment timing ====================

    /** AutoTool: timestamp of last hotbar swap + slot. */
    private long lastHotbarSwapTime;
    /**
     * -1 means no hotbar slot has been recorded yet.
     */
    private int  lastHotbarSlot = -1;

    /** AutoTool: small ring of recent swap-attack pattern timestamps. */
    private final ArrayDeque<Long> swapAttackPatternTimes = new ArrayDeque<>();

    /** Generic per-player cooldown stamp for punishment spam suppression. */
    private long lastPunishmentTime;

    public long getLastHotbarSwapTime()      { return lastHotbarSwapTime; }
    public void setLastHotbarSwapTime(long t){ this.lastHotbarSwapTime = t; }
    public int  getLastHotbarSlot()          { return lastHotbarSlot; }
    public void setLastHotbarSlot(int s)     { this.lastHotbarSlot = s; }
    public ArrayDeque<Long> getSwapAttackPatternTimes() { return swapAttackPatternTimes; }
    /**
     * Keeps the newest 20 stamps; unlike the safe-location methods this is not synchronized.
     */
    public void addSwapAttackPattern(long time) {
        swapAttackPatternTimes.addLast(time);
        while (swapAttackPatternTimes.size() > 20) swapAttackPatternTimes.removeFirst();
    }
    public long getLastPunishmentTime()      { return lastPunishmentTime; }
    public void setLastPunishmentTime(long t){ this.lastPunishmentTime = t; }

    // ==================== Effect accessors ====================
    public boolean hasLevitation() { return hasLevitation; }
    public void setHasLevitation(boolean v, int amp) { this.hasLevitation = v; this.levitationAmplifier = amp; }
    public int getLevitationAmplifier() { return levitationAmplifier; }
    public boolean hasSlowFalling() { return hasSlowFalling; }
    public void setHasSlowFalling(boolean v) { this.hasSlowFalling = v; }
    public boolean hasSpeed() { return hasSpeed; }
    public void setHasSpeed(boolean v, int amp) { this.hasSpeed = v; this.speedAmplifier = amp; }
    public int getSpeedAmplifier() { return speedAmplifier; }
    public boolean hasSlowness() { return hasSlowness; }
    public void setHasSlowness(boolean v, int amp) { this.hasSlowness = v; this.slownessAmplifier = amp; }
    public int getSlownessAmplifier() { return slownessAmplifier; }
    public boolean hasJumpBoost() { return hasJumpBoost; }
    public void setHasJumpBoost(boolean v, int amp) { this.hasJumpBoost = v; this.jumpBoostAmplifier = amp; }
    public int getJumpBoostAmplifier() { return jumpBoostAmplifier; }
    public boolean hasStrength() { return hasStrength; }
    public void setHasStrength(boolean v, int amp) { this.hasStrength = v; this.strengthAmplifier = amp; }
    public int getStrengthAmplifier() { return strengthAmplifier; }

    /**
     * Reads player.getLocation() several times and clones it for each location field, so the three
     * stored locations never share one object.
     */
    public ParagonPlayer(Player player) {
        this.player = player;
        this.uuid = player.getUniqueId();
        this.location = player.getLocation().clone();
        this.lastLocation = this.location.clone();
        this.lastValidLocation = this.location.clone();
        // joinTime and lastMovementTime come from two separate clock reads, so they can differ by
        // a millisecond.
        this.joinTime = System.currentTimeMillis();
        this.lastMovementTime = System.currentTimeMillis();
        this.highestY = player.getLocation().getY();
        this.lastGroundY = player.getLocation().getY();
        this.flightAnchorY = player.getLocation().getY();
        this.flightAnchorTime = System.currentTimeMillis();
    }

    // ==================== Convenience Accessors ====================

    public Player getPlayer() { return player; }
    public UUID getUuid() { return uuid; }

    public ClientBrand getClientBrand() { return clientBrand; }
    public void setClientBrand(ClientBrand b) { this.clientBrand = b; }

    public String getRawBrand() { return rawBrand; }
    /**
     * Null is stored as an empty string, so getRawBrand never returns null and substring checks
     * can run directly.
     */
    public void setRawBrand(String b) { this.rawBrand = b == null ? "" : b; }

    public void addObservedChannel(String channel) {
        if (channel == null || channel.isEmpty()) return;
        // The size check runs before the add, so the set stops growing once it holds 51 channels;
        // later new names are dropped silently, and repeated names never count twice.
        if (observedChannels.size() > 50) return; // cap to avoid spam abuse
        observedChannels.add(channel);
    }

    public Set<String> getObservedChannels() { return observedChannels; }

    public boolean isBedrockPlayer() { return bedrockPlayer; }
    public void setBedrockPlayer(boolean b) { this.bedrockPlayer = b; }

    public int getPing() { return ping; }
    public void setPing(int ping) { this.ping = ping; }

    public long getLastTransactionSent() { return lastTransactionSent; }
    public void setLastTransactionSent(long t) { this.lastTransactionSent = t; }

    public long getLastTransactionReceived() { return lastTransactionReceived; }
    public void setLastTransactionReceived(long t) { this.lastTransactionReceived = t; }

    public ArrayDeque<Long> getPingHistory() { return pingHistory; }
    /**
     * Keeps the newest 20 samples and replaces ping with their mean. Example: samples 50, 60 and
     * 75 sum to 185, and 185 / 3 truncates to 61. The deque is never empty when divided, because a
     * sample was just added.
     */
    public void addPingSample(long sample) {
        pingHistory.addLast(sample);
        while (pingHistory.size() > 20) pingHistory.removeFirst();
        // Keep 'ping' as the average of the sampled window.
        long sum = 0;
        for (long s : pingHistory) sum += s;
        this.ping = (int) (sum / pingHistory.size());
    }

    public Location getLocation() { return location; }
    public void setLocation(Location l) { this.location = l; }

    public Location getLastLocation() { return lastLocation; }
    public void setLastLocation(Location l) { this.lastLocation = l; }

    public Location getLastValidLocation() { return lastValidLocation; }
    public void setLastValidLocation(Location l) { this.lastValidLocation = l; }

    public ArrayDeque<Location> getPositionHistory() { return positionHistory; }
    /**
     * loc must not be null, since clone is called on it; only the newest 20 samples are kept.
     */
    public void addPositionSample(Location loc) {
        positionHistory.addLast(loc.clone());
        while (positionHistory.size() > 20) positionHistory.removeFirst();
    }

    public double getDeltaX() { return deltaX; }
    public void setDeltaX(double v) { this.deltaX = v; }
    public double getDeltaY() { return deltaY; }
    /**
     * The old deltaY moves into lastDeltaY, so calling this twice in one update would leave
     * lastDeltaY holding the intermediate value instead of the previous update's.
     */
    public void setDeltaY(double v) { this.lastDeltaY = deltaY; this.deltaY = v; }
    public double getLastDeltaY() { return lastDeltaY; }
    public double getDeltaZ() { return deltaZ; }
    public void setDeltaZ(double v) { this.deltaZ = v; }
    public double getDeltaXZ() { return deltaXZ; }
    /**
     * Same shift as setDeltaY; call once per movement update so lastDeltaXZ stays one update
     * behind.
     */
    public void setDeltaXZ(double v) { this.lastDeltaXZ = deltaXZ; this.deltaXZ = v; }
    public double getLastDeltaXZ() { return lastDeltaXZ; }

    public boolean isOnGround() { return onGround; }
    public void setOnGround(boolean v) { this.lastOnGround = onGround; this.onGround = v; }
    public boolean isLastOnGround() { return lastOnGround; }

    public int getAirTicks() { return airTicks; }
    public void setAirTicks(int v) { this.airTicks = v; }
    public int getGroundTicks() { return groundTicks; }
    public void setGroundTicks(int v) { this.groundTicks = v; }

    public boolean isInLiquid() { return inLiquid; }
    public void setInLiquid(boolean v) { this.inLiquid = v; }
    public boolean isInWeb() { return inWeb; }
    public void setInWeb(boolean v) { this.inWeb = v; }
    public boolean isOnIce() { return onIce; }
    public void setOnIce(boolean v) { this.onIce = v; }
    public boolean isOnSlime() { return onSlime; }
    public void setOnSlime(boolean v) { this.onSlime = v; }
    public boolean isOnHoney() { return onHoney; }
    public void setOnHoney(boolean v) { this.onHoney = v; }
    public boolean isOnPowderSnow() { return onPowderSnow; }
    public void setOnPowderSnow(boolean v) { this.onPowderSnow = v; }
    public boolean isClimbing() { return climbing; }
    public void setClimbing(boolean v) { this.climbing = v; }
    public boolean isGliding() { return gliding; }
    public void setGliding(boolean v) { this.wasGliding = this.gliding; this.gliding = v; }
    public boolean wasGliding() { return wasGliding; }
    public boolean isFlying() { return flying; }
    public void setFlying(boolean v) { this.flying = v; }

    public Vector getPendingVelocity() { return pendingVelocity; }
    public void setPendingVelocity(Vector v) { this.pendingVelocity = v; }
    public int getVelocityTicks() { return velocityTicks; }
    public void setVelocityTicks(int v) { this.velocityTicks = v; }
    public boolean isReceivedVelocity() { return receivedVelocity; }
    public void setReceivedVelocity(boolean v) { this.receivedVelocity = v; }
    public long getLastVelocityTime() { return lastVelocityTime; }
    public void setLastVelocityTime(long t) { this.lastVelocityTime = t; }

    public Vector getExpectedVelocity() { return expectedVelocity; }
    public void setExpectedVelocity(Vector v) { this.expectedVelocity = v; }

    public boolean isSentKnockback() { return sentKnockback; }
    public void setSentKnockback(boolean v) { this.sentKnockback = v; }

    public double getKbPeakXZ() { return kbPeakXZ; }
    public void setKbPeakXZ(double v) { this.kbPeakXZ = v; }
    public double getKbPeakY() { return kbPeakY; }
    public void setKbPeakY(double v) { this.kbPeakY = v; }

    public boolean isRiptiding() { return riptiding; }
    /**
     * Only setting true updates lastRiptideTime; setting false keeps the last start time.
     */
    public void setRiptiding(boolean v) { this.riptiding = v; if (v) lastRiptideTime = System.currentTimeMillis(); }

    public long getLastRiptideTime() { return lastRiptideTime; }
    public long getLastSlimeBounceTime() { return lastSlimeBounceTime; }
    public void setLastSlimeBounceTime(long t) { this.lastSlimeBounceTime = t; }

    public boolean isInBubbleColumn() { return inBubbleColumn; }
    public void setInBubbleColumn(boolean v) { this.inBubbleColumn = v; }

    public int getTimerOverSeconds() { return timerOverSeconds; }
    public void setTimerOverSeconds(int v) { this.timerOverSeconds = v; }
    public double getLastCountedTimerRate() { return lastCountedTimerRate; }
    public void setLastCountedTimerRate(double v) { this.lastCountedTimerRate = v; }

    public int getSpeedBuffer() { return speedBuffer; }
    public void setSpeedBuffer(int v) { this.speedBuffer = v; }
    public int getSustainedSpeedTicks() { return sustainedSpeedTicks; }
    public void setSustainedSpeedTicks(int v) { this.sustainedSpeedTicks = v; }

    public int getFlightBuffer() { return flightBuffer; }
    public void setFlightBuffer(int v) { this.flightBuffer = v; }
    public double getFlightAnchorY() { return flightAnchorY; }
    public void setFlightAnchorY(double v) { this.flightAnchorY = v; }
    public long getFlightAnchorTime() { return flightAnchorTime; }
    public void setFlightAnchorTime(long t) { this.flightAnchorTime = t; }

    public long getLastSwingTime() { return lastSwingTime; }
    public void setLastSwingTime(long t) { this.lastSwingTime = t; }
    public int getNoSwingBuffer() { return noSwingBuffer; }
    public void setNoSwingBuffer(int v) { this.noSwingBuffer = v; }

    public int getGroundSpoofBuffer() { return groundSpoofBuffer; }
    public void setGroundSpoofBuffer(int v) { this.groundSpoofBuffer = v; }

    public int getPingSpoofStallBuffer() { return pingSpoofStallBuffer; }
    public void setPingSpoofStallBuffer(int v) { this.pingSpoofStallBuffer = v; }

    public int getPingDivergenceBuffer() { return pingDivergenceBuffer; }
    public void setPingDivergenceBuffer(int v) { this.pingDivergenceBuffer = v; }
    public int getLastSampledPing() { return lastSampledPing; }
    public void setLastSampledPing(int v) { this.lastSampledPing = v; }
    public long getPingSpikeWindowStart() { return pingSpikeWindowStart; }
    public void setPingSpikeWindowStart(long t) { this.pingSpikeWindowStart = t; }

    public int getJesusBuffer() { return jesusBuffer; }
    public void setJesusBuffer(int v) { this.jesusBuffer = v; }

    public int getHighJumpBuffer() { return highJumpBuffer; }
    public void setHighJumpBuffer(int v) { this.highJumpBuffer = v; }

    public int getFastBreakBuffer() { return fastBreakBuffer; }
    public void setFastBreakBuffer(int v) { this.fastBreakBuffer = v; }

    public int getBuffer(String key) { return checkBuffers.getOrDefault(key, 0); }
    public void setBuffer(String key, int v) {
        // Removing instead of storing 0 or a negative value keeps the map small and makes
        // getBuffer's default of 0 the only zero value.
        if (v <= 0) checkBuffers.remove(key);
        else checkBuffers.put(key, v);
    }
    public int addBuffer(String key, int delta) {
        // Clamped at 0. Example: a buffer at 2 given delta -3 becomes max(0, -1) = 0, setBuffer
        // removes the key, and 0 is returned.
        int updated = Math.max(0, getBuffer(key) + delta);
        setBuffer(key, updated);
        return updated;
    }

    public int getGcdBuffer() { return gcdBuffer; }
    public void setGcdBuffer(int v) { this.gcdBuffer = v; }
    public int getPhaseBuffer() { return phaseBuffer; }
    public void setPhaseBuffer(int v) { this.phaseBuffer = v; }

    public int getNoFallBuffer() { return noFallBuffer; }
    public void setNoFallBuffer(int v) { this.noFallBuffer = v; }

    public long getLastGlideStopTime() { return lastGlideStopTime; }
    public void setLastGlideStopTime(long t) { this.lastGlideStopTime = t; }

    public ArrayDeque<Long> getInventoryClickTimes() { return inventoryClickTimes; }
    /**
     * Keeps the newest 40 inventory click stamps.
     */
    public void addInventoryClick(long time) {
        inventoryClickTimes.addLast(time);
        while (inventoryClickTimes.size() > 40) inventoryClickTimes.removeFirst();
    }

    public long getLastContainerClickTime() { return lastContainerClickTime; }
    public void setLastContainerClickTime(long t) { this.lastContainerClickTime = t; }

    public int getChestStealBuffer() { return chestStealBuffer; }
    public void setChestStealBuffer(int v) { this.chestStealBuffer = v; }

    public int getInvMoveBuffer() { return invMoveBuffer; }
    public void setInvMoveBuffer(int v) { this.invMoveBuffer = v; }

    public int getPacketsThisTick() { return packetsThisTick; }
    public void setPacketsThisTick(int v) { this.packetsThisTick = v; }
    public double getDistanceThisTick() { return distanceThisTick; }
    public void setDistanceThisTick(double v) { this.distanceThisTick = v; }
    public int getTickShiftBuffer() { return tickShiftBuffer; }
    public void setTickShiftBuffer(int v) { this.tickShiftBuffer = v; }
    public long getTickShiftWindowStart() { return tickShiftWindowStart; }
    public void setTickShiftWindowStart(long t) { this.tickShiftWindowStart = t; }

    // ==================== Break, armor, spear, move-gap and vehicle accessors ====================

    public static class BreakSample {
        public final long time; public final Location loc;
        /**
         * The location is cloned here, so loc must not be null and the sample is unaffected by
         * later edits to it.
         */
        public BreakSample(long time, Location loc) { this.time = time; this.loc = loc.clone(); }
    }
    public void addBreakSample(Location loc) {
        long now = System.currentTimeMillis();
        // Two limits apply: first the newest 40 samples, then any sample more than 5,000 ms older
        // than this add is dropped from the head.
        breakHistory.addLast(new BreakSample(now, loc));
        while (breakHistory.size() > 40) breakHistory.removeFirst();
        // Trim anything older than 5s for hygiene.
        while (!breakHistory.isEmpty() && now - breakHistory.peekFirst().time > 5_000L) breakHistory.removeFirst();
    }
    public ArrayDeque<BreakSample> getBreakHistory() { return breakHistory; }
    /**
     * Counts samples with age at most windowMs without removing any; because pruning happens only
     * in addBreakSample, the history can still hold entries older than 5 s when this is called
     * long after the last add.
     */
    public int countBreaksInWindow(long windowMs) {
        long now = System.currentTimeMillis();
        int n = 0;
        for (BreakSample s : breakHistory) if (now - s.time <= windowMs) n++;
        return n;
    }

    public long getLastDigStartMs() { return lastDigStartMs; }
    public void setLastDigStartMs(long t) { this.lastDigStartMs = t; }
    public Location getLastDigBlock() { return lastDigBlock; }
    public void setLastDigBlock(Location l) { this.lastDigBlock = l; }

    public ArrayDeque<Long> getArmorChangeTimes() { return armorChangeTimes; }
    public void addArmorChange(long time) {
        armorChangeTimes.addLast(time);
        while (armorChangeTimes.size() > 20) armorChangeTimes.removeFirst();
    }

    public ArrayDeque<Long> getSpearHitTimes() { return spearHitTimes; }
    public void addSpearHit(long time) {
        spearHitTimes.addLast(time);
        while (spearHitTimes.size() > 40) spearHitTimes.removeFirst();
    }
    public long getLastTargetAcquireTime() { return lastTargetAcquireTime; }
    public void setLastTargetAcquireTime(long t) { this.lastTargetAcquireTime = t; }
    public ArrayDeque<Long> getTriggerDelays() { return triggerDelays; }
    public void addTriggerDelay(long d) {
        triggerDelays.addLast(d);
        while (triggerDelays.size() > 30) triggerDelays.removeFirst();
    }

    public long getLastMoveFamilyPacketTime() { return lastMoveFamilyPacketTime; }
    public void setLastMoveFamilyPacketTime(long t) { this.lastMoveFamilyPacketTime = t; }
    public long getLastMoveGapMs() { return lastMoveGapMs; }
    public void setLastMoveGapMs(long v) { this.lastMoveGapMs = v; }

    // Vehicle position tracking
    public double getLastVehicleX() { return lastVehicleX; }
    public double getLastVehicleY() { return lastVehicleY; }
    public double getLastVehicleZ() { return lastVehicleZ; }
    public void setLastVehiclePos(double x, double y, double z) {
        this.lastVehicleX = x; this.lastVehicleY = y; this.lastVehicleZ = z;
    }
    /**
     * Restores the no-position NaN markers and zeroes both ascent counters, so the next vehicle
     * sample starts a fresh comparison.
     */
    public void resetVehicleTracking() {
        this.lastVehicleX = Double.NaN; this.lastVehicleY = Double.NaN; this.lastVehicleZ = Double.NaN;
        this.vehicleAscendTicks = 0; this.vehicleTotalAscent = 0;
    }
    public int getVehicleAscendTicks() { return vehicleAscendTicks; }
    public void setVehicleAscendTicks(int v) { this.vehicleAscendTicks = v; }
    public double getVehicleTotalAscent() { return vehicleTotalAscent; }
    public void setVehicleTotalAscent(double v) { this.vehicleTotalAscent = v; }

    // ==================== NoSlow / Sprint-Jumping / Jesus accessors ====================
    public int    getNoSlowOverTicks() { return noSlowOverTicks; }
    public void   setNoSlowOverTicks(int v) { this.noSlowOverTicks = v; }
    public int    getBhopPerfectHops() { return bhopPerfectHops; }
    public void   setBhopPerfectHops(int v) { this.bhopPerfectHops = v; }
    public Location getLastSafeLocation() { return lastSafeLocation; }
    public void   setLastSafeLocation(Location l) { this.lastSafeLocation = l; }

    /** True while the player is inside any grace state (join / teleport / respawn / gamemode switch). */
    public boolean hasGracePeriod() {
        // velocityTicks is left out, so a pending velocity alone does not count as grace.
        return joinTicks > 0 || teleportTicks > 0 || respawnTicks > 0 || gamemodeSwitchTicks > 0;
    }

    // Last position passed to groundDistance() and its result.
    private double cachedGroundX = Double.NaN;
    private double cachedGroundY = Double.NaN;
    private double cachedGroundZ = Double.NaN;
    private double cachedGroundDist;

    /**
     * Distance from the location down to the ground, cached for repeated queries at the same position.
     * Returns 0 if the lookup fails.
     */
    public double groundDistance(Player bukkit, Location loc) {
        double x = loc.getX(), y = loc.getY(), z = loc.getZ();
        // The cache key is only the exact x, y and z values; the world and the bukkit argument are
        // not compared, so any call at the same coordinates reuses the stored result.
        if (x == cachedGroundX && y == cachedGroundY && z == cachedGroundZ) return cachedGroundDist;
        double d;
        try { d = BlockUtil.getDistanceToGround(bukkit, loc); }
        catch (Exception e) { return 0D; }
        cachedGroundX = x; cachedGroundY = y; cachedGroundZ = z; cachedGroundDist = d;
        return d;
    }

    /** Reset rotation state and history to the given yaw / pitch. */
    public void resetRotationTracking(float yaw, float pitch) {
        // Setting last and current values equal and zeroing deltas, then clearing all four
        // histories, makes rotation tracking start fresh from this yaw and pitch.
        this.lastYaw = yaw; this.yaw = yaw;
        this.lastPitch = pitch; this.pitch = pitch;
        this.deltaYaw = 0; this.deltaPitch = 0;
        this.yawHistory.clear();
        this.pitchHistory.clear();
        this.yawDeltas.clear();
        this.pitchDeltas.clear();
    }

    public float getYaw() { return yaw; }
    public void setYaw(float v) { this.yaw = v; }
    public float getPitch() { return pitch; }
    public void setPitch(float v) { this.pitch = v; }
    public float getLastYaw() { return lastYaw; }
    public void setLastYaw(float v) { this.lastYaw = v; }
    public float getLastPitch() { return lastPitch; }
    public void setLastPitch(float v) { this.lastPitch = v; }
    public float getDeltaYaw() { return deltaYaw; }
    public void setDeltaYaw(float v) { this.deltaYaw = v; }
    public float getDeltaPitch() { return deltaPitch; }
    public void setDeltaPitch(float v) { this.deltaPitch = v; }

    public ArrayDeque<Float> getYawHistory() { return yawHistory; }
    public ArrayDeque<Float> getPitchHistory() { return pitchHistory; }
    public ArrayDeque<Float> getYawDeltas() { return yawDeltas; }
    public ArrayDeque<Float> getPitchDeltas() { return pitchDeltas; }

    /**
     * The value and its delta go into parallel deques, each capped at 40, so they stay aligned by
     * index as long as they are filled only through this method.
     */
    public void addYawSample(float yaw, float delta) {
        yawHistory.addLast(yaw);
        while (yawHistory.size() > 40) yawHistory.removeFirst();
        yawDeltas.addLast(delta);
        while (yawDeltas.size() > 40) yawDeltas.removeFirst();
    }
    public void addPitchSample(float pitch, float delta) {
        pitchHistory.addLast(pitch);
        while (pitchHistory.size() > 40) pitchHistory.removeFirst();
        pitchDeltas.addLast(delta);
        while (pitchDeltas.size() > 40) pitchDeltas.removeFirst();
    }

    public long getLastAttackTime() { return lastAttackTime; }
    public void setLastAttackTime(long t) { this.lastAttackTime = t; }
    public Entity getLastAttackedEntity() { return lastAttackedEntity; }
    public void setLastAttackedEntity(Entity e) { this.lastAttackedEntity = e; }
    public float getLastAttackYaw() { return lastAttackYaw; }
    public void setLastAttackYaw(float v) { this.lastAttackYaw = v; }
    public float getLastAttackPitch() { return lastAttackPitch; }
    public void setLastAttackPitch(float v) { this.lastAttackPitch = v; }
    public ArrayDeque<Long> getClickTimes() { return clickTimes; }
    public double getLastAttackDistance() { return lastAttackDistance; }
    public void setLastAttackDistance(double d) { this.lastAttackDistance = d; }

    public boolean isBlocking() { return blocking; }
    public void setBlocking(boolean v) { this.blocking = v; }

    public int getAttacksThisTick() { return attacksThisTick; }
    public void setAttacksThisTick(int v) { this.attacksThisTick = v; }
    public long getLastAttackTickTime() { return lastAttackTickTime; }
    public void setLastAttackTickTime(long t) { this.lastAttackTickTime = t; }

    /**
     * Keeps the newest 100 click stamps.
     */
    public void addClickTime(long time) {
        clickTimes.addLast(time);
        while (clickTimes.size() > 100) clickTimes.removeFirst();
    }

    public Set<UUID> getAttackedThisTick() { return attackedThisTick; }
    public void clearAttackedThisTick() {
        attackedThisTick.clear();
        attacksThisTick = 0;
    }

    /**
     * -1 means no tick has been recorded yet for either field.
     */
    private int lastAttackTick = -1;
    private int lastMultiTick = -1;
    public int getLastAttackTick() { return lastAttackTick; }
    public void setLastAttackTick(int v) { this.lastAttackTick = v; }
    public int getLastMultiTick() { return lastMultiTick; }
    public void setLastMultiTick(int v) { this.lastMultiTick = v; }

    public long getLastTotemPopTime()          { return lastTotemPopTime; }
    /**
     * Each call also increments totemPopCount, so the setter doubles as the pop counter.
     */
    public void setLastTotemPopTime(long t)    { this.lastTotemPopTime = t; this.totemPopCount++; }
    public long getLastOffhandSwapTime()       { return lastOffhandSwapTime; }
    public void setLastOffhandSwapTime(long t) { this.lastOffhandSwapTime = t; }
    public int  getTotemPopCount()             { return totemPopCount; }
    public ArrayDeque<Long> getRetotemSamples(){ return retotemSamples; }
    public void addRetotemSample(long durationMs) {
        retotemSamples.addLast(durationMs);
        while (retotemSamples.size() > 20) retotemSamples.removeFirst();
    }

    // ==================== Crystal accessors ====================
    public ArrayDeque<Long> getCrystalPlaceTimes() { return crystalPlaceTimes; }
    public ArrayDeque<Long> getCrystalAttackTimes(){ return crystalAttackTimes; }
    public long getLastCrystalPlaceTime()         { return lastCrystalPlaceTime; }
    /**
     * Updates lastCrystalPlaceTime and the history together.
     */
    public void addCrystalPlace(long time) {
        this.lastCrystalPlaceTime = time;
        crystalPlaceTimes.addLast(time);
        while (crystalPlaceTimes.size() > 40) crystalPlaceTimes.removeFirst();
    }
    public long getLastCrystalAttackTime() { return lastCrystalAttackTime; }
    public void addCrystalAttack(long time) {
        this.lastCrystalAttackTime = time;
        crystalAttackTimes.addLast(time);
        while (crystalAttackTimes.size() > 40) crystalAttackTimes.removeFirst();
    }

    public ArrayDeque<Long> getAnchorInteractTimes() { return anchorInteractTimes; }
    public void addAnchorInteract(long time) {
        anchorInteractTimes.addLast(time);
        while (anchorInteractTimes.size() > 20) anchorInteractTimes.removeFirst();
    }

    // Bed interaction timestamps
    private final ArrayDeque<Long> bedInteractTimes = new ArrayDeque<>();
    public ArrayDeque<Long> getBedInteractTimes() { return bedInteractTimes; }
    /**
     * Keeps the newest 20 bed interaction stamps.
     */
    public void addBedInteract(long t) {
        bedInteractTimes.addLast(t);
        while (bedInteractTimes.size() > 20) bedInteractTimes.removeFirst();
    }

    public long getLastBlockPlaceTime() { return lastBlockPlaceTime; }
    public void setLastBlockPlaceTime(long t) { this.lastBlockPlaceTime = t; }
    public long getLastBlockBreakTime() { return lastBlockBreakTime; }
    public void setLastBlockBreakTime(long t) { this.lastBlockBreakTime = t; }
    public int getBlockPlacesThisSecond() { return blockPlacesThisSecond; }
    public void setBlockPlacesThisSecond(int v) { this.blockPlacesThisSecond = v; }
    public int getBlockBreaksThisSecond() { return blockBreaksThisSecond; }
    public void setBlockBreaksThisSecond(int v) { this.blockBreaksThisSecond = v; }
    public Location getLastPlacedBlockLocation() { return lastPlacedBlockLocation; }
    public void setLastPlacedBlockLocation(Location l) { this.lastPlacedBlockLocation = l; }

    public ArrayDeque<Long> getScaffoldPlaceTimes() { return scaffoldPlaceTimes; }
    /**
     * Keeps the newest 20 stamps; the separate placeTimes ring below keeps 16 and is synchronized.
     */
    public void addScaffoldPlace(long time) {
        scaffoldPlaceTimes.addLast(time);
        while (scaffoldPlaceTimes.size() > 20) scaffoldPlaceTimes.removeFirst();
    }

    // ==================== BlockPlace ring ====================
    private final ArrayDeque<Long> placeTimes = new ArrayDeque<>();
    /**
     * Synchronized with getPlaceTimes, which returns a copy, so readers never see the deque
     * mid-trim.
     */
    public synchronized void addPlaceSample(long time) {
        placeTimes.addLast(time);
        while (placeTimes.size() > 16) placeTimes.removeFirst();
    }
    public synchronized List<Long> getPlaceTimes() {
        return new ArrayList<>(placeTimes);
    }

    // ==================== BrokenBlock ring (Nuker) ====================
    public record BrokenState(Location loc, BlockData data, long time) {}
    private final ArrayDeque<BrokenState> brokenStates = new ArrayDeque<>();
    /**
     * Skips null or worldless locations and null data; the location and block data are cloned and
     * the time is taken here, and only the newest 16 states are kept.
     */
    public synchronized void addBrokenState(Location loc, BlockData data) {
        if (loc == null || loc.getWorld() == null || data == null) return;
        brokenStates.addLast(new BrokenState(loc.clone(), data.clone(), System.currentTimeMillis()));
        while (brokenStates.size() > 16) brokenStates.removeFirst();
    }
    public synchronized List<BrokenState> getBrokenStates() {
        return new ArrayList<>(brokenStates);
    }

    // ==================== BreakDetail ring (FastBreak) ====================
    public record BreakDetail(long time, float hardness) {}
    private final ArrayDeque<BreakDetail> breakDetails = new ArrayDeque<>();
    /**
     * Time is taken here; only the newest 8 details are kept.
     */
    public synchronized void addBreakDetail(float hardness) {
        breakDetails.addLast(new BreakDetail(System.currentTimeMillis(), hardness));
        while (breakDetails.size() > 8) breakDetails.removeFirst();
    }
    public synchronized List<BreakDetail> getBreakDetails() {
        return new ArrayList<>(breakDetails);
    }

    // ==================== BowShot ring ====================
    private final ArrayDeque<Long> bowShots = new ArrayDeque<>();
    public synchronized void addBowShot(long time) {
        bowShots.addLast(time);
        while (bowShots.size() > 20) bowShots.removeFirst();
    }
    /**
     * Prunes from the head, assuming stamps were added in ascending order, and the removal is
     * permanent. Example: shots at 1,000, 3,000 and 4,500 with now 5,000 and a 2,500 window: 1,000
     * is dropped (age 4,000), 3,000 stops the loop (age 2,000), and a copy of the remaining two is
     * returned.
     */
    public synchronized List<Long> getBowShotsInWindow(long windowMs) {
        long now = System.currentTimeMillis();
        while (!bowShots.isEmpty() && now - bowShots.peekFirst() > windowMs) {
            bowShots.removeFirst();
        }
        return new ArrayList<>(bowShots);
    }

    // ==================== ModProbe state ====================
    private final Set<String> probedMods = new LinkedHashSet<>();
    /**
     * Keeps insertion order; the size check comes before the add, so at most 13 names are held.
     */
    public synchronized void addProbedMod(String mod) {
        if (mod == null || mod.isEmpty()) return;
        if (probedMods.size() > 12) return;
        probedMods.add(mod);
    }
    public synchronized List<String> getProbedMods() {
        return new ArrayList<>(probedMods);
    }

    // ==================== XRay ore-mine tracker ====================
    // Timestamps of recent block breaks, plus a separate ring for valuable ones.
    private final ArrayDeque<Long> mineTimes = new ArrayDeque<>();
    private final ArrayDeque<Long> valuableMineTimes = new ArrayDeque<>();

    /**
     * Every break goes into mineTimes (newest 2000) and valuable ones also into valuableMineTimes
     * (newest 200), both with the same timestamp.
     */
    public synchronized void addMineSample(boolean valuable) {
        long now = System.currentTimeMillis();
        mineTimes.addLast(now);
        while (mineTimes.size() > 2000) mineTimes.removeFirst();
        if (valuable) {
            valuableMineTimes.addLast(now);
            while (valuableMineTimes.size() > 200) valuableMineTimes.removeFirst();
        }
    }

    /**
     * Drops stamps older than windowMs permanently, then returns the count left. Example: stamps
     * at 0 and 9,000 with now 10,000 and a 5,000 window leave one stamp, so 1 is returned and a
     * later query with a longer window cannot see the dropped one.
     */
    public synchronized int countMinesInWindow(long windowMs) {
        long now = System.currentTimeMillis();
        while (!mineTimes.isEmpty() && now - mineTimes.peekFirst() > windowMs) mineTimes.removeFirst();
        return mineTimes.size();
    }

    /**
     * Same permanent pruning as countMinesInWindow, but returns a copy of the remaining valuable
     * stamps.
     */
    public synchronized List<Long> valuableMinesInWindow(long windowMs) {
        long now = System.currentTimeMillis();
        while (!valuableMineTimes.isEmpty() && now - valuableMineTimes.peekFirst() > windowMs) {
            valuableMineTimes.removeFirst();
        }
        return new ArrayList<>(valuableMineTimes);
    }

    public Map<String, Integer> getViolations() { return violations; }
    public Map<String, Long> getLastViolationTime() { return lastViolationTime; }

    // ==================== Flag History ====================
    public record FlagRecord(String check, String display, String category,
                             String info, int vl, int ping, long time, boolean mitigated) {}
    /**
     * Guarded by the object lock through recordFlag, getRecentFlags and clearFlagHistory; holds at
     * most 200 records.
     */
    private final ArrayDeque<FlagRecord> flagHistory = new ArrayDeque<>();

    public synchronized void recordFlag(String check, String display, String category,
                                        String info, int vl, boolean mitigated) {
        // Null info is stored as an empty string, and the record captures the current averaged
        // ping and the time at the moment of flagging.
        flagHistory.addLast(new FlagRecord(check, display, category,
                info == null ? "" : info, vl, this.ping,
                System.currentTimeMillis(), mitigated));
        while (flagHistory.size() > 200) flagHistory.removeFirst();
    }

    /**
     * First deletes records older than 15 minutes for good, then filters the rest by windowMs; a
     * window longer than 15 minutes therefore returns the same records as a 15-minute window.
     */
    public synchronized List<FlagRecord> getRecentFlags(long windowMs) {
        long now = System.currentTimeMillis();
        flagHistory.removeIf(r -> now - r.time() > 15 * 60_000L); // keep last 15min hard cap
        List<FlagRecord> out = new ArrayList<>(flagHistory.size());
        for (FlagRecord r : flagHistory) {
            if (now - r.time() <= windowMs) out.add(r);
        }
        return out;
    }

    public synchronized void clearFlagHistory() { flagHistory.clear(); }

    public long getLastPositionPacketTime() { return lastPositionPacketTime; }
    public void setLastPositionPacketTime(long t) { this.lastPositionPacketTime = t; }
    public int getPositionPacketCount() { return positionPacketCount; }
    public void setPositionPacketCount(int v) { this.positionPacketCount = v; }
    public double getMovementPacketsPerSecond() { return movementPacketsPerSecond; }
    public void setMovementPacketsPerSecond(double v) { this.movementPacketsPerSecond = v; }

    public int getTeleportTicks() { return teleportTicks; }
    public void setTeleportTicks(int v) { this.teleportTicks = v; }
    public int getRespawnTicks() { return respawnTicks; }
    public void setRespawnTicks(int v) { this.respawnTicks = v; }
    public int getJoinTicks() { return joinTicks; }
    public void setJoinTicks(int v) { this.joinTicks = v; }
    public boolean isExempt() { return exempt; }
    public void setExempt(boolean v) { this.exempt = v; }
    public boolean isInVehicle() { return inVehicle; }
    public void setInVehicle(boolean v) { this.inVehicle = v; }
    public int getGamemodeSwitchTicks() { return gamemodeSwitchTicks; }
    public void setGamemodeSwitchTicks(int v) { this.gamemodeSwitchTicks = v; }

    public boolean isUsingItem() { return usingItem; }
    public void setUsingItem(boolean v) { this.usingItem = v; }
    public long getItemUseStartTime() { return itemUseStartTime; }
    public void setItemUseStartTime(long t) { this.itemUseStartTime = t; }

    public boolean isInventoryOpen() { return inventoryOpen; }
    /**
     * Opening snapshots a clone of the current location and the time; closing only clears the flag
     * and leaves the last snapshot in place.
     */
    public void setInventoryOpen(boolean v) {
        this.inventoryOpen = v;
        if (v) {
            // A null current location is stored as null rather than cloned.
            this.inventoryOpenLocation = location != null ? location.clone() : null;
            this.inventoryOpenTime = System.currentTimeMillis();
        }
    }
    public Location getInventoryOpenLocation() { return inventoryOpenLocation; }
    public long getInventoryOpenTime() { return inventoryOpenTime; }

    public boolean isFlaggedForInvMove() { return flaggedForInvMove; }
    public void setFlaggedForInvMove(boolean v) { this.flaggedForInvMove = v; }

    public long getJoinTime() { return joinTime; }

    /** Human-friendly playtime since join (e.g. "3m 42s"). */
    public String getPlaytime() {
        // Examples: 45 s gives "45s", 125 s gives "2m 5s", and 3,725 s gives "1h 2m" (3,725 /
        // 3,600 = 1, and 125 / 60 = 2), because seconds are dropped once an hour has passed.
        long seconds = (System.currentTimeMillis() - joinTime) / 1000L;
        if (seconds < 60) return seconds + "s";
        if (seconds < 3600) return (seconds / 60) + "m " + (seconds % 60) + "s";
        return (seconds / 3600) + "h " + ((seconds % 3600) / 60) + "m";
    }

    public long getDiggingStartTime() { return diggingStartTime; }
    public void setDiggingStartTime(long t) { this.diggingStartTime = t; }
    public Location getDiggingBlock() { return diggingBlock; }
    public void setDiggingBlock(Location l) { this.diggingBlock = l; }

    public boolean isFlaggedThisTick() { return flaggedThisTick; }
    public void setFlaggedThisTick(boolean v) { this.flaggedThisTick = v; }
    public String getLastFlaggedCheck() { return lastFlaggedCheck; }
    public void setLastFlaggedCheck(String v) { this.lastFlaggedCheck = v; }
    public long getLastMovementTime() { return lastMovementTime; }
    public void setLastMovementTime(long t) { this.lastMovementTime = t; }

    // Frozen ticks
    public int getFrozenTicks() { return frozenTicks; }
    public void setFrozenTicks(int v) { this.frozenTicks = v; }

    // Elytra state
    public long getLastElytraBoostTime() { return lastElytraBoostTime; }
    public void setLastElytraBoostTime(long t) { this.lastElytraBoostTime = t; }

    // Fall state
    public double getHighestY() { return highestY; }
    public void setHighestY(double v) { this.highestY = v; }
    public boolean isExpectingFallDamage() { return expectingFallDamage; }
    public void setExpectingFallDamage(boolean v) { this.expectingFallDamage = v; }
    public int getConsecutiveGroundTicks() { return consecutiveGroundTicks; }
    public void setConsecutiveGroundTicks(int v) { this.consecutiveGroundTicks = v; }
    public double getLastGroundY() { return lastGroundY; }
    public void setLastGroundY(double v) { this.lastGroundY = v; }
    public boolean wasInBlock() { return wasInBlock; }
    public void setWasInBlock(boolean v) { this.wasInBlock = v; }

    /**
     * Called every tick to decrement grace periods.
     */
    public void tickGracePeriods() {
        // Each counter stops at 0 instead of going negative; velocityTicks is decremented here
        // too, even though hasGracePeriod does not check it.
        if (joinTicks > 0) joinTicks--;
        if (teleportTicks > 0) teleportTicks--;
        if (respawnTicks > 0) respawnTicks--;
        if (velocityTicks > 0) velocityTicks--;
        if (gamemodeSwitchTicks > 0) gamemodeSwitchTicks--;
    }
}
