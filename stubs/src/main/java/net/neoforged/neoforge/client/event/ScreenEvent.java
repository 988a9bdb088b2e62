// Stand-in for the loader's screen input events; the Pre phases can be cancelled to keep input from the screen.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/**
 * No screen is carried here, while the loader's screen events give it through getScreen.
 */
public abstract class ScreenEvent extends Event {
    /**
     * Only the button is kept here, while the loader's version also gives the mouse position.
     */
    public abstract static class MouseButtonInput extends ScreenEvent {
        private final int button;

        protected MouseButtonInput(int button) {
            this.button = button;
        }

        public int getButton() {
            return button;
        }
    }

    public abstract static class MouseButtonPressed extends MouseButtonInput {
        protected MouseButtonPressed(int button) {
            super(button);
        }

        public static class Pre extends MouseButtonPressed implements ICancellableEvent {
            public Pre(int button) {
                super(button);
            }
        }
    }

    public abstract static class MouseButtonReleased extends MouseButtonInput {
        protected MouseButtonReleased(int button) {
            super(button);
        }

        public static class Pre extends MouseButtonReleased implements ICancellableEvent {
            public Pre(int button) {
                super(button);
            }
        }
    }

    public abstract static class MouseScrolled extends ScreenEvent {
        private final double scrollDeltaY;

        protected MouseScrolled(double scrollDeltaY) {
            this.scrollDeltaY = scrollDeltaY;
        }

        public double getScrollDeltaY() {
            return scrollDeltaY;
        }

        public static class Pre extends MouseScrolled implements ICancellableEvent {
            public Pre(double scrollDeltaY) {
                super(scrollDeltaY);
            }
        }
    }

    /** A key going down or up; {@code keyCode} is the GLFW code. */
    public abstract static class KeyInput extends ScreenEvent {
        private final int keyCode;

        protected KeyInput(int keyCode) {
            this.keyCode = keyCode;
        }

        public int getKeyCode() {
            return keyCode;
        }
    }

    public abstract static class KeyPressed extends KeyInput {
        protected KeyPressed(int keyCode) {
            super(keyCode);
        }

        public static class Pre extends KeyPressed implements ICancellableEvent {
            public Pre(int keyCode) {
                super(keyCode);
            }
        }
    }

    public abstract static class KeyReleased extends KeyInput {
        protected KeyReleased(int keyCode) {
            super(keyCode);
        }

        public static class Pre extends KeyReleased implements ICancellableEvent {
            public Pre(int keyCode) {
                super(keyCode);
            }
        }
    }

    public abstract static class CharacterTyped extends ScreenEvent {
        private final int codePoint;

        protected CharacterTyped(int codePoint) {
            this.codePoint = codePoint;
        }

        public int getCodePoint() {
            return codePoint;
        }

        public static class Pre extends CharacterTyped implements ICancellableEvent {
            public Pre(int codePoint) {
                super(codePoint);
            }
        }
    }
}
