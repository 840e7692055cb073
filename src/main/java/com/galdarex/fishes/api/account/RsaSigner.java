/*
 * Produces a SHA1withRSA signature over the UTF-8 bytes of content, using a Base64 PKCS#8 RSA
 * private key decoded by Base64Codec, and returns it as Base64 text. Any failure, including a key
 * string Base64Codec rejects as null, is printed and yields null.
 */
package com.galdarex.fishes.api.account;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class RsaSigner {
    private static final String CHARSET = "UTF-8";
    private static final String KEY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1WithRSA";

    public static String sign(String content, String privateKey) {
        try {
            PKCS8EncodedKeySpec k = new PKCS8EncodedKeySpec(Base64Codec.decode(privateKey));
            KeyFactory f = KeyFactory.getInstance(KEY_ALGORITHM);
            PrivateKey r = f.generatePrivate(k);
            Signature s = Signature.getInstance(SIGNATURE_ALGORITHM);
            s.initSign(r);
            s.update(content.getBytes(CHARSET));
            return Base64Codec.encode(s.sign());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
