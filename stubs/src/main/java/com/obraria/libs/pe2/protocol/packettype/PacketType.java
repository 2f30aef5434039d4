// Stands in for PacketEvents' PacketType: the packet types the plugin and the stand-in server use.
package com.obraria.libs.pe2.protocol.packettype;

public final class PacketType {
    private PacketType() { }

    public static final class Play {
        private Play() { }

        /**
         * Only a subset of the client play types; PacketEvents' enum has many more.
         */
        public enum Client implements PacketTypeCommon {
            PLAYER_POSITION, PLAYER_POSITION_AND_ROTATION, PLAYER_ROTATION, PLAYER_FLYING, VEHICLE_MOVE,
            PLAYER_DIGGING, CLICK_WINDOW, HELD_ITEM_CHANGE, USE_ITEM, ANIMATION, PONG, PLUGIN_MESSAGE, UPDATE_SIGN
        }

        public enum Server implements PacketTypeCommon { ENTITY_VELOCITY, EXPLOSION, PING, OPEN_SIGN_EDITOR }
    }

    public static final class Configuration {
        private Configuration() { }

        public enum Client implements PacketTypeCommon { PLUGIN_MESSAGE }
    }

    public static final class Status {
        private Status() { }

        public enum Client implements PacketTypeCommon { REQUEST }
    }
}
