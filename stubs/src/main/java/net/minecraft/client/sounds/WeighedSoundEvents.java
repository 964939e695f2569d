// Stand-in for the game's WeighedSoundEvents: the sounds a sound event may play.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

public class WeighedSoundEvents {
    private final List<Sound> sounds = new ArrayList<>();

    public WeighedSoundEvents(ResourceLocation location, String subtitle) {
    }

    public void m_120451_(Sound sound) {
        sounds.add(sound);
    }

    public Sound getSound(RandomSource random) {
        // Picks uniformly, whereas the game weighs each entry by its weight.
        return sounds.get((int) (random.nextFloat() * sounds.size()));
    }
}
