// Stands in for PacketEvents' WrapperPlayClientPluginMessage.
package com.obraria.libs.pe2.wrapper.play.client;

import com.obraria.libs.pe2.event.PacketReceiveEvent;
import com.obraria.libs.pe2.protocol.packettype.PacketType;
import com.obraria.libs.pe2.wrapper.PacketWrapper;

/**
 * Read from an event, it copies the sent wrapper's channel and cloned data, decoding no bytes.
 */
public class WrapperPlayClientPluginMessage extends PacketWrapper<WrapperPlayClientPluginMessage> {
    private String channelName;
    private byte[] data;

    public WrapperPlayClientPluginMessage(PacketReceiveEvent event) { super(event); }

    public WrapperPlayClientPluginMessage(String channelName, byte[] data) {
        super(PacketType.Play.Client.PLUGIN_MESSAGE);
        this.channelName = channelName;
        this.data = data;
    }

    public String getChannelName() { return channelName; }

    public byte[] getData() { return data; }

    @Override
    public void copy(WrapperPlayClientPluginMessage wrapper) {
        channelName = wrapper.channelName;
        data = wrapper.data.clone();
    }
}
