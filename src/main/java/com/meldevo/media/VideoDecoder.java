/*
 * Decodes H.264 with an Android MediaCodec on behalf of a native peer. The format comes from init,
 * either built from SPS/PPS as csd-0 and csd-1 or given whole, and the codec starts once a format
 * exists, with or without the Surface from setSurface. decode copies each frame into a shared
 * Vector and lazily starts a DecoderThread that feeds codec input buffers and drains output.
 * Without a surface the decoded bytes go to nativeOnFrameDecoded; with one the frames are
 * rendered. State moves from INITIAL to READY to TERMINATED, with setSurface able to reset READY
 * back to INITIAL.
 */
package com.meldevo.media;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.Vector;

/**
 * Standard VideoDecoder using mediaCodec
 */
public class VideoDecoder {

    public static final String CODEC_TYPE_H264 = MediaFormat.MIMETYPE_VIDEO_AVC;

    /** Video decoding running states */
    private static final int STATE_INITIAL = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_TERMINATED = 2;
    
    private static final boolean LOG_LOOP = false;
    
    /**
     * decode accepts frames only in READY; close moves to TERMINATED and afterwards returns early.
     */
    private int state = STATE_INITIAL;

    /**
     * When null, decoded frames are copied out to native code instead of being rendered.
     */
    Surface surface;
    MediaCodec codec;
    ByteBuffer[]  inputBuffers;
    ByteBuffer[]  outputBuffers;
    MediaFormat format;

    VideoDecoderListener listener;
    // keep track of frames not yet decoded
    final Vector<Frame> frameBuffer = new Vector<>(10);

    private DecoderThread decoderThread;
    /**
     * Set by the decoder thread on the first output buffer and never reset, so a restart through
     * setSurface does not notify again.
     */
    boolean isFirstFrameNotified;


    private long peer;

    private VideoDecoder(long peer) {
        this.peer = peer;
    }


    public static VideoDecoder createInstance(long peer) {
        return new VideoDecoder(peer);
    }

    public void release() {
        close();
    }


    public void setSurface(Surface surface, VideoDecoderListener listener) {
        Log.addLog("VideoDecoder: setSurface: ", surface);
        // Restarts only when the codec runs without a surface and a non-null one arrives. Any
        // other case just stores surface and listener, and doInit then does nothing if already
        // READY, so replacing one surface with another does not reconfigure the codec.
        if (state == STATE_READY && this.surface == null && surface != null) {
            // The codec was started without a surface; it is released here and started again below.
            if (decoderThread != null) {
                decoderThread.interrupt();
                // Waits at most 500 ms for the loop to exit before stopping the codec.
                try {decoderThread.join(500);} catch (Exception e) {e.printStackTrace();}
                decoderThread = null;
            }
            try {codec.stop();} catch (Exception e) {e.printStackTrace();}
            try {codec.release();} catch (Exception e) {e.printStackTrace();}
            codec = null;
            // Back to INITIAL so doInit below recreates the codec with the stored format and the
            // new surface. Frames still in frameBuffer remain and are fed once decode starts a new
            // thread.
            state = STATE_INITIAL;
        }
        this.surface = surface;
        this.listener = listener;
        
        doInit();
    }


    /**
     * A null or empty sps or pps just omits that csd key. Any failure here, including one from
     * doInit, is printed and swallowed.
     */
    public void init(byte[] sps, byte[] pps, int width, int height) {
        try {
            Log.addLog("VideoDecoder: init: ", width, "x", height);

            format = MediaFormat.createVideoFormat(CODEC_TYPE_H264, width, height);
    
            if (sps != null && sps.length > 0) {
                Log.addLog("VideoDecoder: sps: ", Log.getHexString(sps, sps.length));
                format.setByteBuffer("csd-0", ByteBuffer.wrap(sps));
            }
            if (pps != null && pps.length > 0) {
                Log.addLog("VideoDecoder: pps: ", Log.getHexString(pps, pps.length));
                format.setByteBuffer("csd-1", ByteBuffer.wrap(pps));
            }
    
            doInit();
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void init2(byte[] sps, byte[] pps, int width, int height) {
    }


    /**
     * Once READY, a later format is stored but doInit does not apply it.
     */
    public void init(MediaFormat format) {
        this.format = format;
        doInit();
    }


    /**
     * Reads the color format from the format passed to init, not from the codec's output format.
     * Returns -1 when the codec is absent or the key is missing.
     */
    public int getOutputFormat() {
        if (codec == null) {
            Log.addLog("Cannot call VideoDecoder.getOutputFormat() because codec has not been initialized");
            return -1;
        }

        Log.addLog("VideoDecoder getOutputFormat: format=", format);
        if (!format.containsKey(MediaFormat.KEY_COLOR_FORMAT)) {
            Log.addLog("No format set, getOutputFormat failed");
            return -1;
        }

        Integer colorFormat = format.getInteger(MediaFormat.KEY_COLOR_FORMAT);
        Log.addLog("VideoDecoder getOutputFormat: vid format=", colorFormat);
        if (colorFormat == null) {
            Log.addLog("No format set, getOutputFormat failed");
            return -1;
        }

        Log.addLog("VideoDecoder getOutputFormat: returning=", colorFormat);
        return colorFormat;
    }


    private void doInit() {
        Log.addLog("VideoDecoder: doInit, current state=", state);

        // Only the first call that has a format starts the codec. doInit() itself does not
        // reconfigure it for a surface set later; setSurface() resets the state first.
        if (state == STATE_INITIAL && format != null) {

            try {
                // If creation throws, the error is printed and codec stays null, so the configure
                // call below throws NullPointerException out of doInit.
                codec = MediaCodec.createDecoderByType(CODEC_TYPE_H264);
            }
            catch (Throwable t) {
                t.printStackTrace();
            }

            Log.addLog("VideoDecoder: doInit: format=", format, ", surface=", surface);
            
            if (surface != null) {
                codec.configure(format, surface, null /*crypto*/, 0 /*flags*/);
                codec.setVideoScalingMode(MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
            }
            else {
                codec.configure(format, null /*surface*/, null /*crypto*/, 0 /*flags*/);
            }

            codec.start();
            // Both arrays are captured once; the output array is refreshed on
            // INFO_OUTPUT_BUFFERS_CHANGED.
            inputBuffers = codec.getInputBuffers();
            outputBuffers = codec.getOutputBuffers();

            Log.addLog("VideoDecoder: doInit, current state=", state);
            state = STATE_READY;

            Log.addLog("VideoDecoder: doInit: done");
        }
    }


    public void decode2(byte[] data, int dataSize, long ptime) {
    }


    /**
     * The whole array is copied so the caller may reuse it after return; dataSize later bounds how
     * much is queued. Frames arriving before READY or after close are dropped silently.
     */
    public void decode(byte[] data, int dataSize, long ptime) {
        int len = data.length;

        if (state == STATE_READY) {
            Frame frame = new Frame();
            frame.data = new byte[data.length];
            System.arraycopy(data, 0, frame.data, 0, data.length);
            frame.dataSize = dataSize;
            frame.ptime = ptime;


            frameBuffer.add(frame);

            if (decoderThread == null) {
                decoderThread = new DecoderThread(this);
                decoderThread.start();
            }
        }
    }



    /**
     * Each pass queues at most one pending frame, polls output once, then sleeps 10 ms.
     */
    class DecoderThread extends Thread {
        final VideoDecoder decoder;
        private boolean keepReading = true;

        DecoderThread (VideoDecoder decoder) {
            this.decoder = decoder;
        }

        @Override
        public void interrupt() {
            // The flag lets the loop end even when the interrupt lands in sleep, whose catch
            // clears the interrupt status.
            keepReading = false;
            super.interrupt();
        }

        @Override
        public void run() {
            try {
                long t = System.currentTimeMillis();
                // 10 ms, in microseconds, for both dequeue calls.
                final long kTimeOutUs = 10000;

                while (keepReading) {

                    if (decoder.frameBuffer.size() > 0) {

                        int inIndex = decoder.codec.dequeueInputBuffer(kTimeOutUs);
                        if (inIndex >= 0) {
                            ByteBuffer buffer = decoder.inputBuffers[inIndex];
                            // Only the position is reset; a frame that does not fit in the codec's
                            // input buffer is dropped and the buffer queued back empty.
                            buffer.position(0);

                            // Only this thread removes from frameBuffer, so the size check above
                            // still holds while decode appends.
                            Frame frame = decoder.frameBuffer.remove(0);
                            int size = frame.dataSize <= buffer.remaining() ? frame.dataSize : 0;
                            buffer.put(frame.data, 0, size);

                            decoder.codec.queueInputBuffer(inIndex, 0, size, frame.ptime, 0 /*flags*/);
                        }
                    }

                    MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

                    int outIndex = decoder.codec.dequeueOutputBuffer(info, kTimeOutUs);

                    if (outIndex >= 0) {
                        
                        // Copies info.size bytes from the start of the buffer and reads the color
                        // format per buffer on API 21+, otherwise from the codec-wide output
                        // format.
                        if (decoder.surface == null) {
                            Log.addLog("VideoDecoder: decode: dequeueOutputBuffer: format=", decoder.format);
                            ByteBuffer buffer = decoder.outputBuffers[outIndex];
                            byte[] frameData = new byte[info.size];
                            buffer.position(0);
                            buffer.get(frameData, 0, info.size);
                            MediaFormat format;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                format = decoder.codec.getOutputFormat(outIndex);
                            }
                            else {
                                format = decoder.codec.getOutputFormat();
                            }
                            decoder.nativeOnFrameDecoded(frameData, info.size, format.getInteger(MediaFormat.KEY_COLOR_FORMAT), info.presentationTimeUs);
                        }

                        decoder.codec.releaseOutputBuffer(outIndex, true /* render */);

                        // Listener exceptions are caught so a failing callback does not end the
                        // decode loop.
                        if (!decoder.isFirstFrameNotified) {
                            decoder.isFirstFrameNotified = true;
                            if (decoder.listener != null) {
                                try {
                                    decoder.listener.onVideoPlaybackReady();
                                }
                                catch (Throwable ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }

                    } else if (outIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                        // no output available yet
                    } else if (outIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        // some output buffers have changed, need to re-query them
                        Log.addLog("VideoDecoder: output INFO_OUTPUT_BUFFERS_CHANGED");
                        decoder.outputBuffers = decoder.codec.getOutputBuffers();

                    } else if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        // Subsequent data will conform to new format.
                        Log.addLog("VideoDecoder: output INFO_OUTPUT_FORMAT_CHANGED");
                        Log.addLog("VideoDecoder: format changed: new format=", decoder.codec.getOutputFormat());
                    } 

                    // Output reached end of stream, stop the loop
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        Log.addLog("VideoDecoder: output has reached end of stream");
                        keepReading = false;
                        break;
                    }

                    try {
                        // Interruption is swallowed here; keepReading decides whether the loop
                        // continues.
                        sleep(10);
                    } catch (Throwable ignore) {}
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            catch (Throwable t) {
                t.printStackTrace();
            }

            Log.addLog("VideoDecoder: decoder thread ended");
        }
    }


    private void close() {

        Log.addLog("VideoDecoder: close");

        if (state != STATE_TERMINATED) {
            state = STATE_TERMINATED;
        }
        else {
            return;
        }

        try {

            frameBuffer.clear();

            // The thread is stopped, with a join of up to 500 ms, before the codec is stopped, so
            // the loop is normally out of codec calls first.
            if (decoderThread != null) {
                try {decoderThread.interrupt();} catch (Exception e) {e.printStackTrace();}
                try {decoderThread.join(500);} catch (Exception e) {e.printStackTrace();}
                decoderThread = null;
            }

            if (codec != null) {
                try {codec.stop();} catch (Exception e) {e.printStackTrace();}
                try {codec.release();} catch (Exception e) {e.printStackTrace();}
                codec = null;
            }

        }
        catch (Throwable t) {
            t.printStackTrace();
        }
        finally {
            // Runs even if stopping failed, leaving every reference cleared for a closed decoder.
            decoderThread = null;
            codec = null;
            inputBuffers = null;
            outputBuffers = null;
            format = null;
            surface = null;
        }
    }
    


    //---- native methods ----------------------------------
    final native void nativeOnFrameDecoded(byte[] data, int size, int format, long timestamp);

    private static native boolean nativeInit();
    /**
     * Returns true whatever nativeInit returned.
     */
    public static boolean isSupported() {
        return true;
    }
    
    static {
        // Runs once when the class is first loaded; the boolean result is discarded.
        nativeInit();
    }

}
