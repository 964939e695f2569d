// Stand-in for the game's SoundBufferLibrary; the stand-in game ships no sound files.
package net.minecraft.client.sounds;

public class SoundBufferLibrary {
}
