// Stand-in for the game's Explosion.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class Explosion {
    private final Entity source;

    public Explosion(Entity source) {
        this.source = source;
    }

    // A living source caused the explosion itself
    public LivingEntity m_253049_() {
        return source instanceof LivingEntity living ? living : null;
    }
}
