/*
 * Screen where the player records one voice clip per sound action of a mob, previews the vanilla
 * sound and saves or deletes clips. Recording runs two captures at once: voice chat capture,
 * started and stopped through MobVoiceNetwork, and the local MicrophoneRecorder, whose trimmed PCM
 * is kept as a fallback. After stop, the voice chat PCM comes back in chunks through the static
 * acceptVoicechatRecordingChunk, which reaches the open screen through activeScreen.
 * finishVoicechatRecording then stores the result as an unsaved take. Save writes the take to
 * ClientAudioStore and uploads it. The buttons are rebuilt after every state change so their
 * labels match the current state.
 */
package com.velverex.mobvoice.client;

import com.velverex.mobvoice.MobSoundAction;
import com.velverex.mobvoice.MobVoiceMod;
import com.velverex.mobvoice.network.MobVoiceNetwork;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.registries.ForgeRegistries;

public class MobVoiceRecorderScreen extends Screen {
    private static final ResourceLocation CREATIVE_TABS_TEXTURE =
            new ResourceLocation("minecraft", "textures/gui/container/creative_inventory/tabs.png");
    /**
     * Layout in GUI pixels, measured from the top-left corner of the centred panel; SCROLL_X puts
     * the scrollbar 3 pixels right of the list, at 14 + 130 + 3 = 147.
     */
    private static final int PANEL_W = 314;
    private static final int PANEL_H = 238;
    private static final int LIST_X = 14;
    private static final int LIST_Y = 18;
    private static final int LIST_W = 130;
    private static final int LIST_H = 154;
    private static final int SCROLL_X = LIST_X + LIST_W + 3;
    private static final int SCROLL_W = 12;
    private static final int SCROLL_THUMB_H = 15;
    private static final int ROW_H = 28;
    private static final int BUTTON_H = 24;

    private final LivingEntity entity;
    private final ResourceLocation entityType;
    private final boolean babyVariant;
    private final List<MobSoundAction> actions;
    private final MicrophoneRecorder recorder = new MicrophoneRecorder();
    /**
     * Unsaved recordings per action, already trimmed of silence; they live only as long as this
     * screen and reach disk and the server only through save.
     */
    private final Map<MobSoundAction, byte[]> takes = new HashMap<>();
    /**
     * Static so the static network callbacks can reach the open screen; the chunk buffer and its
     * upload id are shared by every screen instance.
     */
    private static MobVoiceRecorderScreen activeScreen;
    private static UUID voicechatUploadId;
    private static byte[][] voicechatChunks;
    private MobSoundAction selected;
    private int scrollOffset;
    private boolean draggingScrollbar;
    /**
     * True from start until stop; waitingVoicechatStop then stays true until the chunks have
     * arrived.
     */
    private boolean voicechatRecording;
    private boolean waitingVoicechatStop;
    private float voicechatLevel;
    /**
     * Trimmed local microphone capture taken at stop; used only when the voice chat result trims
     * to nothing.
     */
    private byte[] pendingFallbackPcm = new byte[0];
    // The action recorded, held from stop until the voice chat chunks arrive
    private MobSoundAction pendingAction;
    /**
     * Only the figure shown after the slash in the duration text; this class does not use it to
     * end a recording.
     */
    private static final double DISPLAY_MAX_SECONDS = 10.0;
    private Component status = Component.m_237119_();

    protected MobVoiceRecorderScreen(LivingEntity entity) {
        super(Component.m_237113_("Mob Voice Recorder"));
        this.entity = entity;
        this.entityType = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        this.babyVariant = entity.m_6162_();
        this.actions = MobSoundAction.availableFor(entity.m_6095_());
        // Requires availableFor to return at least one action, since the first one is selected at
        // the start.
        this.selected = actions.get(0);
    }

    @Override
    protected void m_7856_() {
        // Registered here so the chunk and level callbacks reach this instance.
        activeScreen = this;
        rebuildButtons();
    }

    /**
     * Positions are recomputed from the screen size on every rebuild, so the buttons stay inside
     * the centred panel.
     */
    private void rebuildButtons() {
        m_169413_();
        int left = (this.f_96543_ - PANEL_W) / 2;
        int top = (this.f_96544_ - PANEL_H) / 2;
        int visibleRows = visibleRows();
        // Keeps the offset in 0..maxScroll; with 8 actions and 5 rows an offset of 7 becomes 3.
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll()));

        // Draws at most 5 rows and stops early at the end of the list; row i sits at 23 + 28·i,
        // and the 24-pixel button leaves a 4-pixel gap.
        for (int i = 0; i < visibleRows && (scrollOffset + i) < actions.size(); i++) {
            MobSoundAction action = actions.get(scrollOffset + i);
            boolean isSelected = action.equals(selected);
            // The selected row is green and the others grey; a click selects the action, plays a
            // click and rebuilds so the colours move.
            m_142416_(new IconButton(left + LIST_X + 4, top + LIST_Y + 5 + (i * ROW_H), LIST_W - 8, BUTTON_H, action.label(), isSelected ? 0xFF3F7F52 : 0xFF787878, () -> {
                selected = action;
                playUi(SoundEvents.f_12215_, 1.3F);
                rebuildButtons();
            }));
        }

        // hasSaved looks only at disk, so an unsaved take still gets the record symbol and an
        // unpressed save button.
        boolean hasSaved = ClientAudioStore.exists(entityType, babyVariant, selected);
        // The button shows the stop symbol while either capture runs, the delete symbol when a
        // file exists, and otherwise the record symbol.
        m_142416_(new IconButton(left + 174, top + 164, 24, 20, isRecording() ? "■" : hasSaved ? "✕" : "●", hasSaved ? 0xFF8D3434 : 0xFFB73838, this::recordOrDelete));
        m_142416_(new IconButton(left + 274, top + 164, 24, 20, "▶", 0xFF3E5F9C, this::playOriginal));
        // The save button is drawn pressed when a saved file exists.
        m_142416_(new IconButton(left + 198, top + 213, 80, 20, "✓", 0xFF3C8C4A, this::save, hasSaved));
    }

    @Override
    public void m_86600_() {
        // Replaces any other status message for as long as either capture path is active.
        if (isRecording()) {
            status = Component.m_237110_("screen.mobvoice.status.recording", selected.label());
        }
    }

    /**
     * Checks only the local recorder, so during a voice-chat-only recording this still reports REC
     * or DEL.
     */
    private String recordButtonLabel() {
        if (recorder.isRecording()) {
            return "Stop";
        }
        return ClientAudioStore.exists(entityType, babyVariant, selected) ? "DEL" : "REC";
    }

    private void recordOrDelete() {
        // Deletes only when idle and a saved file exists; during a recording the same button
        // always stops.
        if (!isRecording() && ClientAudioStore.exists(entityType, babyVariant, selected)) {
            deleteSaved();
            return;
        }
        toggleRecording();
    }

    private void toggleRecording() {
        try {
            if (isRecording()) {
                stopVoicechatRecording();
            } else {
                startVoicechatRecording();
                status = Component.m_237110_("screen.mobvoice.status.recording", selected.label());
                playUi(SoundEvents.f_12216_, 0.7F);
                rebuildButtons();
            }
        } catch (Exception exception) {
            status = Component.m_237115_("screen.mobvoice.status.mic_unavailable");
            playError();
        }
    }

    private void playOriginal() {
        if (selected.vanillaSound() == null) {
            status = Component.m_237115_("screen.mobvoice.status.no_original");
            playError();
            return;
        }
        // Goes through MobVoiceClient so the replacement hook lets this one play of the vanilla
        // sound through.
        MobVoiceClient.playOriginalSound(selected.vanillaSound());
        playUi(SoundEvents.f_12215_, 1.3F);
        status = Component.m_237115_("screen.mobvoice.status.playing_original");
    }

    private void deleteSaved() {
        try {
            // The server is told, and the take dropped, only when a local file was actually
            // removed.
            if (ClientAudioStore.delete(entityType, babyVariant, selected)) {
                MobVoiceNetwork.deleteRecording(entityType, babyVariant, selected);
                takes.remove(selected);
                status = Component.m_237110_("screen.mobvoice.status.deleted", selected.label());
                playUi(SoundEvents.f_12209_, 0.6F);
            } else {
                status = Component.m_237115_("screen.mobvoice.status.no_saved_audio");
                playError();
            }
            rebuildButtons();
        } catch (IOException exception) {
            status = Component.m_237115_("screen.mobvoice.status.delete_failed");
            playError();
        }
    }

    private void save() {
        // Prefers the unsaved take; without one the stored file is read back, so saving again
        // re-uploads an existing clip.
        byte[] pcm = takes.get(selected);
        if (pcm == null || pcm.length == 0) {
            try {
                pcm = ClientAudioStore.readPcm(entityType, babyVariant, selected);
            } catch (Exception ignored) {
                pcm = new byte[0];
            }
            if (pcm.length == 0) {
                status = Component.m_237115_("screen.mobvoice.status.record_first");
                playError();
                return;
            }
        }
        try {
            // The local write comes before the upload; an IOException from either reports
            // save_failed, and the local file stays if only the upload failed.
            ClientAudioStore.save(entityType, babyVariant, selected, pcm);
            MobVoiceNetwork.uploadRecording(entityType, babyVariant, selected, pcm);
            status = Component.m_237110_("screen.mobvoice.status.saved", selected.label());
            playUi(SoundEvents.f_11871_, 1.2F);
            rebuildButtons();
        } catch (IOException exception) {
            status = Component.m_237115_("screen.mobvoice.status.save_failed");
            playError();
        }
    }

    @Override
    public void m_7861_() {
        // Both capture paths are stopped when the screen is closed or replaced, and the local PCM
        // is discarded.
        if (isRecording()) {
            MobVoiceNetwork.stopVoicechatRecording();
            recorder.stop();
        }
        // Cleared only if it still points here, because a newer screen may already have replaced
        // it.
        if (activeScreen == this) {
            activeScreen = null;
        }
        super.m_7861_();
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The entity, meters and labels are drawn after the widgets, so they appear on top of
        // them.
        m_280273_(graphics);
        int left = (this.f_96543_ - PANEL_W) / 2;
        int top = (this.f_96544_ - PANEL_H) / 2;
        drawPanel(graphics, left, top);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        renderEntity(graphics, left, top, mouseX, mouseY);
        renderMeters(graphics, left, top);
        renderLabels(graphics, left, top);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        int left = (this.f_96543_ - PANEL_W) / 2;
        int top = (this.f_96544_ - PANEL_H) / 2;
        if (isOverList(left, top, mouseX, mouseY)) {
            int previous = scrollOffset;
            // Moves one row per wheel event whatever the size of delta; a positive delta lowers
            // the offset, and the result is clamped to 0..maxScroll.
            scrollOffset = Math.max(0, Math.min(maxScroll(), scrollOffset - (int) Math.signum(delta)));
            if (previous != scrollOffset) {
                rebuildButtons();
            }
            // The event is consumed over the list even when the offset could not move.
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        int left = (this.f_96543_ - PANEL_W) / 2;
        int top = (this.f_96544_ - PANEL_H) / 2;
        // Only the left button starts a drag, and only when the list can scroll; the click jumps
        // the thumb to the cursor.
        if (button == 0 && maxScroll() > 0 && isOverScrollbar(left, top, mouseX, mouseY)) {
            draggingScrollbar = true;
            updateScrollFromMouse(top, mouseY);
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // The thumb keeps following the cursor even outside the track until any button is
        // released.
        if (draggingScrollbar) {
            int top = (this.f_96544_ - PANEL_H) / 2;
            updateScrollFromMouse(top, mouseY);
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        draggingScrollbar = false;
        return super.m_6348_(mouseX, mouseY, button);
    }

    private void drawPanel(GuiGraphics graphics, int left, int top) {
        graphics.m_280509_(left, top, left + PANEL_W, top + PANEL_H, 0xFF1F1F1F);
        graphics.m_280509_(left + 2, top + 2, left + PANEL_W - 2, top + PANEL_H - 2, 0xFFE7E7E7);
        graphics.m_280509_(left + 5, top + 5, left + PANEL_W - 5, top + PANEL_H - 5, 0xFFC6C6C6);
        graphics.m_280637_(left, top, PANEL_W, PANEL_H, 0xFF000000);
        graphics.m_280637_(left + 2, top + 2, PANEL_W - 4, PANEL_H - 4, 0xFFFFFFFF);

        // The frame is 17 pixels wider than the list so that it also holds the scrollbar.
        graphics.m_280509_(left + LIST_X, top + LIST_Y, left + LIST_X + LIST_W + 17, top + LIST_Y + LIST_H, 0xFF4F4F4F);
        graphics.m_280509_(left + LIST_X + 1, top + LIST_Y + 1, left + LIST_X + LIST_W + 16, top + LIST_Y + LIST_H - 1, 0xFF8A8A8A);
        graphics.m_280509_(left + LIST_X + 3, top + LIST_Y + 3, left + LIST_X + LIST_W + 3, top + LIST_Y + LIST_H - 3, 0xFFC6C6C6);
        graphics.m_280637_(left + LIST_X, top + LIST_Y, LIST_W + 17, LIST_H, 0xFF000000);
        // Preview box for the entity, 314 - 176 = 138 pixels wide.
        graphics.m_280509_(left + 162, top + 14, left + PANEL_W - 14, top + 128, 0xFF050505);
        graphics.m_280637_(left + 162, top + 14, PANEL_W - 176, 114, 0xFF000000);
        graphics.m_280637_(left + 163, top + 15, PANEL_W - 178, 112, 0xFFFFFFFF);
        // Dark strip behind the level meter.
        graphics.m_280509_(left + 162, top + 136, left + PANEL_W - 14, top + 158, 0xFF151515);
        graphics.m_280637_(left + 162, top + 136, PANEL_W - 176, 22, 0xFF333333);
        if (maxScroll() > 0) {
            renderMinecraftScrollbar(graphics, left, top);
        }
    }

    private void renderEntity(GuiGraphics graphics, int left, int top, int mouseX, int mouseY) {
        InventoryScreen.m_274545_(graphics, left + 230, top + 111, 43, left + 230 - mouseX, top + 70 - mouseY, entity);
    }

    private void renderMeters(GuiGraphics graphics, int left, int top) {
        // 31 bars. While recording, lit = round(max(voice chat level, local level) × 31); a level
        // of 0.5 gives 15.5, which rounds to 16. When idle, 17 bars are lit if a take or saved
        // file exists, otherwise none.
        int bars = 31;
        int lit = isRecording() ? (int) Math.round(Math.max(voicechatLevel, recorder.getLevel()) * bars) : (takes.containsKey(selected) || ClientAudioStore.exists(entityType, babyVariant, selected) ? 17 : 0);
        for (int i = 0; i < bars; i++) {
            // Bars 0–7 are red, 8–17 orange and 18–30 yellow, so the idle value of 17 lights only
            // red and orange.
            int color = i < 8 ? 0xFFE04444 : i < 18 ? 0xFFFF8A17 : 0xFFFFE44A;
            if (i >= lit) {
                color = 0xFF242424;
            }
            // Each bar is 2 pixels wide on a 4-pixel pitch, so the 31 bars span x 167 to 289.
            graphics.m_280509_(left + 167 + (i * 4), top + 139, left + 167 + (i * 4) + 2, top + 154, color);
        }
        graphics.m_280653_(this.f_96547_, durationText(), left + 236, top + 169, 0xFFFFFFFF);
    }

    private void renderLabels(GuiGraphics graphics, int left, int top) {
        Component name = entity.m_5446_().m_6881_().m_130940_(ChatFormatting.WHITE);
        // Drawn 11 pixels above the panel's top edge.
        graphics.m_280430_(this.f_96547_, name, left + 164, top - 11, 0xFFFFFFFF);
        graphics.m_280614_(this.f_96547_, Component.m_237113_(selected.label()), left + 166, top + 188, 0xFF202020, false);
        graphics.m_280614_(this.f_96547_, status, left + 166, top + 199, 0xFF404040, false);
        // Reflects disk only, so the tag appears as soon as a file exists, not when a take is
        // recorded.
        if (ClientAudioStore.exists(entityType, babyVariant, selected)) {
            graphics.m_280614_(this.f_96547_, Component.m_237115_("screen.mobvoice.saved").m_130940_(ChatFormatting.DARK_GREEN), left + 240, top + 188, 0xFF2E7D32, true);
        }
    }

    private static String formatSeconds(byte[] pcm) {
        // Seconds equal bytes divided by (frame rate × frame size). At 48,000 frames/s with 2-byte
        // frames, 144,000 bytes gives 1.5s.
        double seconds = pcm.length / (ClientAudioStore.FORMAT.getFrameRate() * ClientAudioStore.FORMAT.getFrameSize());
        return String.format("%.1fs", seconds);
    }

    private Component durationText() {
        byte[] pcm = takes.get(selected);
        // While recording, the duration follows the local recorder's growing PCM, not the voice
        // chat capture; when idle with no take it reads 0.0 even if a file is saved, for example
        // "0.0s / 10s".
        if (isRecording()) {
            pcm = recorder.getPcm();
        }
        double seconds = pcm == null ? 0.0D : pcm.length / (ClientAudioStore.FORMAT.getFrameRate() * ClientAudioStore.FORMAT.getFrameSize());
        return Component.m_237113_(String.format("%.1fs / %.0fs", seconds, DISPLAY_MAX_SECONDS));
    }

    private boolean isRecording() {
        // Only one of the two captures needs to be active.
        return voicechatRecording || recorder.isRecording();
    }

    private void startVoicechatRecording() throws Exception {
        // Resets the meter and fallback before the new capture so nothing from the previous take
        // leaks in.
        voicechatLevel = 0.0F;
        pendingFallbackPcm = new byte[0];
        waitingVoicechatStop = false;
        // Voice chat capture starts first; if it throws, voicechatRecording stays false and the
        // exception goes up to toggleRecording.
        MobVoiceNetwork.startVoicechatRecording();
        voicechatRecording = true;
        try {
            // A local microphone failure is only logged, and the recording continues on voice chat
            // alone.
            recorder.start();
        } catch (Exception exception) {
            MobVoiceMod.LOGGER.debug("Local microphone fallback unavailable", exception);
        }
    }

    private void stopVoicechatRecording() {
        voicechatRecording = false;
        waitingVoicechatStop = true;
        voicechatLevel = 0.0F;
        MobVoiceNetwork.stopVoicechatRecording();
        // The local capture is stopped and trimmed now, but kept only as a fallback until the
        // voice chat chunks decide.
        pendingFallbackPcm = ClientAudioStore.trimSilence(recorder.stop());
        // Pins the take to the action that was recorded, so switching rows before the chunks
        // arrive cannot misfile it.
        pendingAction = selected;
        // The "..." stands in for the duration until finishVoicechatRecording replaces it.
        status = Component.m_237110_("screen.mobvoice.status.done", "...");
        playUi(SoundEvents.f_12216_, 1.4F);
        rebuildButtons();
    }

    private void finishVoicechatRecording(byte[] pcm) {
        byte[] finalPcm = ClientAudioStore.trimSilence(pcm);
        // Voice chat audio wins when it has anything left after trimming; otherwise the local
        // fallback is used.
        if (finalPcm.length == 0 && pendingFallbackPcm.length > 0) {
            finalPcm = pendingFallbackPcm;
        }
        waitingVoicechatStop = false;
        pendingFallbackPcm = new byte[0];
        // Both sources empty: nothing is stored and the player is asked to record first.
        if (finalPcm.length == 0) {
            status = Component.m_237115_("screen.mobvoice.status.record_first");
            playError();
            rebuildButtons();
            return;
        }
        takes.put(pendingAction, finalPcm);
        status = Component.m_237110_("screen.mobvoice.status.done", formatSeconds(finalPcm));
        rebuildButtons();
    }

    public static void updateVoicechatRecordingLevel(float level) {
        // Ignored unless the screen is open and voice chat capture is running, so level updates
        // arriving after stop cannot move the meter.
        if (activeScreen != null && activeScreen.voicechatRecording) {
            activeScreen.voicechatLevel = level;
        }
    }

    // Collects the chunks of one upload and hands the joined PCM over once every chunk has arrived
    public static void acceptVoicechatRecordingChunk(UUID uploadId, int index, int total, byte[] bytes) {
        // Chunks arriving while no screen is open are dropped and never buffered.
        if (activeScreen == null || uploadId == null || bytes == null) {
            return;
        }
        if (total <= 0 || index < 0 || index >= total) {
            return;
        }
        // A new upload id, or a different chunk count, starts a fresh buffer and discards any
        // partial chunks of the previous upload.
        if (!uploadId.equals(voicechatUploadId) || voicechatChunks == null || voicechatChunks.length != total) {
            voicechatUploadId = uploadId;
            voicechatChunks = new byte[total][];
        }
        if (index < 0 || index >= voicechatChunks.length) {
            return;
        }
        // A repeated index overwrites the earlier bytes for that slot.
        voicechatChunks[index] = bytes;
        for (byte[] chunk : voicechatChunks) {
            if (chunk == null) {
                return;
            }
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Chunks are joined in index order, not arrival order; for a total of 3 arriving as 2, 0,
        // 1, the join happens on the third call as 0+1+2.
        for (byte[] chunk : voicechatChunks) {
            output.write(chunk, 0, chunk.length);
        }
        // Cleared before the handoff so the next upload starts with an empty buffer.
        voicechatChunks = null;
        voicechatUploadId = null;
        activeScreen.finishVoicechatRecording(output.toByteArray());
    }

    private static void playUi(SoundEvent sound, float pitch) {
        // Overload for plain SoundEvent values; the Holder overload below takes no 0.85 argument.
        Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119755_(sound, pitch, 0.85F));
    }

    private static void playUi(Holder<SoundEvent> sound, float pitch) {
        Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_263171_(sound, pitch));
    }

    /**
     * Every failure path uses this same low-pitched cue.
     */
    private static void playError() {
        playUi(SoundEvents.f_12507_, 0.9F);
    }

    private int visibleRows() {
        // Fixed at 5: five 28-pixel rows take 140 pixels, which fits the 154-pixel list.
        return 5;
    }

    private int maxScroll() {
        // Number of actions that do not fit; 8 actions give 3, and 5 or fewer give 0, which also
        // hides the scrollbar.
        return Math.max(0, actions.size() - visibleRows());
    }

    private boolean isOverList(int left, int top, double mouseX, double mouseY) {
        return mouseX >= left + LIST_X && mouseX <= left + LIST_X + LIST_W + 17 && mouseY >= top + LIST_Y && mouseY <= top + LIST_Y + LIST_H;
    }

    private boolean isOverScrollbar(int left, int top, double mouseX, double mouseY) {
        // The track is inset 3 pixels at the top and bottom, matching where the scrollbar is
        // drawn.
        return mouseX >= left + SCROLL_X && mouseX <= left + SCROLL_X + SCROLL_W && mouseY >= top + LIST_Y + 3 && mouseY <= top + LIST_Y + LIST_H - 3;
    }

    private void updateScrollFromMouse(int top, double mouseY) {
        int trackY = top + LIST_Y + 3;
        int trackH = LIST_H - 6;
        int thumbH = scrollbarThumbHeight();
        // Maps the thumb centre to 0..1 over the track's travel of 148 - 15 = 133 pixels. With
        // maxScroll 3 and the cursor 74 pixels into the track, (74 - 7.5) / 133 = 0.5, so 0.5 × 3
        // = 1.5 rounds to offset 2; values outside 0..1 are clamped.
        double position = (mouseY - trackY - thumbH / 2.0D) / Math.max(1.0D, trackH - thumbH);
        int previous = scrollOffset;
        scrollOffset = Math.max(0, Math.min(maxScroll(), (int) Math.round(position * maxScroll())));
        if (previous != scrollOffset) {
            rebuildButtons();
        }
    }

    private int scrollbarThumbHeight() {
        return SCROLL_THUMB_H;
    }

    private void renderMinecraftScrollbar(GuiGraphics graphics, int left, int top) {
        int trackX = left + SCROLL_X;
        int trackY = top + LIST_Y + 3;
        int trackH = LIST_H - 6;
        graphics.m_280509_(trackX, trackY, trackX + SCROLL_W, trackY + trackH, 0xFF000000);
        graphics.m_280509_(trackX + 1, trackY + 1, trackX + SCROLL_W - 1, trackY + trackH - 1, 0xFF6A6A6A);
        int thumbH = scrollbarThumbHeight();
        // Only reached when maxScroll > 0, so the division is defined; offset 1 of 3 puts the
        // thumb 133 × 1 / 3 = 44 pixels down the track.
        int thumbY = trackY + ((trackH - thumbH) * scrollOffset / maxScroll());
        // Draws the 12 × 15 thumb from the region at u 232, v 0 of the creative tabs texture.
        graphics.m_280218_(CREATIVE_TABS_TEXTURE, trackX, thumbY, 232, 0, SCROLL_W, SCROLL_THUMB_H);
    }

    /**
     * Flat coloured button drawn entirely by this class; it runs a Runnable on press and can be
     * drawn as pressed.
     */
    private static class IconButton extends AbstractButton {
        private final int color;
        private final Runnable onPress;
        private final boolean pressed;

        private IconButton(int x, int y, int width, int height, String label, int color, Runnable onPress) {
            this(x, y, width, height, label, color, onPress, false);
        }

        private IconButton(int x, int y, int width, int height, String label, int color, Runnable onPress, boolean pressed) {
            super(x, y, width, height, Component.m_237113_(label));
            this.color = color;
            this.onPress = onPress;
            this.pressed = pressed;
        }

        @Override
        public void m_5691_() {
            onPress.run();
        }

        @Override
        protected void m_168797_(NarrationElementOutput output) {
            m_168802_(output);
        }

        /**
         * The empty body overrides whatever the base class does here with the SoundManager; the
         * screen plays its own UI sounds through playUi.
         */
        @Override
        public void m_7435_(SoundManager soundManager) {
        }

        @Override
        protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            int x = m_252754_();
            int y = m_252907_();
            // The body colour is brightened when m_198029_ returns true.
            int body = m_198029_() ? brighten(color) : color;
            // In the pressed look the light and dark edge strips swap places and the text shifts
            // one pixel right and down, so the button looks sunken.
            int offset = pressed ? 1 : 0;
            graphics.m_280509_(x, y, x + f_93618_, y + f_93619_, 0xFF000000);
            graphics.m_280509_(x + 2, y + 2, x + f_93618_ - 2, y + f_93619_ - 2, body);
            graphics.m_280509_(x + 2, y + 2, x + f_93618_ - 2, y + 4, pressed ? 0x66000000 : 0x66FFFFFF);
            graphics.m_280509_(x + 2, y + f_93619_ - 4, x + f_93618_ - 2, y + f_93619_ - 2, pressed ? 0x66FFFFFF : 0x66000000);
            graphics.m_280637_(x + 1, y + 1, f_93618_ - 2, f_93619_ - 2, 0xFFFFFFFF);
            // The text is centred vertically on the assumption that it is 8 pixels tall.
            graphics.m_280653_(Minecraft.m_91087_().f_91062_, m_6035_(), x + f_93618_ / 2 + offset, y + (f_93619_ - 8) / 2 + offset, 0xFFFFFFFF);
        }

        /**
         * Adds 24 to each colour channel, capped at 255, and keeps alpha; 0xFF3F7F52 becomes
         * 0xFF57976A.
         */
        private static int brighten(int argb) {
            int a = argb & 0xFF000000;
            int r = Math.min(255, ((argb >> 16) & 0xFF) + 24);
            int g = Math.min(255, ((argb >> 8) & 0xFF) + 24);
            int b = Math.min(255, (argb & 0xFF) + 24);
            return a | (r << 16) | (g << 8) | b;
        }
    }
}
