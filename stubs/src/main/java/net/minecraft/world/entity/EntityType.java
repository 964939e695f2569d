// Stand-in for the game's EntityType: a small vanilla set, registered when the class loads.
package net.minecraft.world.entity;

import java.util.function.BiFunction;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Only a height is kept here, while the game's EntityType holds full dimensions with a width as
 * well.
 */
public class EntityType<T extends Entity> {
    public static final EntityType<LivingEntity> ZOMBIE = register("zombie", LivingEntity::new, 1.95F);
    public static final EntityType<Creeper> CREEPER = register("creeper", Creeper::new, 1.7F);
    public static final EntityType<LivingEntity> COW = register("cow", LivingEntity::new, 1.4F);
    public static final EntityType<Player> PLAYER = register("player", Player::new, 1.8F);
    public static final EntityType<LivingEntity> GIANT = register("giant", LivingEntity::new, 12.0F);

    private final BiFunction<EntityType<T>, Level, T> factory;
    private final float height;

    private EntityType(BiFunction<EntityType<T>, Level, T> factory, float height) {
        this.factory = factory;
        this.height = height;
    }

    private static <T extends Entity> EntityType<T> register(String id, BiFunction<EntityType<T>, Level, T> factory, float height) {
        EntityType<T> type = new EntityType<>(factory, height);
        ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation(id), type);
        return type;
    }

    public T create(Level level) {
        return factory.apply(this, level);
    }

    public float height() {
        return height;
    }

    public String getDescriptionId() {
        ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(this);
        return "entity." + key.m_135827_() + "." + key.m_135815_();
    }
}
