// Stand-in for the loader's frame events.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class RenderFrameEvent extends Event {
    /** Posted at the start of each frame. */
    public static class Pre extends RenderFrameEvent {
    }

    /** Posted at the end of each frame, before it is presented. */
    public static class Post extends RenderFrameEvent {
    }
}
