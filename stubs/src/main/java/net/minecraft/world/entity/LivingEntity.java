// Stand-in for the game's LivingEntity: a mob that may be a baby and holds an item.
package net.minecraft.world.entity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    private boolean baby;
    private ItemStack mainHand = ItemStack.EMPTY;

    public LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    public boolean m_6162_() {
        return baby;
    }

    public void setBaby(boolean baby) {
        this.baby = baby;
    }

    // A baby is half as tall
    @Override
    public float m_20206_() {
        return baby ? super.m_20206_() / 2.0F : super.m_20206_();
    }

    public ItemStack m_21120_(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? mainHand : ItemStack.EMPTY;
    }

    public void setMainHand(ItemStack stack) {
        this.mainHand = stack;
    }
}
