/*
 * Runs two ping spoofing signals on each call. Both run only once the player has sent and received
 * transactions, has a positive ping and has been online 30 seconds, and only while the server is
 * not low on TPS. The first signal compares this call's transaction ping with the last sampled
 * one. The second compares it with the ping Bukkit reports. Each signal keeps its own counter.
 */
package com.obraria.check.misc;

import com.obraria.ParagonPlugin;
import com.obraria.check.Check;
import com.obraria.check.CheckCategory;
import com.obraria.player.ParagonPlayer;

// Two independent ping spoof signals:
//   Signal 1: repeated large jumps between consecutive transaction ping samples
//   within a time window.
//   Signal 2: a lasting large difference between the transaction RTT and
//   Player.getPing() while one of the two is low (< 150ms).
public class PingSpoofCheck extends Check {

    private static final int  SPIKE_DELTA_MS             = 250;
    private static final int  SPIKES_TO_FLAG             = 4;
    private static final long SPIKE_WINDOW_MS            = 20_000L;
    // Signal 2: max allowed difference between our transaction RTT and the reported ping
    private static final int  DIVERGENCE_MS              = 700;
    private static final int  DIVERGENCE_STREAK_TO_FLAG  = 100;

    public PingSpoofCheck(ParagonPlugin plugin) { super(plugin); }

    @Override public String getName()        { return "pingspoof"; }
    @Override public String getDisplayName() { return "PingSpoof"; }
    @Override public CheckCategory getCategory() { return CheckCategory.MISC; }

    public void handle(ParagonPlayer pp) {
        long now = System.currentTimeMillis();
        if (pp.getLastTransactionSent() <= 0) return;
        if (pp.getPing() <= 0) return;
        if (pp.getLastTransactionReceived() <= 0) return;
        if (now - pp.getJoinTime() < 30_000L) return;

        if (plugin.isLowTps()) return;

        // ── Signal 1: spike detection ───────────────────────────────────────
        int currentPing = pp.getPing();
        int lastPing    = pp.getLastSampledPing();
        // Stored before the comparison, so each call measures the jump from the previous call's
        // sample. For example, 80ms then 400ms is a 320ms jump and counts as a spike.
        pp.setLastSampledPing(currentPing);

        if (lastPing > 0) {
            int jump = Math.abs(currentPing - lastPing);
            if (jump > SPIKE_DELTA_MS) {
                if (now - pp.getPingSpikeWindowStart() > SPIKE_WINDOW_MS) {
                    pp.setPingSpikeWindowStart(now);
                    pp.setBuffer("pingspoof_spikes", 0);
                }
                // Starts the window on the first spike of a fresh count. The spike counter is not
                // reset after flagging, so every further spike within the 20 second window flags
                // again.
                if (pp.getBuffer("pingspoof_spikes") == 0) pp.setPingSpikeWindowStart(now);
                pp.addBuffer("pingspoof_spikes", 1);
                if (pp.getBuffer("pingspoof_spikes") >= SPIKES_TO_FLAG) {
                    flag(pp, 1, String.format(
                        "A pingSpike %dms->%dms jump=%dms spikes=%d/%ds",
                        lastPing, currentPing, jump,
                        pp.getBuffer("pingspoof_spikes"), (int)(SPIKE_WINDOW_MS / 1000)));
                }
            }
        }

        // ── Signal 2: transaction RTT vs keepalive ping divergence ──────────
        int keepalivePing;
        try { keepalivePing = pp.getPlayer().getPing(); } catch (Exception e) { return; }

        int diff = Math.abs(currentPing - keepalivePing);
        // For example, a 900ms transaction ping against a 100ms reported ping differs by 800ms,
        // and the lower value is 100, so the sample counts. Any sample that fails the test resets
        // the counter, so 100 divergent samples must come in a row.
        if (diff > DIVERGENCE_MS && Math.min(currentPing, keepalivePing) < 150) {
            pp.setPingDivergenceBuffer(pp.getPingDivergenceBuffer() + 1);
            if (pp.getPingDivergenceBuffer() >= DIVERGENCE_STREAK_TO_FLAG) {
                flag(pp, 2, String.format(
                    "B txRtt=%dms keepalive=%dms diff=%dms", currentPing, keepalivePing, diff));
                pp.setPingDivergenceBuffer(0);
            }
        } else {
            pp.setPingDivergenceBuffer(0);
        }
    }
}
