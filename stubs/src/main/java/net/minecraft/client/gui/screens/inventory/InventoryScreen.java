// Stand-in for the game's InventoryScreen; the stand-in draws no models, so an entity is a plain box of its height.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.LivingEntity;

public class InventoryScreen {
    public static void m_274545_(GuiGraphics graphics, int x, int y, int scale, float mouseX, float mouseY, LivingEntity entity) {
        int height = Math.round(entity.m_20206_() * scale);
        int halfWidth = Math.round(0.3F * scale);
        graphics.m_280509_(x - halfWidth, y - height, x + halfWidth, y, 0xFF5A8F3C);
        graphics.m_280637_(x - halfWidth, y - height, 2 * halfWidth, height, 0xFF000000);
    }
}
