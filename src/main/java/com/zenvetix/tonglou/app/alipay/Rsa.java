package com.zenvetix.tonglou.app.alipay;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * RSA signing of the Alipay order string.
 */
public class Rsa {

	/**
	 * Signs content (UTF-8) with SHA1withRSA under privateKey, a base64 PKCS#8 key, and returns
	 * the signature in base64.
	 */
	public static String sign(String content, String privateKey) throws GeneralSecurityException {
		PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
		Signature signature = Signature.getInstance("SHA1WithRSA");
		signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(keySpec));
		signature.update(content.getBytes(StandardCharsets.UTF_8));
		return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
	}
}
