// Stands in for PacketEvents' User: the connection behind a packet.
package com.obraria.libs.pe2.protocol.player;

import java.util.UUID;

public class User {
    private final UUID uuid;

    public User(UUID uuid) { this.uuid = uuid; }

    public UUID getUUID() { return uuid; }
}
