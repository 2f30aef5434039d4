/*
 * Keeps one View per viewer UUID in a concurrent map; open stores it and render draws the current
 * page into a fresh inventory whose holder is that View, storing the inventory in it before
 * opening. Any click in that inventory is cancelled; the previous and next items change the page
 * and re-render on the viewer's scheduler, and the close item closes it. A close event for the
 * inventory the View currently holds, or the viewer quitting, drops the View, so a page replaced
 * by a re-render does not end the session.
 */
package com.obraria.sus;

import com.obraria.ParagonPlugin;
import com.obraria.client.ClientDetector;
import com.obraria.client.ModInference;
import com.obraria.config.ParagonConfig;
import com.obraria.player.ParagonPlayer;
import com.obraria.util.ColorUtil;
import com.obraria.util.SchedulerCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.UnaryOperator;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Punishment preview GUI (/sus): a 6-row chest listing one player's recent flags, newest first,
 * 45 a page, with a bottom row of previous, summary, close, client and next items.
 */
public class SusGui implements Listener {

    /**
     * 54 slots is six rows of nine; slots 0 to 44 (rows one to five) hold flags and the bottom row
     * holds the controls.
     */
    private static final int SIZE = 54, PER_PAGE = 45;
    /**
     * All five sit in the bottom row, from 45 at its left end to 53 at its right.
     */
    private static final int PREV = 45, SUMMARY = 47, CLOSE = 49, CLIENT = 51, NEXT = 53;

    /** What one viewer has open; it is also the holder of that inventory. */
    private static final class View implements InventoryHolder {
        final Player target;
        /**
         * page is zero-based and is clamped into 0..pages-1 on every render.
         */
        int page, pages;
        /**
         * The inventory last rendered for this view; clicks and closes are matched against it so
         * that other inventories are ignored.
         */
        Inventory inv;
        View(Player target) { this.target = target; }
        @Override public Inventory getInventory() { return inv; }
    }

    private final ParagonPlugin plugin;
    /**
     * Opening again for the same viewer replaces the entry, and queued page turns compare against
     * it to skip a stale View.
     */
    private final Map<UUID, View> views = new ConcurrentHashMap<>();

    public SusGui(ParagonPlugin plugin) { this.plugin = plugin; }

    /** Opens the first page of the target's flags for the viewer. */
    public void open(Player viewer, Player target) {
        View v = new View(target);
        views.put(viewer.getUniqueId(), v);
        render(viewer, v);
    }

    /** Builds the current page into a new inventory (the title shows the page) and opens it. */
    private void render(Player viewer, View v) {
        ParagonPlayer pp = plugin.getPlayerDataManager().getParagonPlayer(v.target);
        // Without data for the target there is nothing to show, so the view is dropped and the
        // viewer's inventory closed.
        if (pp == null) { views.remove(viewer.getUniqueId()); viewer.closeInventory(); return; }
        ParagonConfig cfg = plugin.getParagonConfig();
        String name = v.target.getName();
        long minutes = cfg.getSusHistoryMinutes();
        List<ParagonPlayer.FlagRecord> flags = new ArrayList<>(pp.getRecentFlags(minutes * 60_000L));
        Collections.reverse(flags); // recorded oldest first
        // Ceiling division: 46 flags gives (46 + 44) / 45 = 2 pages; 0 flags gives 0, raised to 1
        // so the empty page still renders.
        v.pages = Math.max(1, (flags.size() + PER_PAGE - 1) / PER_PAGE);
        // Flags can age out between renders; if the viewer was on page index 2 and only 2 pages
        // remain, this moves them to index 1.
        v.page = Math.max(0, Math.min(v.page, v.pages - 1));

        String title = cfg.getSusTitle().replace("{prefix}", plugin.getMessageConfig().getPrefix())
                .replace("%player%", name).replace("%page%", String.valueOf(v.page + 1))
                .replace("%pages%", String.valueOf(v.pages));
        Inventory inv = Bukkit.createInventory(v, SIZE, ColorUtil.parse(title));
        ItemStack filler = item(material(cfg.getSusFillerMaterial(), Material.GRAY_STAINED_GLASS_PANE), " ", List.of());
        // Every slot starts as filler so the unused ones read as blank panes.
        for (int i = 0; i < SIZE; i++) inv.setItem(i, filler);

        long now = System.currentTimeMillis();
        // Page index 1 of 50 flags shows flags 45 to 49 in slots 0 to 4 and leaves the rest as
        // filler.
        for (int i = 0; i < PER_PAGE && v.page * PER_PAGE + i < flags.size(); i++) {
            ParagonPlayer.FlagRecord r = flags.get(v.page * PER_PAGE + i);
            inv.setItem(i, item(material(cfg.getSusCategoryMaterial(r.category()), Material.PAPER),
                    cfg.getSusFlagName().replace("%display%", r.display()).replace("%check%", r.check()),
                    lines(cfg.getSusFlagLore(), s -> s.replace("%category%", r.category()).replace("%info%", r.info())
                            .replace("%vl%", String.valueOf(r.vl())).replace("%mitigated%", r.mitigated() ? "mitigated" : "flagged")
                            .replace("%ping%", String.valueOf(r.ping())).replace("%ago%", ago(now - r.time())))));
        }
        if (flags.isEmpty()) {
            // Slot 22 is the middle of the flag area (third row, fifth column).
            inv.setItem(22, item(Material.PAPER, cfg.getSusEmptyName(),
                    List.of(cfg.getSusEmptyLore().replace("%minutes%", String.valueOf(minutes)))));
        }

        // Sums the player's violation counts across all checks, not only those of flags inside the
        // window.
        int totalVl = pp.getViolations().values().stream().mapToInt(i -> i).sum();
        inv.setItem(SUMMARY, item(Material.PLAYER_HEAD, cfg.getSusSummaryName().replace("%player%", name),
                lines(cfg.getSusSummaryLore(), s -> s.replace("%ping%", String.valueOf(pp.getPing()))
                        .replace("%violations%", String.valueOf(totalVl)).replace("%flags%", String.valueOf(flags.size()))
                        .replace("%playtime%", pp.getPlaytime()))));

        // What /paragon client reports: client, raw brand, suspected modules with their counts.
        List<String> client = new ArrayList<>();
        client.add(" &8│ &7Client &8» &f" + ClientDetector.pretty(pp.getClientBrand()));
        client.add(" &8│ &7Brand &8» &f" + (pp.getRawBrand().isEmpty() ? "not received" : pp.getRawBrand()));
        // Uses the same time window as the flag list.
        List<Map.Entry<String, Integer>> modules = ModInference.summarize(pp, minutes * 60_000L);
        if (modules.isEmpty()) client.add(plugin.getMessageConfig().getRaw("client-clean").replace("%player%", name));
        for (Map.Entry<String, Integer> e : modules) {
            client.add(plugin.getMessageConfig().getRaw("client-entry")
                    .replace("%module%", e.getKey()).replace("%count%", String.valueOf(e.getValue())));
        }
        inv.setItem(CLIENT, item(material(cfg.getSusClientMaterial(), Material.BOOK), cfg.getSusClientName(), client));

        // An arrow is drawn only when a page exists in that direction; otherwise filler stays in
        // the slot.
        if (v.page > 0) inv.setItem(PREV, item(material(cfg.getSusPrevMaterial(), Material.ARROW), cfg.getSusPrevName(), List.of()));
        if (v.page < v.pages - 1) inv.setItem(NEXT, item(material(cfg.getSusNextMaterial(), Material.ARROW), cfg.getSusNextName(), List.of()));
        inv.setItem(CLOSE, item(material(cfg.getSusCloseMaterial(), Material.BARRIER), cfg.getSusCloseName(), List.of()));

        // Set before opening: the close event of the page being replaced must not drop the view.
        v.inv = inv;
        viewer.openInventory(inv);
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        View v = views.get(event.getWhoClicked().getUniqueId());
        // A viewer without a view, or clicking while a different inventory is open, is left alone.
        if (v == null || event.getInventory() != v.inv) return;
        // Cancels every click while the GUI is open, controls and the player's own inventory
        // alike, so no item can be moved.
        event.setCancelled(true);
        if (!(event.getWhoClicked() instanceof Player viewer)) return;
        // Raw slots 0 to 53 are this chest; the player's inventory lies above them and never
        // matches a control.
        int slot = event.getRawSlot();
        // Inventories are not opened or closed inside a click event; that runs on the next tick.
        if (slot == CLOSE) SchedulerCompat.runAtEntity(plugin, viewer, viewer::closeInventory);
        else if ((slot == PREV && v.page > 0) || (slot == NEXT && v.page < v.pages - 1)) {
            v.page += slot == NEXT ? 1 : -1;
            // If the viewer closed the GUI or opened another view before this runs, the map no
            // longer holds this View and nothing is drawn.
            SchedulerCompat.runAtEntity(plugin, viewer, () -> { if (views.get(viewer.getUniqueId()) == v) render(viewer, v); });
        }
    }

    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        View v = views.get(event.getPlayer().getUniqueId());
        // A re-render sets v.inv to the new page first, so closing the old page does not match and
        // the view survives.
        if (v != null && event.getInventory() == v.inv) views.remove(event.getPlayer().getUniqueId());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        views.remove(event.getPlayer().getUniqueId());
    }

    /** "42s ago", "3m 5s ago", "1h 2m ago". */
    private static String ago(long ms) {
        // A flag time ahead of now clamps to "0s ago"; 3,725,000 ms is 3725 s, giving "1h 2m ago".
        long s = Math.max(0, ms / 1000L);
        if (s < 60) return s + "s ago";
        if (s < 3600) return (s / 60) + "m " + (s % 60) + "s ago";
        return (s / 3600) + "h " + (s % 3600 / 60) + "m ago";
    }

    private static Material material(String name, Material fallback) {
        // Names are trimmed and upper-cased, so " paper" works; a null or unknown name falls back.
        try { return Material.valueOf(name.trim().toUpperCase()); } catch (Exception e) { return fallback; }
    }

    private static List<String> lines(List<String> template, UnaryOperator<String> fill) {
        List<String> out = new ArrayList<>(template.size());
        for (String s : template) out.add(fill.apply(s));
        return out;
    }

    private static ItemStack item(Material material, String name, List<String> lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        // An item without meta cannot carry a name or lore, so it is returned plain.
        if (meta == null) return item;
        meta.displayName(text(name));
        List<Component> lines = new ArrayList<>(lore.size());
        for (String s : lore) lines.add(text(s));
        meta.lore(lines);
        item.setItemMeta(meta);
        return item;
    }

    /** Item text is not italic unless the template says so. */
    private static Component text(String s) {
        // Explicit italic in the template is kept; only an unset italic is turned off.
        return ColorUtil.parse(s).decorationIfAbsent(TextDecoration.ITALIC, TextDecoration.State.FALSE);
    }
}
