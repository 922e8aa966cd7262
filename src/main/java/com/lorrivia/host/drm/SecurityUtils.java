/*
 * Decodes Base64 RSA public keys, hashes an installed package's first signing certificate with
 * SHA-1, and checks SHA1withRSA signatures over string data. A key built by generatePublicKey is
 * meant to be passed to verify; both use the Base64 DEFAULT flag (0). Malformed Base64 or key
 * bytes reach callers as IllegalArgumentException, while crypto failures in verify are logged and
 * reported as false.
 */
package com.lorrivia.host.drm;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * <p>
 * Security-related methods: public key decoding, package signature hashing
 * and signature verification.
 * </p>
 * 
 */
public class SecurityUtils {

	public static final String TAG = SecurityUtils.class.getSimpleName();
	private static final String KEY_FACTORY_ALGORITHM = "RSA";
	/**
	 * Must match the algorithm the data was signed with, or verify returns false.
	 */
	private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";
	
	public static PublicKey generatePublicKey(String encodedPublicKey) {
		try {
			// Flag 0 is Base64.DEFAULT; malformed Base64 throws IllegalArgumentException, caught
			// below.
			byte[] decodedKey = Base64.decode(encodedPublicKey, 0);
			KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
			
			// The bytes must be an X.509 SubjectPublicKeyInfo encoding, otherwise
			// InvalidKeySpecException is thrown.
			return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
		} 
		
		catch (NoSuchAlgorithmException e) {
			// A missing RSA provider cannot be handled by callers, so it is rethrown unchecked.
			throw new RuntimeException(e);
		} 
		
		catch (InvalidKeySpecException e) {
			Logger.error("Invalid key specification.");
			// Bad key bytes and bad Base64 both become IllegalArgumentException, so callers handle
			// one exception type.
			throw new IllegalArgumentException(e);
		}
		
		catch (IllegalArgumentException e) {
			Logger.error("Invalid key specification.");
			throw new IllegalArgumentException(e);
		}
	}
	
	public static String getSHA1PackageSignature(Context context, String packageName) throws PackageManager.NameNotFoundException, NoSuchAlgorithmException{
		PackageManager pm = context.getPackageManager();
		PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
		Signature[] signatures = info.signatures;
		
		// Only the first certificate is hashed; an empty array yields null.
		if (signatures.length != 0) {
			Signature signature = signatures[0];
			MessageDigest md = MessageDigest.getInstance("SHA1");
			md.update(signature.toByteArray());
			// DEFAULT encoding appends a line break, which trim removes; a 20-byte SHA-1 digest
			// gives a 28-character string.
			String sigString = Base64.encodeToString(md.digest(), 0).trim();
			
			return sigString;
		}
		
		return null;
	}

	/**
	 * Verifies that the signature matches the computed signature on the data.
	 * Returns true if the data is correctly signed.
	 * 
	 * @param publicKey public key to verify with
	 * @param signedData signed data
	 * @param signature Base64 encoded signature
	 * @return true if the data and signature match
	 */
	public static boolean verify(PublicKey publicKey, String signedData, String signature) {
		try {
			java.security.Signature signatureAlgorithm = java.security.Signature
					.getInstance(SIGNATURE_ALGORITHM);
			signatureAlgorithm.initVerify(publicKey);
			// getBytes uses the platform default charset, which must produce the same bytes that
			// were signed.
			signatureAlgorithm.update(signedData.getBytes());
			
			if (!signatureAlgorithm.verify(Base64.decode(signature, 0))) {
				Logger.error("Signature verification failed.");
				return false;
			}
			
			return true;
		}
		
		catch (NoSuchAlgorithmException e) {
			// These checked failures are only logged and fall through to return false.
			Logger.error("NoSuchAlgorithmException.");
		} 
		
		catch (InvalidKeyException e) {
			Logger.error("Invalid key specification.");
		} 

		catch (SignatureException e) {
			Logger.error("Signature exception.");
		} 
		
		catch (IllegalArgumentException e) {
			Logger.error("Invalid key specification.");
			// Unlike the other failures, a malformed Base64 signature is rethrown to the caller
			// instead of returning false.
			throw new IllegalArgumentException(e);
		}
		
		return false;
	}
}
