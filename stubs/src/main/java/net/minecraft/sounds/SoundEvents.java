// Stand-in for the game's SoundEvents: a small vanilla set, registered when the class loads.
package net.minecraft.sounds;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class SoundEvents {
    public static final Holder.Reference<SoundEvent> f_12215_ = holder("block.note_block.hat");
    public static final Holder.Reference<SoundEvent> f_12216_ = holder("block.note_block.pling");
    public static final Holder.Reference<SoundEvent> f_12209_ = holder("block.note_block.bass");
    public static final Holder.Reference<SoundEvent> UI_BUTTON_CLICK = holder("ui.button.click");
    public static final SoundEvent f_11871_ = register("entity.experience_orb.pickup");
    public static final SoundEvent f_12507_ = register("entity.villager.no");

    static {
        // Only these ids and the fields above are registered, so any other vanilla sound id is
        // absent from the registry here, while the game registers every vanilla sound.
        for (String id : List.of("entity.zombie.ambient", "entity.zombie.hurt", "entity.zombie.death", "entity.zombie.step",
                "entity.zombie.attack_iron_door", "entity.zombie.break_wooden_door", "entity.zombie.infect",
                "entity.creeper.hurt", "entity.creeper.death", "entity.creeper.primed", "entity.generic.explode",
                "entity.cow.ambient", "entity.cow.hurt", "entity.cow.death", "entity.cow.step", "entity.cow.milk",
                "entity.player.hurt", "entity.player.death")) {
            register(id);
        }
    }

    private static SoundEvent register(String id) {
        SoundEvent event = new SoundEvent(new ResourceLocation(id));
        ForgeRegistries.SOUND_EVENTS.register(event.getLocation(), event);
        return event;
    }

    private static Holder.Reference<SoundEvent> holder(String id) {
        SoundEvent event = register(id);
        return new Holder.Reference<>(ResourceKey.create(event.getLocation()), event);
    }
}
