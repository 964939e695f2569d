// Stand-in for the game's Sound: one playable sound, streamed or not.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.valueproviders.SampledFloat;

public class Sound {
    private final ResourceLocation location;
    private final boolean stream;

    /**
     * Keeps only location and stream; the game's Sound also stores the other arguments.
     */
    public Sound(String location, SampledFloat volume, SampledFloat pitch, int weight, Type type, boolean stream, boolean preload, int attenuationDistance) {
        this.location = new ResourceLocation(location);
        this.stream = stream;
    }

    public ResourceLocation getLocation() {
        return location;
    }

    public boolean shouldStream() {
        return stream;
    }

    public enum Type {
        FILE, SOUND_EVENT
    }
}
