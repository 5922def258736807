// Stand-in of Minecraft's Screen (host of the mod): its size and the widgets it holds.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class Screen {
    /** width */
    public int f_96543_;
    /** height */
    public int f_96544_;
    private final List<Button> children = new ArrayList<>();

    /**
     * The title is dropped, unlike Minecraft's Screen, which keeps it for getTitle.
     */
    protected Screen(Component title) {
    }

    /** init(minecraft, width, height), without the client: sizes the screen and builds its widgets */
    public final void m_6575_(int width, int height) {
        this.f_96543_ = width;
        this.f_96544_ = height;
        children.clear();
        m_7856_();
    }

    /** init */
    protected void m_7856_() {
    }

    /** addRenderableWidget */
    protected <T extends Button> T m_142416_(T widget) {
        children.add(widget);
        return widget;
    }

    /** children */
    public List<Button> m_6702_() {
        return children;
    }
}
