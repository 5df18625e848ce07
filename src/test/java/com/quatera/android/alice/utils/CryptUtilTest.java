/*
 * Builds a roulette .dat file as the server would, by encrypting a one-entry plist. It then checks
 * that CryptUtil.decryptDat returns exactly the original bytes and that DecoRoulette.create reads
 * id, hour, the English title and the decos from them. It runs under Robolectric.
 */
package com.quatera.android.alice.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.quatera.android.alice.model.api.DecoRoulette;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A roulette .dat file as the server publishes it: AES-128-CBC, zero IV, key MD5 of the dat secret. */
@RunWith(RobolectricTestRunner.class)
public class CryptUtilTest {
    /**
     * One dict with id 3, 72 hours and two deco slots; the second slot has amount 0, so only deco
     * 501 is expected back.
     */
    private static final String PLIST = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><array><dict>"
            + "<key>id</key><integer>3</integer><key>start_time</key><date>2024-01-01T00:00:00Z</date>"
            + "<key>hour</key><integer>72</integer>"
            + "<key>series_title_ja</key><string>t</string><key>series_title_en</key><string>Tea party</string>"
            + "<key>series_title_ko</key><string>t</string><key>series_title_zh</key><string>t</string>"
            + "<key>category_ja</key><string>c</string><key>category_en</key><string>c</string>"
            + "<key>category_ko</key><string>c</string><key>category_zh</key><string>c</string>"
            + "<key>price</key><integer>100</integer><key>first_price</key><integer>20</integer>"
            + "<key>deco_id1</key><integer>501</integer><key>amount1</key><integer>2</integer>"
            + "<key>deco_id2</key><integer>502</integer><key>amount2</key><integer>0</integer>"
            + "</dict></array></plist>";

    @Test
    public void decodesRouletteDatFile() throws Exception {
        // MD5 yields 16 bytes, the key length AES-128 needs.
        byte[] key = MessageDigest.getInstance("MD5").digest("YOUR_DAT_SECRET_KEY".getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The IV must be one 16-byte AES block.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
        byte[] dat = cipher.doFinal(PLIST.getBytes(StandardCharsets.UTF_8));

        // decryptDat must undo both the cipher and the PKCS5 padding, so its result equals the
        // plist bytes with nothing left over.
        assertArrayEquals(PLIST.getBytes(StandardCharsets.UTF_8), CryptUtil.decryptDat(dat));
        // create is handed the encrypted bytes, not the plist, so it must decrypt as well as
        // parse.
        DecoRoulette roulette = DecoRoulette.create(dat);
        assertNotNull(roulette);
        assertEquals(3, roulette.id);
        assertEquals(72, roulette.hour);
        assertEquals("Tea party", roulette.series_title_en);
        // a zero amount ends the list of decos
        assertArrayEquals(new int[] {501}, roulette.deco_ids);
    }
}
