/*
 * Checks ShareSigner. signParams adds a sign entry equal to a fixed MD5 hex string, turns a sid of
 * " null " into an empty string and leaves other values as they are; md5Hex refuses an empty
 * certificate.
 */
package com.galdarex.fishes.share;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;
import org.junit.Test;

public class ShareSignerTest {
    @Test
    public void signsWithCertificateMd5AndBlanksNullSid() {
        Map<String, Object> params = new HashMap<>();
        params.put("sid", " null ");
        params.put("c", "1");
        Map<String, Object> signed = ShareSigner.signParams(params, "abc".getBytes());
        assertEquals("900150983cd24fb0d6963f7d28e17f72", signed.get("sign"));
        assertEquals("", signed.get("sid"));
        assertEquals("1", signed.get("c"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void refusesMissingCertificate() {
        ShareSigner.md5Hex(new byte[0]);
    }
}
