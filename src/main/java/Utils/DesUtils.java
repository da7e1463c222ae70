/*
 * Encrypts and decrypts UTF-8 text with single DES in ECB mode with PKCS5 padding, building a
 * fresh Cipher for every call.
 */
package Utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES 加密/解密（密钥取 key 的前 8 个字节），密文以 Base64 文本保存。
 */
public class DesUtils {

    private Cipher cipher(int mode, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        // A key shorter than 8 UTF-8 bytes makes DESKeySpec throw InvalidKeyException.
        cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes("UTF-8"))));
        return cipher;
    }

    public String encrypt(String key, String data) throws Exception {
        return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    public String decrypt(String key, String data) throws Exception {
        // Malformed Base64 input makes Base64.decode throw IllegalArgumentException before any
        // decryption.
        return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(data, Base64.NO_WRAP)), "UTF-8");
    }
}
