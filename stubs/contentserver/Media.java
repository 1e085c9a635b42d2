// Stand-in part of the media host (see ContentServer): each episode's plain sample bytes and, for
// protected series, the AES-CTR span encryption and the withheld prefix that its video model carries.
package contentserver;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class Media {
    /** Bytes [start, end) are encrypted with the counter block iv, starting ivOffset bytes into its keystream. */
    static final class Span {
        final long start;
        final long end;
        final byte[] iv;
        final long ivOffset;

        Span(long start, long end, byte[] iv, long ivOffset) {
            this.start = start;
            this.end = end;
            this.iv = iv;
            this.ivOffset = ivOffset;
        }
    }

    /** How long the withheld head of a protected file is (the video model's "prefix"). */
    static final int PREFIX_BYTES = 1024;

    final String episodeId;
    final byte[] plain;
    /** What the media host serves: the plain bytes, or for protected media the encrypted bytes with the prefix blanked. */
    final byte[] served;
    /** Null for unprotected media. */
    final byte[] key;
    final byte[] prefix;
    final List<Span> spans;

    private Media(String episodeId, byte[] plain, byte[] served, byte[] key, byte[] prefix, List<Span> spans) {
        this.episodeId = episodeId;
        this.plain = plain;
        this.served = served;
        this.key = key;
        this.prefix = prefix;
        this.spans = spans;
    }

    static Media build(byte[] sample, Catalog.Entry series, String episodeId) {
        byte[] plain = plainBytes(sample, episodeId, series.mediaBytes);
        if (!series.isProtected) {
            return new Media(episodeId, plain, plain, null, new byte[0], List.of());
        }
        byte[] key = Arrays.copyOf(sha256("exampletv-key:" + series.id), 16);
        List<Span> spans = new ArrayList<>();
        // One span in every 64 KiB: starts, lengths and keystream offsets vary so that no span
        // lines up with AES blocks; span 1's counter wraps past 2^128.
        for (int i = 0; (long) i * 65536 < plain.length; i++) {
            long start = (long) i * 65536 + (i % 2) * 37;
            long end = Math.min(plain.length, start + 16384 + i * 1000L);
            if (start >= end) {
                break;
            }
            byte[] iv = Arrays.copyOf(sha256("exampletv-iv:" + episodeId + ":" + i), 16);
            if (i == 1) {
                Arrays.fill(iv, (byte) 0xFF);
                iv[15] = (byte) 0xF8;
            }
            spans.add(new Span(start, end, iv, (i * 53L) % 200));
        }
        byte[] encrypted = plain.clone();
        for (Span span : spans) {
            encrypt(key, span, encrypted);
        }
        int prefixLength = Math.min(PREFIX_BYTES, encrypted.length);
        byte[] prefix = Arrays.copyOf(encrypted, prefixLength);
        byte[] served = encrypted.clone();
        Arrays.fill(served, 0, prefixLength, (byte) 0);
        return new Media(episodeId, plain, served, key, prefix, spans);
    }

    /** A text line naming the episode, then the shipped sample.bin over and over, each 4 KiB block varied by its index. */
    static byte[] plainBytes(byte[] sample, String episodeId, int size) {
        byte[] out = new byte[size];
        byte[] header = ("EXAMPLETV-SAMPLE " + episodeId + "\n").getBytes(StandardCharsets.UTF_8);
        int seed = episodeId.hashCode();
        for (int i = 0; i < size; i++) {
            int block = i / sample.length;
            out[i] = (byte) (sample[i % sample.length] ^ (block * 31 + seed));
        }
        System.arraycopy(header, 0, out, 0, Math.min(header.length, size));
        return out;
    }

    /** AES-CTR over the span, in place; the same operation decrypts. */
    static void encrypt(byte[] key, Span span, byte[] data) {
        int blockOffset = (int) (span.ivOffset % 16);
        BigInteger counter = new BigInteger(1, span.iv).add(BigInteger.valueOf(span.ivOffset / 16))
                .and(BigInteger.ONE.shiftLeft(128).subtract(BigInteger.ONE));
        byte[] raw = counter.toByteArray();
        byte[] block = new byte[16];
        int copy = Math.min(16, raw.length);
        System.arraycopy(raw, raw.length - copy, block, 16 - copy, copy);
        int length = (int) (span.end - span.start);
        byte[] input = new byte[blockOffset + length];
        System.arraycopy(data, (int) span.start, input, blockOffset, length);
        try {
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(block));
            byte[] out = cipher.doFinal(input);
            System.arraycopy(out, blockOffset, data, (int) span.start, length);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) {
            out.append(String.format("%02x", b & 0xFF));
        }
        return out.toString();
    }
}
