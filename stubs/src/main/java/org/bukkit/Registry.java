// Stand-in for Bukkit's Registry: lookup by key. SOUNDS holds the vanilla sound event config.yml names; ENCHANTMENT
// and EFFECT find the constants of Enchantment and PotionEffectType by key.
package org.bukkit;

import java.util.Locale;
import java.util.Set;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.potion.PotionEffectType;

public interface Registry<T> {
    T get(NamespacedKey key);

    Registry<Sound> SOUNDS = key -> key.getNamespace().equals("minecraft") && Set.of("block.note_block.pling").contains(key.getKey())
            ? () -> key : null;
    Registry<Enchantment> ENCHANTMENT = constants(Enchantment.class);
    Registry<PotionEffectType> EFFECT = constants(PotionEffectType.class);

    private static <T> Registry<T> constants(Class<T> type) {
        return key -> {
            try { return type.cast(type.getField(key.getKey().toUpperCase(Locale.ROOT)).get(null)); }
            catch (ReflectiveOperationException e) { return null; }
        };
    }
}
