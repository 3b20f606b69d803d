/*
 * Writes recorded PCM audio to a file on its own looper thread, with a 44-byte WAV header in front
 * when the AIConfig singleton reports WAV format. Callers enqueue copies of recorded buffers into
 * a synchronized pending list, and each AudioRecord periodic notification writes the oldest chunk
 * to the file. The handler is created inside run() and handed out through a one-shot latch, so the
 * thread must be started before getHandler() can return. Sending MSG_STOP to that handler writes
 * the remaining chunks, fills in the header sizes, closes the file and quits the looper.
 */
package com.lanvatia.media;

import android.media.AudioRecord;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lanvatia.AIConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Write Wav thread class.
 *
 */
public final class WavRecordThread extends Thread
        implements AudioRecord.OnRecordPositionUpdateListener {
    /**
     * Message code handled by WriterHandler; sending it ends the recording and this thread's loop.
     */
    public static final int MSG_STOP = 1;

    private RandomAccessFile wavFile;
    private WriterHandler handler;
    /**
     * Counted down once in run() after the handler exists; getHandler() blocks on it.
     */
    private CountDownLatch readyLatch = new CountDownLatch(1);
    /**
     * Synchronized because enqueue() and the draining in save() may run on different threads;
     * chunks leave in the order they were added.
     */
    private List<AudioChunk> pendingChunks = 
        Collections.synchronizedList(new ArrayList<AudioChunk>());
    
    static class WriterHandler extends Handler {
        SoftReference<WavRecordThread> recorderRef;
        
        public WriterHandler(WavRecordThread recorder) {
            this.recorderRef = new SoftReference<WavRecordThread>(recorder);
        }
        
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_STOP:
                WavRecordThread recorder = recorderRef.get();
                // save() returns how many chunks are left after removing one, so this loop ends
                // when the list is empty: with 3 pending chunks it returns 2, 1, then 0.
                while (recorder.save() > 0)
                    ; // save remained data
                // Drops any other queued messages before the file is closed and the looper
                // stopped.
                removeCallbacksAndMessages(null);
                recorder.closeFile();
                getLooper().quit();
                break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Create a writer thread to write Wav file.
     * @param wavFile save file instance
     * @param channel
     * @param bitpersample
     * @param sampleRate
     * @throws FileNotFoundException 
     */
    public WavRecordThread(File wavFile, int channel, int bitpersample, int sampleRate) throws FileNotFoundException {
        if (wavFile != null) {
            File parent = wavFile.getParentFile();
            // A missing directory that cannot be created fails construction here rather than at
            // the file open.
            if (!parent.exists() && false == parent.mkdirs()) {
                throw new FileNotFoundException();
            }
            // An IOException is only logged, so wavFile stays null, as it does when no file is
            // given; the chunks are then taken and not written.
            try {
                this.wavFile = createWavFile(wavFile, channel, bitpersample, sampleRate);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    private RandomAccessFile createWavFile(File wavFile, int channel, int bitpersample, int sampleRate) throws IOException {
    	RandomAccessFile raf = new RandomAccessFile(wavFile, "rw");
    	if(AIConfig.getInstance().isAudioFormatWav()) {
    		raf.writeBytes("RIFF");
    		// RIFF chunk size placeholder, filled in by updateWavHeader once the final length is
    		// known.
    		raf.writeInt(0);
    		raf.writeBytes("WAVE");
    		raf.writeBytes("fmt ");
    		// RandomAccessFile writes big-endian, so each numeric WAV field is byte-reversed to
    		// get the little-endian layout.
    		raf.writeInt(Integer.reverseBytes(16)); //Sub-chunk size, 16 for PCM
            raf.writeShort(Short.reverseBytes((short) 1)); //AudioFormat, 1 for PCM
            raf.writeShort(Short.reverseBytes((short) channel)); //Number of channels, 1 for mono, 2 for stereo
            raf.writeInt(Integer.reverseBytes(sampleRate)); //Sample rate
            // For 1 channel, 16 bits and 16000 Hz this gives 1*16000*16/8 = 32000 bytes per
            // second, and a block align of 2.
            raf.writeInt(Integer.reverseBytes(channel*sampleRate*bitpersample/8)); //Byte rate
            raf.writeShort(Short.reverseBytes((short)(channel*bitpersample/8)));  //Block align
            raf.writeShort(Short.reverseBytes((short) bitpersample)); //每个采样点的位数
            raf.writeBytes("data");
            // Data size placeholder at offset 40, the last 4 of the 44 header bytes.
            raf.writeInt(0);
    	}
        return raf;
    }
    
    private void updateWavHeader(RandomAccessFile wavFile) throws IOException {
        try {
	    	wavFile.seek(4); // to the pos of RIFF sizeInt
	    	// The RIFF size counts everything after its 8-byte prefix: a 32044-byte file gets
	    	// 32036 here and 32000 data bytes at offset 40.
	    	wavFile.writeInt(Integer.reverseBytes((int) (wavFile.length() - 8)));
	    	wavFile.seek(40); // to the pos of Subchunk2Size
	        wavFile.writeInt(Integer.reverseBytes((int) (wavFile.length() - 44)));
        } catch (Exception e) {
			e.printStackTrace();
		} finally {
			wavFile.close();
		}        
    }
    
    /**
     * Blocks until run() has created the handler; if the wait is interrupted, the returned handler
     * may still be null.
     */
    public Handler getHandler() {
        try {
            // Wait for handler constructor completed, and getHandler will not return a null
            readyLatch.await(); 
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return handler;
    }

    @Override
    public void run() {
        // The handler is built after Looper.prepare() so it binds to this thread's looper, and the
        // latch is released only afterwards.
        Looper.prepare();
        handler = new WriterHandler(this);
        readyLatch.countDown();
        Looper.loop();
    }
    
    /**
     * AudioChunk copies the buffer, so the caller may reuse its array for the next read.
     */
    public void enqueue(byte[] buffer, int size) {
        pendingChunks.add(new AudioChunk(buffer, size));
    }

    @Override
    public void onMarkerReached(AudioRecord recorder) {
        // NOOP
    }

    @Override
    public void onPeriodicNotification(AudioRecord recorder) {
    	save();
    }

    /**
     * Writes at most one chunk per call and returns the count still queued; it returns 0 when the
     * list was already empty.
     */
    private int save() {
    	int size = 0;
    	// write file
        if (pendingChunks.size() > 0) {
            AudioChunk chunk = pendingChunks.remove(0);
            byte[] buffer = chunk.getData();
            int bufferReadResult = chunk.getSize();
			try {
				if (wavFile != null) wavFile.write(buffer, 0, bufferReadResult);
			} catch (IOException e) {
				e.printStackTrace();
			}
            size = pendingChunks.size();
        }
        return size;
    }

    private void closeFile() {
    	// Header sizes are filled in only in WAV mode; raw output is simply closed, and the field
    	// is set to null after closing.
    	if (wavFile == null) return;
    	if(AIConfig.getInstance().isAudioFormatWav()) {
			try {
	    	    updateWavHeader(wavFile);
			} catch (IOException e) {
				e.printStackTrace();
			}
    	}
        try {
		   	wavFile.close();
		   	wavFile = null;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
	        if (wavFile != null) {
	            try {
	            	wavFile.close();
	            	wavFile = null;
	            } catch (IOException e) {
	            	e.printStackTrace();
	            }
	        }
		}
    }
    
    /**
     * Holds its own copy of the bytes; only the first size bytes are written.
     */
    private class AudioChunk {
        private byte[] buffer;
        private int size;
        public AudioChunk(byte[] buffer, int size) {
            this.buffer = buffer.clone();
            this.size = size;
        }
        public byte[] getData() {
            return buffer;
        }
        public int getSize() {
            return size;
        }
    }
}
