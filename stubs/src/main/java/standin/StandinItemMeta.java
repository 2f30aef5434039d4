// Stand-in for the server's item meta (Bukkit's ItemMeta implementation).
package standin;

import java.util.List;
import net.kyori.adventure.text.Component;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Stores just a display name and a lore list, copied when set.
 */
public class StandinItemMeta implements ItemMeta {
    private Component name;
    private List<Component> lore;

    @Override public Component displayName() { return name; }
    @Override public void displayName(Component name) { this.name = name; }
    @Override public List<Component> lore() { return lore; }
    @Override public void lore(List<? extends Component> lore) { this.lore = lore == null ? null : List.copyOf(lore); }
    @Override public StandinItemMeta clone() {
        StandinItemMeta c = new StandinItemMeta();
        c.name = name; c.lore = lore;
        return c;
    }
}
