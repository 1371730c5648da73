/*
 * Stand-in for a sound device, for machines that have none. Not part of the game: it offers one
 * mixer whose output lines take the samples that javax.sound's software synthesizer renders and
 * discard them, at the pace a real device would play them. Only what the synthesizer calls does
 * anything.
 */
package stubs.sound;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

public class SilentMixerProvider extends MixerProvider {

    static final Mixer.Info INFO = new Mixer.Info("Silent mixer", "stubs", "Stand-in for a sound device", "1") {
    };

    private static final SilentMixer MIXER = new SilentMixer();

    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] { INFO };
    }

    public Mixer getMixer(Mixer.Info info) {
        if (info == null || info == INFO) {
            return MIXER;
        }
        throw new IllegalArgumentException("Mixer not supported: " + info);
    }

    /** What the mixer and its lines share: no controls, no listeners. */
    abstract static class NoControls implements Line {

        public Control[] getControls() {
            return new Control[0];
        }

        public boolean isControlSupported(Control.Type control) {
            return false;
        }

        public Control getControl(Control.Type control) {
            throw new IllegalArgumentException("No controls");
        }

        public void addLineListener(LineListener listener) {
        }

        public void removeLineListener(LineListener listener) {
        }
    }

    static final class SilentMixer extends NoControls implements Mixer {

        public Mixer.Info getMixerInfo() {
            return INFO;
        }

        public boolean isLineSupported(Line.Info info) {
            return info.getLineClass().isAssignableFrom(SilentLine.class);
        }

        public int getMaxLines(Line.Info info) {
            return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0;
        }

        public Line getLine(Line.Info info) {
            if (!isLineSupported(info)) {
                throw new IllegalArgumentException("Line not supported: " + info);
            }
            return new SilentLine();
        }

        public Line.Info[] getSourceLineInfo() {
            return new Line.Info[] { new Line.Info(SourceDataLine.class) };
        }

        public Line.Info[] getTargetLineInfo() {
            return new Line.Info[0];
        }

        public Line.Info[] getSourceLineInfo(Line.Info info) {
            return isLineSupported(info) ? getSourceLineInfo() : new Line.Info[0];
        }

        public Line.Info[] getTargetLineInfo(Line.Info info) {
            return new Line.Info[0];
        }

        public Line[] getSourceLines() {
            return new Line[0];
        }

        public Line[] getTargetLines() {
            return new Line[0];
        }

        public void synchronize(Line[] lines, boolean maintainSync) {
            throw new IllegalArgumentException("Synchronization not supported");
        }

        public void unsynchronize(Line[] lines) {
        }

        public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
            return false;
        }

        public Line.Info getLineInfo() {
            return new Line.Info(Mixer.class);
        }

        public void open() {
        }

        public void close() {
        }

        public boolean isOpen() {
            return true;
        }
    }

    /** An output line: write drops the samples, taking as long as playing them would. */
    static final class SilentLine extends NoControls implements SourceDataLine {
        private AudioFormat format;
        private int bufferSize;
        private boolean open;
        private boolean running;
        private long startNanos;
        private long framesWritten;

        public void open(AudioFormat format, int bufferSize) {
            this.format = format;
            this.bufferSize = bufferSize;
            open = true;
        }

        /**
         * Does nothing here, unlike a real SourceDataLine, which opens with this format and a
         * default buffer size; the line stays closed, so write returns 0.
         */
        public void open(AudioFormat format) {
        }

        public void open() {
        }

        public int write(byte[] b, int off, int len) {
            if (!open) {
                return 0;
            }
            if (framesWritten == 0) {
                startNanos = System.nanoTime();
            }
            framesWritten += len / format.getFrameSize();
            long wait = startNanos + (long) (framesWritten * 1e9 / format.getFrameRate()) - System.nanoTime();
            if (wait > 0) {
                try {
                    Thread.sleep(wait / 1000000L, (int) (wait % 1000000L));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            return len;
        }

        public void start() {
            running = true;
        }

        /**
         * Does nothing here, so isActive stays true until close, whereas a real line stops its
         * I/O.
         */
        public void stop() {
        }

        public void close() {
            open = false;
            running = false;
        }

        public boolean isOpen() {
            return open;
        }

        /**
         * Always false here, even after start, unlike a real line, which reports running while it
         * plays data.
         */
        public boolean isRunning() {
            return false;
        }

        public boolean isActive() {
            return running;
        }

        public AudioFormat getFormat() {
            return format;
        }

        public int getBufferSize() {
            return bufferSize;
        }

        public int available() {
            return 0;
        }

        public void drain() {
        }

        public void flush() {
        }

        /**
         * Always 0 here, though a real line counts the frames it has played; the two position
         * methods below do the same.
         */
        public int getFramePosition() {
            return 0;
        }

        public long getLongFramePosition() {
            return 0;
        }

        public long getMicrosecondPosition() {
            return 0;
        }

        public float getLevel() {
            return AudioSystem.NOT_SPECIFIED;
        }

        public Line.Info getLineInfo() {
            return new Line.Info(SourceDataLine.class);
        }
    }
}
