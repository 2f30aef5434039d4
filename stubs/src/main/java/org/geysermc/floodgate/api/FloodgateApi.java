// Stands in for the Floodgate API: a Bedrock player is one that joined with `join <name> bedrock`.
package org.geysermc.floodgate.api;

import java.util.UUID;
import standin.StandinWorld;

public interface FloodgateApi {
    static FloodgateApi getInstance() {
        return uuid -> StandinWorld.get().players().stream().anyMatch(p -> p.bedrock && p.getUniqueId().equals(uuid));
    }

    boolean isFloodgatePlayer(UUID uuid);
}
