// Stand-in for Bukkit's Tag: the block tags the plugin reads, as membership tests over Material.
package org.bukkit;

public interface Tag<T> {
    boolean isTagged(T item);

    Tag<Material> MINEABLE_PICKAXE = m -> m.has('p');
    Tag<Material> MINEABLE_AXE = m -> m.has('x');
    Tag<Material> MINEABLE_SHOVEL = m -> m.has('v');
    Tag<Material> MINEABLE_HOE = m -> m.has('h');
    Tag<Material> CLIMBABLE = m -> m.has('c');
}
