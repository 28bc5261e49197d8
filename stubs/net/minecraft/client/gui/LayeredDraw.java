// Stand-in for Minecraft's LayeredDraw: Layer is one part of the GUI drawn each frame.
package net.minecraft.client.gui;

public class LayeredDraw {
    public interface Layer {
        void render(GuiGraphics graphics, float partialTick);
    }
}
