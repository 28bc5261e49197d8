// Stand-in for Minecraft's GuiGraphics: fills and strings drawn into an image of the GUI.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class GuiGraphics {
    private final BufferedImage image;
    private final Graphics2D graphics;

    public GuiGraphics(BufferedImage image) {
        this.image = image;
        this.graphics = image.createGraphics();
    }

    public int guiWidth() {
        return image.getWidth();
    }

    public int guiHeight() {
        return image.getHeight();
    }

    public void fill(int x1, int y1, int x2, int y2, int argb) {
        graphics.setColor(new Color(argb, true));
        graphics.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /** Draws the text with its top at y and returns the x after it. */
    public int drawString(Font font, String text, int x, int y, int argb) {
        graphics.setColor(new Color(argb, true));
        graphics.setFont(font.awt);
        graphics.drawString(text, x, y + graphics.getFontMetrics().getAscent());
        return x + font.width(text);
    }
}
