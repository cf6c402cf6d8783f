/*
 * JUnit tests that check the decoders in org.soldenor.core against encoders from the XZ for Java
 * library. The branch-filter test encodes random data with each library filter, then undoes it
 * with the matching BranchFilter in random-sized pieces. The range-coder test writes a mixed
 * series of bits, bit trees, reverse bit trees and direct bits, then reads them back in the same
 * order. The last test expects DecodeException for bad headers and for reading past the end of the
 * input.
 */
package org.soldenor.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Arrays;
import java.util.Random;

import org.junit.Test;
import org.soldenor.core.filter.ArmFilter;
import org.soldenor.core.filter.ArmThumbFilter;
import org.soldenor.core.filter.BranchFilter;
import org.soldenor.core.filter.Ia64Filter;
import org.soldenor.core.filter.PowerPcFilter;
import org.soldenor.core.filter.SparcFilter;
import org.soldenor.core.filter.X86Filter;
import org.soldenor.core.rangecoder.StreamRangeDecoder;
import org.tukaani.xz.rangecoder.RangeEncoderToStream;
import org.tukaani.xz.simple.ARM;
import org.tukaani.xz.simple.ARMThumb;
import org.tukaani.xz.simple.IA64;
import org.tukaani.xz.simple.PowerPC;
import org.tukaani.xz.simple.SPARC;
import org.tukaani.xz.simple.SimpleFilter;
import org.tukaani.xz.simple.X86;

public class CoreTest {

    @Test
    public void eachFilterUndoesItsEncoder() {
        // Encoder and decoder must share the same start offset, or the converted branch targets
        // would not map back.
        int start = 4096;
        // The encoders and decoders arrays are paired by index, one architecture per slot.
        SimpleFilter[] encoders = { new X86(true, start), new ARM(true, start), new ARMThumb(true, start),
                new PowerPC(true, start), new SPARC(true, start), new IA64(true, start) };
        BranchFilter[] decoders = { new X86Filter(start), new ArmFilter(start), new ArmThumbFilter(start),
                new PowerPcFilter(start), new SparcFilter(start), new Ia64Filter(start) };
        // Fixed seeds make every run use the same data and piece sizes.
        Random random = new Random(7);
        for (int f = 0; f < encoders.length; f++) {
            byte[] original = new byte[1 << 16];
            random.nextBytes(original);
            byte[] buf = original.clone();
            encoders[f].code(buf, 0, buf.length);
            // Guards against a pass where the encoder changed nothing, which would make the round
            // trip meaningless.
            assertFalse(Arrays.equals(original, buf));
            // Decoded in pieces, as a stream hands them on: an unprocessed tail comes again.
            int pos = 0;
            while (pos < buf.length) {
                // Each piece is 1 to 64 bytes and never runs past the buffer's end.
                int len = Math.min(buf.length - pos, 1 + random.nextInt(64));
                int done = decoders[f].filter(buf, pos, len);
                // When the final piece converts nothing, pos can no longer advance, so the loop
                // stops instead of spinning.
                if (done == 0 && pos + len == buf.length) {
                    break;
                }
                pos += done;
            }
            assertArrayEquals(decoders[f].getClass().getSimpleName(), original, buf);
        }
    }

    @Test
    public void rangeDecoderReadsWhatAnEncoderWrote() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        RangeEncoderToStream encoder = new RangeEncoderToStream(out);
        // Probability arrays sized for one bit, a 16-entry tree for 4-bit values and an 8-entry
        // reverse tree for 3-bit values.
        short[] bitProbs = probs(1);
        short[] treeProbs = probs(16);
        short[] reverseProbs = probs(8);
        Random random = new Random(3);
        int[] values = new int[400];
        for (int i = 0; i < values.length; i++) {
            // i % 4 picks the coding kind; tree values are drawn below 16 (4 bits) and the others
            // below 8 (3 bits).
            values[i] = random.nextInt(i % 4 == 1 ? 16 : 8);
            if (i % 4 == 0) {
                // Mostly zero bits, so that the adaptive probability matters.
                values[i] = random.nextInt(10) == 0 ? 1 : 0;
                encoder.encodeBit(bitProbs, 0, values[i]);
            } else if (i % 4 == 1) {
                encoder.encodeBitTree(treeProbs, values[i]);
            } else if (i % 4 == 2) {
                encoder.encodeReverseBitTree(reverseProbs, values[i]);
            } else {
                encoder.encodeDirectBits(values[i], 3);
            }
        }
        encoder.finish();
        byte[] data = out.toByteArray();

        StreamRangeDecoder decoder = new StreamRangeDecoder();
        decoder.initialize(new DataInputStream(new ByteArrayInputStream(data)), data.length);
        // The decoder gets fresh arrays with the same starting values, because its adaptive
        // probabilities must change exactly as the encoder's did.
        bitProbs = probs(1);
        treeProbs = probs(16);
        reverseProbs = probs(8);
        for (int i = 0; i < values.length; i++) {
            // Reads back in the same four-kind order that was used for writing.
            int value = i % 4 == 0 ? decoder.decodeBit(bitProbs, 0)
                    : i % 4 == 1 ? decoder.decodeBitTree(treeProbs)
                    : i % 4 == 2 ? decoder.decodeReverseBitTree(reverseProbs) : decoder.decodeDirectBits(3);
            assertEquals("value " + i, values[i], value);
        }
        // After the last value, the decoder must report that it is finished.
        decoder.normalize();
        assertTrue(decoder.isFinished());
    }

    @Test
    public void rangeDecoderRefusesBadInput() throws Exception {
        // Expects the decoder to refuse a 5-byte input that starts with 1 and an input of only 4
        // bytes.
        expectDecodeException(new byte[] { 1, 0, 0, 0, 0 }, 5);
        expectDecodeException(new byte[] { 0, 0, 0, 0 }, 4);

        StreamRangeDecoder decoder = new StreamRangeDecoder();
        // Five zero bytes pass initialize, but 64 reads of 8 direct bits need far more input than
        // remains, so a DecodeException must come.
        decoder.initialize(new DataInputStream(new ByteArrayInputStream(new byte[5])), 5);
        try {
            for (int i = 0; i < 64; i++) {
                decoder.decodeDirectBits(8);
            }
            fail("decoded past the end of the input");
        } catch (DecodeException expected) {
        }
    }

    /**
     * fail throws an AssertionError, which is not a DecodeException, so it escapes the catch and
     * fails the test.
     */
    private static void expectDecodeException(byte[] data, int length) throws Exception {
        try {
            new StreamRangeDecoder().initialize(new DataInputStream(new ByteArrayInputStream(data)), length);
            fail("accepted " + Arrays.toString(data));
        } catch (DecodeException expected) {
        }
    }

    private static short[] probs(int size) {
        short[] probs = new short[size];
        // 0x400 is the midpoint of the range coder's 11-bit probability scale, meaning equal odds
        // for 0 and 1.
        Arrays.fill(probs, (short) 0x400);
        return probs;
    }
}
