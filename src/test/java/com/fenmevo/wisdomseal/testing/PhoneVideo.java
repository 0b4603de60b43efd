/*
 * Gives tests video without a real encoder: a camcorder profile for the back camera, a
 * MediaRecorder shadow that on stop writes an MP4 of grey H.264 frames sized to how long it ran,
 * and a MediaCodec shadow that forwards a decoder's rendered output into an encoder's input
 * surface. write builds the file from Bits (bit-level H.264 syntax), nal (Annex B framing) and Box
 * (MP4 boxes), then registers the same track and samples for that path with ShadowMediaExtractor.
 */
package com.fenmevo.wisdomseal.testing;

import android.graphics.SurfaceTexture;
import android.media.CamcorderProfile;
import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.view.Surface;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * The phone's video: the back camera's camcorder profile (480p, 30 fps), a recorder that writes a
 * playable MP4 (H.264, grey frames for the time it ran, no sound track) where the app asks, the
 * media extractor reading that file, and codecs whose input surface takes what a decoder renders
 * onto it.
 */
public final class PhoneVideo {
    /**
     * Holds only static members and nested shadows, so it is never instantiated.
     */
    private PhoneVideo() {
    }

    /** The back camera (id 0) records 480p at 30 frames a second. */
    public static void camcorder() {
        // 720 by 480 at 30 frames a second; a recording set from it is written as 45 by 30
        // macroblocks.
        CamcorderProfile p = ShadowCamcorderProfile.createProfile(0, CamcorderProfile.QUALITY_480P,
                MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 2_000_000, 30, 720, 480,
                MediaRecorder.AudioEncoder.AAC, 96_000, 44_100, 1);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P, p);
        // Registered under QUALITY_HIGH as well, so a lookup by either quality finds the same
        // profile.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH, p);
    }

    /** On stop() the recording is in the output file: one grey frame per frame time since start(); with none yet, stop() throws as MediaRecorder's does. */
    @Implements(MediaRecorder.class)
    public static class Recorder extends ShadowMediaRecorder {
        private long started;

        @Implementation
        @Override
        protected void start() {
            super.start();
            // Under Robolectric SystemClock moves with the looper clock, so the elapsed time is
            // what the test idled, for example 10 ms per round of Phone.until.
            started = SystemClock.uptimeMillis();
        }

        @Implementation
        @Override
        protected void stop() {
            super.stop();
            // A recorder whose frame rate was never set reports 0 and falls back to 30.
            int rate = getVideoFrameRate() > 0 ? getVideoFrameRate() : 30;
            // Frames are elapsed ms times rate over 1000, capped at 60 s: 2500 ms at 30 fps gives
            // 75 frames; under 34 ms gives 0.
            int frames = (int) Math.min(rate * 60L, (SystemClock.uptimeMillis() - started) * rate / 1000);
            if (frames == 0) {
                throw new RuntimeException("stop failed: no video data received");
            }
            try {
                write(getOutputPath(), getVideoWidth(), getVideoHeight(), rate, frames);
            } catch (IOException e) {
                // stop cannot throw a checked exception, so the I/O failure is wrapped.
                throw new RuntimeException("stop failed", e);
            }
        }
    }

    /** A codec; one configured to render onto another's input surface feeds that one. */
    @Implements(MediaCodec.class)
    public static class Codec extends ShadowMediaCodec {
        /**
         * Maps each input surface to the codec that created it, by identity; synchronized because
         * codecs may be driven from other threads.
         */
        private static final Map<Surface, MediaCodec> INPUT_SURFACES = Collections.synchronizedMap(new IdentityHashMap<>());
        @RealObject
        private MediaCodec codec;
        /**
         * The codec this one renders into, set at configure time; null when it renders nowhere
         * known.
         */
        private MediaCodec target;
        /**
         * releaseOutputBuffer only receives an index, so the BufferInfo from each dequeue is kept
         * here; indices of 64 and above are not recorded and never forwarded.
         */
        private final MediaCodec.BufferInfo[] infos = new MediaCodec.BufferInfo[64];

        @Implementation
        protected Surface createInputSurface() {
            // The surface only serves as a key in INPUT_SURFACES.
            Surface surface = new Surface(new SurfaceTexture(0));
            INPUT_SURFACES.put(surface, codec);
            return surface;
        }

        @Implementation(minSdk = 27)
        @Override
        protected void native_configure(String[] keys, Object[] values, Surface surface, MediaCrypto crypto,
                                        @ClassName("android.os.IHwBinder") Object descrambler, int flags) {
            super.native_configure(keys, values, surface, crypto, descrambler, flags);
            // A decoder configured with an encoder's input surface gets that encoder as target.
            target = surface == null ? null : INPUT_SURFACES.get(surface);
        }

        @Implementation
        @Override
        protected int native_dequeueOutputBuffer(MediaCodec.BufferInfo info, long timeoutUs) {
            int index = super.native_dequeueOutputBuffer(info, timeoutUs);
            if (index >= 0 && index < infos.length) {
                // A copy, since the caller may reuse its BufferInfo for the next dequeue.
                infos[index] = new MediaCodec.BufferInfo();
                infos[index].set(info.offset, info.size, info.presentationTimeUs, info.flags);
            }
            return index;
        }

        @Implementation
        @Override
        protected void releaseOutputBuffer(int index, boolean render) {
            MediaCodec.BufferInfo info = index >= 0 && index < infos.length ? infos[index] : null;
            // Only rendered, non-empty buffers with a known target and info are forwarded.
            if (render && target != null && info != null && info.size > 0) {
                ByteBuffer frame = codec.getOutputBuffer(index);
                // Narrows the output buffer to the decoded bytes before copying them.
                frame.limit(info.offset + info.size).position(info.offset);
                feed(target, frame, info.presentationTimeUs, 0);
            }
            // Released only after feed has copied the bytes out.
            super.releaseOutputBuffer(index, render);
        }

        @Implementation
        protected void signalEndOfInputStream() {
            // An encoder fed through a surface gets no queueInputBuffer from the app, so end of
            // stream is queued to its own input as an empty flagged buffer.
            feed(codec, ByteBuffer.allocate(0), 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }

        private static void feed(MediaCodec to, ByteBuffer data, long timeUs, int flags) {
            // Waits up to one second for an input buffer; when none frees, the data is dropped.
            int in = to.dequeueInputBuffer(1_000_000);
            if (in >= 0) {
                ByteBuffer buffer = to.getInputBuffer(in);
                // Copies as much as the input buffer holds, truncating the rest.
                int size = Math.min(data.remaining(), buffer.remaining());
                data.limit(data.position() + size);
                buffer.put(data);
                to.queueInputBuffer(in, 0, size, timeUs, flags);
            }
        }
    }

    /** An MP4 of grey H.264 frames (baseline, one IDR slice each), and the same track for Robolectric's MediaExtractor. */
    static void write(String path, int width, int height, int rate, int frames) throws IOException {
        // Size in 16-pixel macroblocks, at least one: 720 gives 45, 100 gives 6 (coded as 96).
        int w = Math.max(1, width / 16);
        int h = Math.max(1, height / 16);
        // The two ue values after the constraint bytes' run of zeros carry the width and height in
        // macroblocks minus one.
        byte[] sps = nal(0x67, new Bits().u(8, 66).u(8, 0xC0).u(8, 30).ue(0).ue(0).ue(0).ue(0).ue(1).u(1, 0)
                .ue(w - 1).ue(h - 1).u(3, 6).u(1, 0).rbsp());
        byte[] pps = nal(0x68, new Bits().ue(0).ue(0).u(2, 0).ue(0).ue(0).ue(0).u(3, 0).ue(0).ue(0).ue(0).u(3, 0).rbsp());
        ByteArrayOutputStream samples = new ByteArrayOutputStream();
        int[] sizes = new int[frames];
        for (int f = 0; f < frames; f++) {
            // every macroblock I_16x16 with DC prediction and no residual
            Bits slice = new Bits().ue(0).ue(7).ue(0).u(4, 0).ue(f % 2).u(4, 0).u(2, 0).ue(0);
            // One macroblock entry each, w times h: 45 by 30 gives 1350.
            for (int mb = 0; mb < w * h; mb++) {
                slice.ue(3).ue(0).ue(0).u(1, 1);
            }
            byte[] idr = nal(0x65, slice.rbsp());
            // The stored sample is a 4-byte length plus the NAL without its 4-byte start code, so
            // its size equals idr.length.
            sizes[f] = idr.length;
            new DataOutputStream(samples).writeInt(idr.length - 4);
            samples.write(idr, 4, idr.length - 4);
        }
        // Duration in ms: 75 frames at 30 fps give 2500.
        int duration = frames * 1000 / rate;
        // Profile, compatibility and level repeat the SPS bytes; 0xFF sets 4-byte NAL lengths,
        // matching the writeInt above, and 0xE1 declares one SPS; parameter sets are copied
        // without start codes.
        Box avcc = new Box("avcC").u8(1).u8(66).u8(0xC0).u8(30).u8(0xFF).u8(0xE1).u16(sps.length - 4).bytes(sps, 4)
                .u8(1).u16(pps.length - 4).bytes(pps, 4);
        // Reserved zeros, data reference 1, then the coded size in pixels.
        Box avc1 = new Box("avc1").u32(0).u16(0).u16(1).u32(0).u32(0).u32(0).u32(0).u16(w * 16).u16(h * 16)
                .u32(0x480000).u32(0x480000).u32(0).u16(1).bytes(new byte[32], 0).u16(0x18).u16(0xFFFF).box(avcc);
        // Sample size 0 means each of the frames has its own size entry.
        Box stsz = new Box("stsz").u32(0).u32(0).u32(frames);
        for (int size : sizes) {
            stsz.u32(size);
        }
        Box ftyp = new Box("ftyp").text("isom").u32(512).text("isomiso2avc1mp41");
        // The file is ftyp, mdat, moov, so the first sample starts after ftyp and the 8-byte mdat
        // header; stco's single chunk offset points there.
        int mdatStart = ftyp.size() + 8;
        // One stts run of frames each lasting 1000 ticks, and one chunk holding every frame.
        Box stbl = new Box("stbl").box(new Box("stsd").u32(0).u32(1).box(avc1))
                .box(new Box("stts").u32(0).u32(1).u32(frames).u32(1000))
                .box(new Box("stsc").u32(0).u32(1).u32(1).u32(frames).u32(1)).box(stsz)
                .box(new Box("stco").u32(0).u32(1).u32(mdatStart));
        // The dref entry's flag 1 says the media data is in this same file.
        Box minf = new Box("minf").box(new Box("vmhd").u32(1).u32(0).u32(0))
                .box(new Box("dinf").box(new Box("dref").u32(0).u32(1).box(new Box("url ").u32(1)))).box(stbl);
        // Timescale rate times 1000 with 1000 ticks a sample makes each frame last 1/rate s.
        Box mdia = new Box("mdia").box(new Box("mdhd").u32(0).u32(0).u32(0).u32(rate * 1000).u32(frames * 1000).u16(0x55C4).u16(0))
                .box(new Box("hdlr").u32(0).u32(0).text("vide").u32(0).u32(0).u32(0).text("VideoHandler").u8(0)).box(minf);
        // Flags 3 mark the track enabled and in the movie; track id 1, duration in the movie's ms,
        // width and height in 16.16 fixed point.
        Box tkhd = new Box("tkhd").u32(3).u32(0).u32(0).u32(1).u32(0).u32(duration).u32(0).u32(0).u32(0).u32(0).matrix()
                .u32(w * 16 << 16).u32(h * 16 << 16);
        // Movie timescale of 1000, so durations are in ms; the last field names 2 as the next free
        // track id.
        Box mvhd = new Box("mvhd").u32(0).u32(0).u32(0).u32(1000).u32(duration).u32(0x10000).u16(0x100).u16(0).u32(0).u32(0)
                .matrix().bytes(new byte[24], 0).u32(2);
        Box moov = new Box("moov").box(mvhd).box(new Box("trak").box(tkhd).box(mdia));
        // The write order here must match the layout mdatStart assumed.
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(path))) {
            ftyp.writeTo(out);
            out.writeInt(8 + samples.size());
            out.writeBytes("mdat");
            samples.writeTo(out);
            moov.writeTo(out);
        }
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, w * 16, h * 16);
        // KEY_DURATION is in microseconds, hence ms times 1000.
        format.setLong(MediaFormat.KEY_DURATION, duration * 1000L);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, rate);
        // csd-0 and csd-1 carry the SPS and PPS with their Annex B start codes.
        format.setByteBuffer("csd-0", ByteBuffer.wrap(sps));
        format.setByteBuffer("csd-1", ByteBuffer.wrap(pps));
        // The registered samples are the length-prefixed frames, the same bytes as mdat's payload.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), format, samples.toByteArray());
    }

    /** An MP4 box: its fields, then the boxes inside. */
    private static final class Box {
        private final ByteArrayOutputStream body = new ByteArrayOutputStream();
        /**
         * data writes through to body, so nested boxes land after the fields written so far.
         */
        private final DataOutputStream data = new DataOutputStream(body);
        private final String type;

        Box(String type) {
            this.type = type;
        }

        /**
         * ByteArrayOutputStream.write keeps only the low 8 bits.
         */
        Box u8(int v) {
            body.write(v);
            return this;
        }

        /**
         * Big-endian: high byte first.
         */
        Box u16(int v) {
            return u8(v >> 8).u8(v);
        }

        Box u32(int v) {
            // The unsigned shift keeps a negative value's top half from sign-extending.
            return u16(v >>> 16).u16(v);
        }

        Box text(String s) {
            return bytes(s.getBytes(StandardCharsets.US_ASCII), 0);
        }

        Box bytes(byte[] b, int from) {
            body.write(b, from, b.length - from);
            return this;
        }

        /** The unity matrix. */
        Box matrix() {
            // 16.16 fixed point for the scale entries and 2.30 for the last, each meaning 1.
            return u32(0x10000).u32(0).u32(0).u32(0).u32(0x10000).u32(0).u32(0).u32(0).u32(0x40000000);
        }

        Box box(Box inner) {
            try {
                inner.writeTo(data);
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            return this;
        }

        /**
         * The 8-byte header of size and type counts toward the size.
         */
        int size() {
            return 8 + body.size();
        }

        void writeTo(DataOutputStream out) throws IOException {
            out.writeInt(size());
            // Assumes a four-character type, as in "url ".
            out.writeBytes(type);
            body.writeTo(out);
        }
    }

    /** A NAL unit in Annex B: start code, header, the payload with emulation prevention. */
    private static byte[] nal(int header, byte[] rbsp) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Four-byte start code, then the header byte.
        out.write(0);
        out.write(0);
        out.write(0);
        out.write(1);
        out.write(header);
        int zeros = 0;
        for (byte b : rbsp) {
            // After two zero bytes, a byte of 0 to 3 gets 0x03 inserted before it: 00 00 01
            // becomes 00 00 03 01.
            if (zeros >= 2 && (b & 0xFF) <= 3) {
                out.write(3);
                zeros = 0;
            }
            out.write(b);
            zeros = b == 0 ? zeros + 1 : 0;
        }
        return out.toByteArray();
    }

    /** An H.264 bit writer: u(n), ue(v), and the RBSP trailing bits. */
    private static final class Bits {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        /**
         * Bits gathered so far for the next byte, most significant first; count says how many, 0
         * to 7.
         */
        private int current;
        private int count;

        Bits u(int bits, int value) {
            for (int i = bits - 1; i >= 0; i--) {
                current = current << 1 | (value >> i) & 1;
                // A full byte is flushed and the accumulator cleared.
                if (++count == 8) {
                    out.write(current);
                    current = count = 0;
                }
            }
            return this;
        }

        Bits ue(int value) {
            // Exp-Golomb: value+1 has length bits, written after length-1 zeros; ue(0) is 1, ue(3)
            // is 00100.
            int length = 32 - Integer.numberOfLeadingZeros(value + 1);
            return u(length - 1, 0).u(length, value + 1);
        }

        byte[] rbsp() {
            // The stop bit, then zeros up to a byte boundary; none are added when the stop bit
            // completes a byte.
            u(1, 1);
            while (count != 0) {
                u(1, 0);
            }
            return out.toByteArray();
        }
    }
}
