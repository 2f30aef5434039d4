// Stands in for PacketEvents' WrapperPlayClientClickWindow.
package com.obraria.libs.pe2.wrapper.play.client;

import com.obraria.libs.pe2.event.PacketReceiveEvent;
import com.obraria.libs.pe2.protocol.packettype.PacketType;
import com.obraria.libs.pe2.wrapper.PacketWrapper;

public class WrapperPlayClientClickWindow extends PacketWrapper<WrapperPlayClientClickWindow> {
    public enum WindowClickType { PICKUP, SWAP }

    private int slot, button;
    private WindowClickType windowClickType;

    public WrapperPlayClientClickWindow(PacketReceiveEvent event) { super(event); }

    public WrapperPlayClientClickWindow(int slot, int button, WindowClickType windowClickType) {
        super(PacketType.Play.Client.CLICK_WINDOW);
        this.slot = slot;
        this.button = button;
        this.windowClickType = windowClickType;
    }

    public int getSlot() { return slot; }

    public int getButton() { return button; }

    public WindowClickType getWindowClickType() { return windowClickType; }

    @Override
    public void copy(WrapperPlayClientClickWindow wrapper) {
        slot = wrapper.slot;
        button = wrapper.button;
        windowClickType = wrapper.windowClickType;
    }
}
