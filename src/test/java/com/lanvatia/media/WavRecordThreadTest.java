/*
 * Runs WavRecordThread as a real thread and reads its output file back. One test checks the stereo
 * header fields. The other passes a folder as the file and checks that the writer ends without an
 * uncaught exception.
 */
package com.lanvatia.media;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The recorder's WAV writer: the header it writes, and a file it can't open. */
@RunWith(RobolectricTestRunner.class)
public class WavRecordThreadTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private Throwable record(File file, int channel) throws Exception {
        WavRecordThread writer = new WavRecordThread(file, channel, 16, 16000);
        AtomicReference<Throwable> failure = new AtomicReference<>();
        // Catches whatever escapes the writer thread, so that a null result means nothing was
        // thrown.
        writer.setUncaughtExceptionHandler((t, e) -> failure.set(e));
        writer.start();
        writer.enqueue(new byte[400], 400);
        writer.getHandler().sendEmptyMessage(WavRecordThread.MSG_STOP);
        // Waits at most 5 s for MSG_STOP to end the thread.
        writer.join(5000);
        return failure.get();
    }

    @Test
    public void stereoHeaderKeepsBitsPerSample() throws Exception {
        File wav = new File(dir.getRoot(), "a.wav");
        assertNull(record(wav, 2));
        try (RandomAccessFile raf = new RandomAccessFile(wav, "r")) {
            // 44 header bytes plus the 400 data bytes enqueued.
            assertEquals(444, raf.length());
            // Offset 32 holds block align and offset 34 holds bits per sample, both little-endian,
            // hence reverseBytes. Stereo at 16 bits gives 2 × 2 = 4.
            raf.seek(32);
            assertEquals(4, Short.reverseBytes(raf.readShort())); // block align
            assertEquals(16, Short.reverseBytes(raf.readShort())); // bits per sample
        }
    }

    @Test
    public void fileThatCannotOpenEndsTheWriterQuietly() throws Exception {
        assertNull(record(dir.newFolder("taken.wav"), 1));
    }
}
