// Stands in for PacketEvents' WrapperConfigClientPluginMessage (a plugin message in the configuration phase).
package com.obraria.libs.pe2.wrapper.configuration.client;

import com.obraria.libs.pe2.event.PacketReceiveEvent;
import com.obraria.libs.pe2.protocol.packettype.PacketType;
import com.obraria.libs.pe2.wrapper.PacketWrapper;

/**
 * Read from an event, it copies the sent wrapper's channel and cloned data, decoding no bytes.
 */
public class WrapperConfigClientPluginMessage extends PacketWrapper<WrapperConfigClientPluginMessage> {
    private String channelName;
    private byte[] data;

    public WrapperConfigClientPluginMessage(PacketReceiveEvent event) { super(event); }

    public WrapperConfigClientPluginMessage(String channelName, byte[] data) {
        super(PacketType.Configuration.Client.PLUGIN_MESSAGE);
        this.channelName = channelName;
        this.data = data;
    }

    public String getChannelName() { return channelName; }

    public byte[] getData() { return data; }

    @Override
    public void copy(WrapperConfigClientPluginMessage wrapper) {
        channelName = wrapper.channelName;
        data = wrapper.data.clone();
    }
}
