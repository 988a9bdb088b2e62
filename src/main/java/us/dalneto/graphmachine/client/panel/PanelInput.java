package us.dalneto.graphmachine.client.panel;

import imgui.ImGui;
import imgui.ImGuiIO;
import imgui.flag.ImGuiKey;

import net.minecraft.client.Minecraft;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;

/** Feeds the player's input to ImGui while the panel is shown, and keeps what ImGui takes from
 * the game. The cursor is only free, and so only reaches the panel, while a screen is open. */
public final class PanelInput {
    private PanelInput() {
    }

    public static void register(IEventBus gameBus) {
        gameBus.addListener(PanelInput::onFrameStart);
        gameBus.addListener(PanelInput::onMousePressed);
        gameBus.addListener(PanelInput::onMouseReleased);
        gameBus.addListener(PanelInput::onMouseScrolled);
        gameBus.addListener(PanelInput::onKeyPressed);
        gameBus.addListener(PanelInput::onKeyReleased);
        gameBus.addListener(PanelInput::onCharacterTyped);
    }

    private static boolean active() {
        return PanelLayout.reservedFramebufferWidth() > 0 && GraphImGuiContext.hasContext();
    }

    private static void onFrameStart(RenderFrameEvent.Pre event) {
        if (active()) {
            addCursor();
        }
    }

    /** Gives ImGui the cursor in framebuffer pixels, or no cursor while the game holds it; a
     * button or wheel event acts where the cursor is when it comes. */
    private static void addCursor() {
        Minecraft minecraft = Minecraft.getInstance();
        float density = PanelLayout.density();
        if (minecraft.gui.screen() != null) {
            ImGui.getIO().addMousePosEvent((float) minecraft.mouseHandler.xpos() * density,
                    (float) minecraft.mouseHandler.ypos() * density);
        } else {
            ImGui.getIO().addMousePosEvent(-Float.MAX_VALUE, -Float.MAX_VALUE);
        }
    }

    private static void onMousePressed(ScreenEvent.MouseButtonPressed.Pre event) {
        if (active()) {
            addCursor();
            ImGui.getIO().addMouseButtonEvent(event.getButton(), true);
            cancelIf(event, ImGui.getIO().getWantCaptureMouse());
        }
    }

    private static void onMouseReleased(ScreenEvent.MouseButtonReleased.Pre event) {
        if (active()) {
            addCursor();
            ImGui.getIO().addMouseButtonEvent(event.getButton(), false);
            cancelIf(event, ImGui.getIO().getWantCaptureMouse());
        }
    }

    private static void onMouseScrolled(ScreenEvent.MouseScrolled.Pre event) {
        if (active()) {
            addCursor();
            ImGui.getIO().addMouseWheelEvent(0f, (float) event.getScrollDeltaY());
            cancelIf(event, ImGui.getIO().getWantCaptureMouse());
        }
    }

    private static void onKeyPressed(ScreenEvent.KeyPressed.Pre event) {
        onKey(event, event.getKeyCode(), true);
    }

    private static void onKeyReleased(ScreenEvent.KeyReleased.Pre event) {
        onKey(event, event.getKeyCode(), false);
    }

    private static void onKey(ICancellableEvent event, int keyCode, boolean down) {
        if (!active()) {
            return;
        }
        ImGuiIO io = ImGui.getIO();
        int key = imGuiKey(keyCode);
        if (key != ImGuiKey.None) {
            io.addKeyEvent(key, down);
        }
        // A key that only types a character is kept from the game too while a text field is active.
        cancelIf(event, io.getWantCaptureKeyboard());
    }

    private static void onCharacterTyped(ScreenEvent.CharacterTyped.Pre event) {
        if (active()) {
            ImGui.getIO().addInputCharacter(event.getCodePoint());
            cancelIf(event, ImGui.getIO().getWantCaptureKeyboard());
        }
    }

    private static void cancelIf(ICancellableEvent event, boolean wanted) {
        if (wanted) {
            event.setCanceled(true);
        }
    }

    /** The ImGui key of a GLFW key code, for the keys that a text field needs. */
    private static int imGuiKey(int keyCode) {
        return switch (keyCode) {
            case 256 -> ImGuiKey.Escape;
            case 257 -> ImGuiKey.Enter;
            case 258 -> ImGuiKey.Tab;
            case 259 -> ImGuiKey.Backspace;
            case 261 -> ImGuiKey.Delete;
            case 262 -> ImGuiKey.RightArrow;
            case 263 -> ImGuiKey.LeftArrow;
            case 268 -> ImGuiKey.Home;
            case 269 -> ImGuiKey.End;
            default -> ImGuiKey.None;
        };
    }
}
