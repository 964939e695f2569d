// Stand-in for the game's GuiGraphics: paints into an image and keeps the text it drew.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;

public class GuiGraphics {
    /**
     * Not in the game's class: every drawn string is kept here in drawing order, so tests can read
     * what a screen showed.
     */
    public final List<String> texts = new ArrayList<>();
    private final Graphics2D graphics;

    public GuiGraphics(BufferedImage image) {
        this.graphics = image.createGraphics();
    }

    public void m_280509_(int x1, int y1, int x2, int y2, int argb) {
        graphics.setColor(new Color(argb, true));
        graphics.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public void m_280637_(int x, int y, int width, int height, int argb) {
        m_280509_(x, y, x + width, y + 1, argb);
        m_280509_(x, y + height - 1, x + width, y + height, argb);
        m_280509_(x, y + 1, x + 1, y + height - 1, argb);
        m_280509_(x + width - 1, y + 1, x + width, y + height - 1, argb);
    }

    public void m_280653_(Font font, Component text, int centerX, int y, int argb) {
        m_280614_(font, text, centerX - font.width(text.getString()) / 2, y, argb, true);
    }

    public int m_280430_(Font font, Component text, int x, int y, int argb) {
        return m_280614_(font, text, x, y, argb, true);
    }

    // A colour in the text's style wins over the one given; no alpha at all means opaque
    public int m_280614_(Font font, Component text, int x, int y, int argb, boolean shadow) {
        String string = text.getString();
        texts.add(string);
        int color = text instanceof MutableComponent styled && styled.style() != null ? 0xFF000000 | styled.style().color() : argb;
        color = (color & 0xFC000000) == 0 ? color | 0xFF000000 : color;
        graphics.setFont(font.awt);
        if (shadow) {
            graphics.setColor(new Color((color & 0xFCFCFC) >> 2 | color & 0xFF000000, true));
            graphics.drawString(string, x + 1, y + 8);
        }
        graphics.setColor(new Color(color, true));
        graphics.drawString(string, x, y + 7);
        return x + font.width(string) + (shadow ? 1 : 0);
    }

    // No textures are loaded: a blit is a plain placeholder box
    public void m_280218_(ResourceLocation texture, int x, int y, int u, int v, int width, int height) {
        m_280509_(x, y, x + width, y + height, 0xFF8B8B8B);
        m_280637_(x, y, width, height, 0xFF373737);
    }
}
