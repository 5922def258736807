// Stand-in of Minecraft's Button (host of the mod): bounds, message and the press action.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class Button {
    /**
     * x and y stay as built in this stub, while Minecraft's AbstractWidget, which Button extends,
     * has setX and setY to move a widget later.
     */
    private final int x;
    private final int y;
    private int width;
    private final int height;
    private Component message;
    private final OnPress onPress;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
        this.onPress = onPress;
    }

    /** builder */
    public static Builder m_253074_(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    /** getX */
    public int m_252754_() {
        return x;
    }

    /** getY */
    public int m_252907_() {
        return y;
    }

    /** getWidth */
    public int m_5711_() {
        return width;
    }

    /** setWidth */
    public void m_93674_(int width) {
        this.width = width;
    }

    /** getHeight */
    public int m_93694_() {
        return height;
    }

    /** getMessage */
    public Component m_6035_() {
        return message;
    }

    /** setMessage */
    public void m_93666_(Component message) {
        this.message = message;
    }

    /** onPress */
    public void m_5691_() {
        onPress.m_93750_(this);
    }

    public interface OnPress {
        /** onPress */
        void m_93750_(Button button);
    }

    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;

        private Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        /** bounds */
        public Builder m_252987_(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        /** build */
        public Button m_253136_() {
            return new Button(x, y, width, height, message, onPress);
        }
    }
}
