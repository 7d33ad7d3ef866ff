// Stand-in for Architectury API's ClientGuiEvent: each HUD frame.
package dev.architectury.event.events.client;

import dev.architectury.event.Event;

import net.minecraft.class_332;

public interface ClientGuiEvent {
    Event<RenderHud> RENDER_HUD = new Event<>(RenderHud.class);

    interface RenderHud {
        void renderHud(class_332 graphics, float tickDelta);
    }
}
