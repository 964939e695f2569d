// Stand-in for the game's ItemStack.
package net.minecraft.world.item;

public record ItemStack(Item item) {
    public static final ItemStack EMPTY = new ItemStack(null);

    public Item m_41720_() {
        return item;
    }
}
