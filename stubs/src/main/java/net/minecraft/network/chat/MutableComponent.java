// Stand-in for the game's MutableComponent: text with a colour style.
package net.minecraft.network.chat;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final Supplier<String> contents;
    private ChatFormatting style;

    MutableComponent(Supplier<String> contents) {
        this.contents = contents;
    }

    public MutableComponent m_130940_(ChatFormatting style) {
        // Keeps only the last format, unlike the game, which merges each format into the style.
        this.style = style;
        return this;
    }

    public ChatFormatting style() {
        return style;
    }

    @Override
    public String getString() {
        return contents.get();
    }

    @Override
    public MutableComponent m_6881_() {
        return new MutableComponent(contents).m_130940_(style);
    }

    @Override
    public String toString() {
        return getString();
    }
}
