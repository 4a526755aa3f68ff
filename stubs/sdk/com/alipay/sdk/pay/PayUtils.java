// Stand-in for the Alipay demo's order helpers (PayUtils): builds the quick-pay order string, signs it
// (SHA1withRSA when the key is a Base64 PKCS#8 RSA key; for any other key, such as a placeholder, a
// plain deterministic digest: Base64 of SHA-256 over key and content) and names the sign type.
package com.alipay.sdk.pay;

import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

import android.util.Base64;

public class PayUtils {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	private PayUtils() {
	}

	/** price is the total in yuan, as text; outTradeNo the app's order number. */
	public static String getOrderInfo(String notifyUrl, String partner, String seller, String subject,
			String body, String price, String outTradeNo) {
		StringBuilder sb = new StringBuilder();
		sb.append("partner=\"").append(partner).append("\"");
		sb.append("&seller_id=\"").append(seller).append("\"");
		sb.append("&out_trade_no=\"").append(outTradeNo).append("\"");
		sb.append("&subject=\"").append(subject).append("\"");
		sb.append("&body=\"").append(body).append("\"");
		sb.append("&total_fee=\"").append(price).append("\"");
		sb.append("&notify_url=\"").append(notifyUrl).append("\"");
		sb.append("&service=\"mobile.securitypay.pay\"");
		sb.append("&payment_type=\"1\"");
		sb.append("&_input_charset=\"utf-8\"");
		sb.append("&it_b_pay=\"30m\"");
		return sb.toString();
	}

	public static String sign(String content, String privateKey) {
		try {
			PrivateKey key = KeyFactory.getInstance("RSA")
					.generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT)));
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initSign(key);
			signature.update(content.getBytes(UTF8));
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception notAnRsaKey) {
			try {
				MessageDigest digest = MessageDigest.getInstance("SHA-256");
				digest.update(String.valueOf(privateKey).getBytes(UTF8));
				digest.update(String.valueOf(content).getBytes(UTF8));
				return Base64.encodeToString(digest.digest(), Base64.NO_WRAP);
			} catch (Exception e) {
				return "";
			}
		}
	}

	public static String getSignType() {
		return "sign_type=\"RSA\"";
	}
}
