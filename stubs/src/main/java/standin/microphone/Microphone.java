// Stand-in for a microphone device: a javax.sound mixer whose capture lines play back what speak is given.
package standin.microphone;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;
import javax.sound.sampled.spi.MixerProvider;

public class Microphone extends MixerProvider {
    private static final Mixer.Info INFO = new Mixer.Info("Stand-in Microphone", "mobvoice",
            "Stand-in microphone fed by the launcher's speak action", "1.0") {
    };
    // 16-bit signed little-endian mono at any rate
    private static final DataLine.Info TARGET = new DataLine.Info(TargetDataLine.class, new AudioFormat(
            AudioFormat.Encoding.PCM_SIGNED, AudioSystem.NOT_SPECIFIED, 16, 1, 2, AudioSystem.NOT_SPECIFIED, false));
    private static final AudioFormat DEFAULT_FORMAT = new AudioFormat(48000, 16, 1, true, false);
    private static final Mixer MIXER = new Device();
    private static final List<CaptureLine> OPEN_LINES = new CopyOnWriteArrayList<>();

    @Override
    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[]{INFO};
    }

    @Override
    public Mixer getMixer(Mixer.Info info) {
        if (info != null && info != INFO) {
            throw new IllegalArgumentException("Unknown mixer " + info);
        }
        return MIXER;
    }

    // Hands the audio to every open line in its format; returns once each started line's reader has it all
    public static void speak(AudioFormat format, byte[] pcm) throws IOException, InterruptedException {
        CaptureLine[] lines = OPEN_LINES.toArray(new CaptureLine[0]);
        long[] ends = new long[lines.length];
        for (int i = 0; i < lines.length; i++) {
            ends[i] = lines[i].feed(format, pcm);
        }
        for (int i = 0; i < lines.length; i++) {
            lines[i].await(ends[i]);
        }
    }

    private abstract static class Base implements Line {
        @Override
        public Control[] getControls() {
            return new Control[0];
        }

        @Override
        public boolean isControlSupported(Control.Type control) {
            return false;
        }

        @Override
        public Control getControl(Control.Type control) {
            throw new IllegalArgumentException("Unsupported control " + control);
        }

        /**
         * Listeners are dropped, so no open, start, stop or close events ever reach them, unlike a
         * javax.sound line, which sends them.
         */
        @Override
        public void addLineListener(LineListener listener) {
        }

        @Override
        public void removeLineListener(LineListener listener) {
        }
    }

    private static final class Device extends Base implements Mixer {
        @Override
        public Mixer.Info getMixerInfo() {
            return INFO;
        }

        @Override
        public Line.Info[] getSourceLineInfo() {
            return new Line.Info[0];
        }

        @Override
        public Line.Info[] getTargetLineInfo() {
            return new Line.Info[]{TARGET};
        }

        @Override
        public Line.Info[] getSourceLineInfo(Line.Info info) {
            return new Line.Info[0];
        }

        @Override
        public Line.Info[] getTargetLineInfo(Line.Info info) {
            return isLineSupported(info) ? getTargetLineInfo() : new Line.Info[0];
        }

        @Override
        public boolean isLineSupported(Line.Info info) {
            return info.matches(TARGET);
        }

        @Override
        public Line getLine(Line.Info info) {
            if (!isLineSupported(info)) {
                throw new IllegalArgumentException("Unsupported line " + info);
            }
            return new CaptureLine();
        }

        @Override
        public int getMaxLines(Line.Info info) {
            return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0;
        }

        @Override
        public Line[] getSourceLines() {
            return new Line[0];
        }

        @Override
        public Line[] getTargetLines() {
            return OPEN_LINES.toArray(new Line[0]);
        }

        @Override
        public void synchronize(Line[] lines, boolean maintainSync) {
            throw new IllegalArgumentException("Synchronization is not supported");
        }

        @Override
        public void unsynchronize(Line[] lines) {
            throw new IllegalArgumentException("Synchronization is not supported");
        }

        @Override
        public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
            return false;
        }

        @Override
        public Line.Info getLineInfo() {
            return new Line.Info(Mixer.class);
        }

        /**
         * The mixer has no open state: open and close do nothing and isOpen is always true.
         */
        @Override
        public void open() {
        }

        @Override
        public void close() {
        }

        @Override
        public boolean isOpen() {
            return true;
        }
    }

    private static final class CaptureLine extends Base implements TargetDataLine {
        private AudioFormat format = DEFAULT_FORMAT;
        private int bufferSize;
        private boolean open;
        private boolean running;
        // Pending bytes are buf[head..tail); written counts every byte fed since open
        private byte[] buf = new byte[0];
        private int head;
        private int tail;
        private long written;

        // Returns the written count the reader must reach, or -1 when the line is not open
        private synchronized long feed(AudioFormat from, byte[] pcm) throws IOException {
            if (!open) {
                return -1;
            }
            byte[] data;
            try (AudioInputStream in = AudioSystem.getAudioInputStream(format,
                    new AudioInputStream(new ByteArrayInputStream(pcm), from, pcm.length / from.getFrameSize()))) {
                data = in.readAllBytes();
            }
            // The buffer grows to hold every byte fed and never drops data, whereas a real capture
            // line has a fixed buffer and loses data that overflows it.
            if (tail + data.length > buf.length) {
                buf = Arrays.copyOfRange(buf, head, head + Math.max(2 * (tail - head), tail - head + data.length));
                tail -= head;
                head = 0;
            }
            System.arraycopy(data, 0, buf, tail, data.length);
            tail += data.length;
            written += data.length;
            notifyAll();
            return written;
        }

        private synchronized void await(long end) throws InterruptedException {
            while (open && running && written - available() < end) {
                wait();
            }
        }

        @Override
        public synchronized void open(AudioFormat format, int bufferSize) {
            if (open) {
                return;
            }
            this.format = format;
            this.bufferSize = bufferSize > 0 ? bufferSize : (int) format.getFrameRate() * format.getFrameSize();
            head = tail = 0;
            written = 0;
            open = true;
            OPEN_LINES.add(this);
        }

        @Override
        public void open(AudioFormat format) {
            open(format, AudioSystem.NOT_SPECIFIED);
        }

        @Override
        public void open() {
            open(DEFAULT_FORMAT);
        }

        // Blocks until data is there or the line is stopped or closed; returns whole frames only
        @Override
        public synchronized int read(byte[] b, int off, int len) {
            while (open && running && available() == 0) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            int n = Math.min(len, available());
            n -= n % format.getFrameSize();
            System.arraycopy(buf, head, b, off, n);
            head += n;
            notifyAll();
            return n;
        }

        @Override
        public synchronized void start() {
            running = open;
            notifyAll();
        }

        @Override
        public synchronized void stop() {
            running = false;
            notifyAll();
        }

        @Override
        public synchronized void close() {
            OPEN_LINES.remove(this);
            open = false;
            running = false;
            head = tail = 0;
            notifyAll();
        }

        @Override
        public synchronized void flush() {
            head = tail;
            notifyAll();
        }

        @Override
        public synchronized void drain() {
            try {
                await(written);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        @Override
        public synchronized boolean isOpen() {
            return open;
        }

        @Override
        public synchronized boolean isRunning() {
            return running;
        }

        /**
         * Active simply mirrors running here, while a real line reports active only while it is
         * actually moving data.
         */
        @Override
        public synchronized boolean isActive() {
            return running;
        }

        @Override
        public synchronized AudioFormat getFormat() {
            return format;
        }

        @Override
        public synchronized int getBufferSize() {
            return bufferSize;
        }

        @Override
        public synchronized int available() {
            return tail - head;
        }

        @Override
        public int getFramePosition() {
            return (int) getLongFramePosition();
        }

        @Override
        public synchronized long getLongFramePosition() {
            return written / format.getFrameSize();
        }

        @Override
        public long getMicrosecondPosition() {
            return (long) (getLongFramePosition() * 1_000_000L / format.getFrameRate());
        }

        @Override
        public float getLevel() {
            return AudioSystem.NOT_SPECIFIED;
        }

        @Override
        public Line.Info getLineInfo() {
            return TARGET;
        }
    }
}
