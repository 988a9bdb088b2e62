/*
 * Client entry point that wires the renderer, the panel and the optional auto screenshot into the
 * mod and game event buses. On the mod bus it registers render pipelines, the toggle keybind with
 * its category, and the asset reload listener. On the game bus it handles frame start (panel
 * layout, then the renderer), the renderer's opaque passes, frame end (panel compositing, then the
 * screenshot) and client ticks. Panel visibility lives in GraphSettingsStore, which the keybind
 * flips during ticks and the frame-start handler reads.
 */
package us.dalneto.graphmachine.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.AddClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterRenderPipelinesEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.common.NeoForge;

import org.jspecify.annotations.Nullable;

import us.dalneto.graphmachine.GraphMachine;
import us.dalneto.graphmachine.client.data.GraphAssetsLoader;
import us.dalneto.graphmachine.client.panel.GraphPanel;
import us.dalneto.graphmachine.client.panel.GraphSettingsStore;
import us.dalneto.graphmachine.client.panel.ImGuiRenderer;
import us.dalneto.graphmachine.client.panel.PanelCompositor;
import us.dalneto.graphmachine.client.panel.PanelInput;
import us.dalneto.graphmachine.client.panel.PanelLayout;
import us.dalneto.graphmachine.client.render.GraphPipelines;
import us.dalneto.graphmachine.client.render.GraphRenderer;

/**
 * Client-side entry point. Owns the drawing ({@link GraphRenderer}) and the panel
 * ({@link GraphPanel}), and registers the panel input.
 */
@Mod(value = GraphMachine.MODID, dist = Dist.CLIENT)
public final class GraphMachineClient
{
    /** Key-mapping category of the mod's keybinds. */
    public static final KeyMapping.Category KEY_CATEGORY = new KeyMapping.Category(GraphMachine.KEY_CATEGORY_ID);

    /** Toggles the panel; E by default. */
    public static final KeyMapping TOGGLE_PANEL = new KeyMapping(
            GraphMachine.TOGGLE_PANEL_KEY, KeyConflictContext.UNIVERSAL,
            InputConstants.Type.KEYBOARD, InputConstants.KEY_E, KEY_CATEGORY);

    /**
     * One renderer is shared by the panel, which receives it here, and by the frame and
     * opaque-pass listeners.
     */
    private final GraphRenderer renderer = new GraphRenderer();
    private final GraphPanel panel = new GraphPanel(renderer);
    /**
     * This stays null unless the system property is set to a number.
     */
    private final @Nullable AutoScreenshot autoScreenshot = AutoScreenshot.fromSystemProperty();

    public GraphMachineClient(final IEventBus modBus)
    {
        // The panel's persisted state must exist before the first render query.
        GraphSettingsStore.load();

        modBus.addListener(GraphMachineClient::registerPipelines);
        modBus.addListener(GraphMachineClient::registerKeyMappings);
        modBus.addListener(GraphMachineClient::addReloadListeners);

        final IEventBus gameBus = NeoForge.EVENT_BUS;
        gameBus.addListener(this::onFrameStart);
        // The renderer's own methods subscribe directly, and each listener's event type is taken
        // from its parameter.
        gameBus.addListener(renderer::onOpaque);
        gameBus.addListener(renderer::onOpaqueFeatures);
        gameBus.addListener(this::onFrameEnd);
        gameBus.addListener(GraphMachineClient::onClientTick);

        // PanelInput attaches its own input listeners to the game bus.
        PanelInput.register(gameBus);
    }

    private static void registerPipelines(final RegisterRenderPipelinesEvent event)
    {
        GraphPipelines.register(event);
        ImGuiRenderer.registerPipeline(event);
    }

    private static void registerKeyMappings(final RegisterKeyMappingsEvent event)
    {
        event.registerCategory(KEY_CATEGORY);
        event.register(TOGGLE_PANEL);
    }

    private static void addReloadListeners(final AddClientReloadListenersEvent event)
    {
        event.addListener(GraphAssetsLoader.ID, new GraphAssetsLoader());
    }

    /** Flips the panel's persisted visibility. */
    public static void togglePanel()
    {
        // The flip goes through update, so the new visibility is written back to the store instead
        // of being kept locally.
        GraphSettingsStore.update(current -> current.withPanelVisible(!current.panelVisible()));
    }

    private void onFrameStart(final RenderFrameEvent.Pre event)
    {
        // Lay out the panel before the renderer starts the frame.
        PanelLayout.update(GraphRenderer.shouldDraw() && GraphSettingsStore.current().panelVisible());
        // The renderer receives the same Pre event after the layout for this frame has been set.
        renderer.onFrameStart(event);
    }

    private void onFrameEnd(final RenderFrameEvent.Post event)
    {
        // Compositing runs before the screenshot hook, so a capture sees this frame's composite.
        PanelCompositor.compose(panel);
        if (autoScreenshot != null)
        {
            autoScreenshot.onFrameEnd(renderer);
        }
    }

    private static void onClientTick(final ClientTickEvent.Post event)
    {
        // Drain every click, but only toggle while the graph is drawn.
        while (TOGGLE_PANEL.consumeClick())
        {
            // The drawing check is made for each click, so clicks made while the graph is hidden
            // are dropped, not saved up.
            if (GraphRenderer.shouldDraw())
            {
                // Each click toggles once, so two clicks in the same tick cancel out.
                togglePanel();
            }
        }
    }
}
