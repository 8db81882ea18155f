package com.garrimex.meitian.utils;

import android.util.Base64;

import com.android.common.utils.StringUtils;
import com.garrimex.meitian.net.request.EquipmentMTRequest;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Encrypts with the app's RSA public key; the server holds the private key.
 */
public class MTSppidUtils {
    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDX9WZUnnX9elMo/kPfDVYJY9zMaGiTUE6lIzJmQEtBfWbzfQHplS68Qs5Tt20M/RkZXXuVVtCa/No7/yPgpQq2UZES8QlkBcikukacSUvKgx+ro4k2vCD+CAUiCc4dIgPT2kX9Ij7oxClMy1LDcKk/31ADr656pV4fwsk9KPdLOwIDAQAB";

    /**
     * RSA/ECB/PKCS1Padding encryption of text, Base64 without line breaks; "" on failure.
     */
    public static String rsa(String text) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.NO_WRAP)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The sppid header: "equipmentid#optime" of the request, plus "#extra" when given, encrypted.
     */
    public static String getHeaderSppid(EquipmentMTRequest request, String extra) {
        String text = request.getEquipmentid() + "#" + request.getOptime();
        if (!StringUtils.isEmpty(extra)) {
            text += "#" + extra;
        }
        return rsa(text);
    }
}
