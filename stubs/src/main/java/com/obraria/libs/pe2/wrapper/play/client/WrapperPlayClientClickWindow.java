// Stands in for PacketEvents' WrapperPlayClientClickWindow.
package com.obraria.libs.pe2.wrapper.play.client;

import com.obraria.libs.pe2.event.PacketReceiveEvent;
import com.obraria.libs.pe2.protocol.packettype.PacketType;
import com.obraria.libs.pe2.wrapper.PacketWrapper;

public class WrapperPlayClientClickWindow extends PacketWrapper<WrapperPlayClientClickWindow> {
    /**
     * Only two click types here; PacketEvents' enum also has QUICK_MOVE, CLONE, THROW, QUICK_CRAFT
     * and PICKUP_ALL.
     */
    public enum WindowClickType { PICKUP, SWAP }

    private int windowId, slot, button;
    private WindowClickType windowClickType;

    public WrapperPlayClientClickWindow(PacketReceiveEvent event) { super(event); }

    public WrapperPlayClientClickWindow(int windowId, int slot, int button, WindowClickType windowClickType) {
        super(PacketType.Play.Client.CLICK_WINDOW);
        this.windowId = windowId;
        this.slot = slot;
        this.button = button;
        this.windowClickType = windowClickType;
    }

    public int getWindowId() { return windowId; }

    public int getSlot() { return slot; }

    public int getButton() { return button; }

    public WindowClickType getWindowClickType() { return windowClickType; }

    @Override
    public void copy(WrapperPlayClientClickWindow wrapper) {
        windowId = wrapper.windowId;
        slot = wrapper.slot;
        button = wrapper.button;
        windowClickType = wrapper.windowClickType;
    }
}
