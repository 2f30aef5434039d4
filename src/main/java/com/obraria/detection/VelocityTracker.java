package com.obraria.detection;

import java.util.ArrayDeque;

import org.bukkit.util.Vector;

/**
 * Tracks server-sent velocity packets so checks can tell whether recent
 * movement may be caused by knockback.
 */
public class VelocityTracker {

    private final ArrayDeque<VelocityEntry> entries = new ArrayDeque<>();

    public void addVelocity(Vector velocity, int ticks) {
        // Entries are kept in arrival order with the newest last. Once 11 are present, the oldest
        // is dropped.
        entries.addLast(new VelocityEntry(velocity, System.currentTimeMillis(), ticks));
        // Keep at most 10 entries
        while (entries.size() > 10)
            entries.removeFirst();
    }

    /**
     * Returns true if a velocity packet arrived recently enough to still affect
     * movement (within the last `withinMs` milliseconds).
     */
    public boolean hasRecentVelocity(long withinMs) {
        if (entries.isEmpty())
            return false;
        // Only the newest entry is checked. Older packets in the deque do not extend the window.
        return (System.currentTimeMillis() - entries.peekLast().timestamp) < withinMs;
    }

    public Vector getLastVelocity() {
        // Returns null when nothing has been recorded. Callers must handle that case.
        return entries.isEmpty() ? null : entries.peekLast().velocity;
    }

    /**
     * Returns expected horizontal speed from the last server-sent velocity.
     */
    public double getExpectedHorizontalVelocity() {
        Vector v = getLastVelocity();
        if (v == null)
            return 0;
        // The Y component is ignored. Example: (0.3, 0.4, 0.4) gives 0.5.
        return Math.sqrt(v.getX() * v.getX() + v.getZ() * v.getZ());
    }

    public void clear() {
        entries.clear();
    }

    public static class VelocityEntry {
        public final Vector velocity;
        public final long timestamp;
        public final int ticksRemaining;

        public VelocityEntry(Vector velocity, long timestamp, int ticksRemaining) {
            this.velocity = velocity;
            this.timestamp = timestamp;
            this.ticksRemaining = ticksRemaining;
        }
    }
}
