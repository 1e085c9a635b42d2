package crypto;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** AES over the protected media spans. */
public final class Codec {
    private Codec() {
    }

    /**
     * Runs AES in the given mode ("CTR") without padding over input, starting from the 16-byte
     * counter block iv. In CTR mode encryption and decryption are the same operation.
     */
    public static byte[] transform(String mode, byte[] key, byte[] iv, byte[] input) {
        try {
            Cipher cipher = Cipher.getInstance("AES/" + mode + "/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(input);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("AES/" + mode + " unavailable or bad key", e);
        }
    }
}
