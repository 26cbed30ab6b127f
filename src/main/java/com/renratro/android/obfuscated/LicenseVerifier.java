/*
 * Checks a license in a fixed order: first the minimum SDK version and signature, then the
 * platform and package name. verify folds these checks' exceptions into a VerificationResult
 * instead of throwing. The signature is checked with an RSA public key decoded from an embedded
 * Base64 string.
 */
package com.renratro.android.obfuscated;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.text.ParseException;

import ly.img.android.LicenseInvalidException;

public final class LicenseVerifier
{
	/**
	 * A LicenseInvalidException keeps its own message in the result; a SignatureException gets a
	 * fixed message; on success the error message is null.
	 */
	public LicenseVerifier.VerificationResult verify(PesdkLicense license)
	{
		try
		{
			this.checkSignature(license);
			this.checkPlatformAndBundle(license);
			return new LicenseVerifier.VerificationResult(true, null, license.getApiToken());
		}
		catch (LicenseInvalidException e)
		{
			return new LicenseVerifier.VerificationResult(false, e.getMessage(), null);
		}
		catch (SignatureException e)
		{
			return new LicenseVerifier.VerificationResult(false, "Signature of given license was invalid.", null);
		}
	}

	/**
	 * Base64 flag 0 is the default decoding; the bytes are read as an X.509 public-key spec for an
	 * RSA key. Returns null if the algorithm or key spec is rejected.
	 */
	public final PublicKey loadPublicKey()
	{
		try
		{
			byte[] keyBytes = Base64.decode("MIICIjANBgkqhkiG9w0BAQEFAAOCAg8AMIICCgKCAgEApyrjkkhdA7Si3lEBqQLD\n8akWnd7jMCy7PQ5oKky4VDjHMFDR9cISLloI+X1bh/MJp71mdMWpYUfGl3A/Y3Og\n03iKJMlrtcchDaSBI7oB7Dmr9sFfRdCKL4CbVPFQuGy4qj37dpESg61TCr7Poj50\nFf7b2idrnqB6uq5K4OrPYJyxa2QgI6VmSBJmp34xOC6YvTNK4iu2OsWsMtW2GkaR\n0qD9Ge74ya4O354peaZGdaVvh01wJ7lT0eL0a6I8G5JzsfGRIZuavmzWb+fArGTW\n0rONuD8jnXRwfsgmWAKIQgQgAeiIF9Y09H/zSSf5eb/NMKctOXcQ6qTUTBqW111x\nBrhl5Ztmxs0SMNgMqxVP+9+tzsdomx4HucvF6GEwhtbmAB8hboWs/OjmmpvHnTUs\nLkMcu37eCXidh0A+zEVIotmuO/LQS2rUz/1FbvWj5BFdn2Bp2QU2gCmoV+rak/sx\nDFmc1jZTLsyD1foBAZ6uI7KIvaZ1NRx2cYYzzpUxH1fvk2bb4mnrZWcU0fALRJYP\n1OLkVMMmsb0SOkNHUkwUzWMzhGpnkX8E4qvSMnqQCuluqQ3e5+f+xp4gf58EhvV0\n2nqyQ+aSzxZsWDGlkUZG9GxRBAYPDkqQ7JGU/vWdjXu+FzsK3GbgjZTgKWSKvU3g\nOIpYWB/GJLdzcHYyuOGxGF8CAwEAAQ==", 0);
			return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		catch (InvalidKeySpecException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The platform match ignores case, so "Android" passes; the app's package name must then be
	 * allowed by the license.
	 */
	public final void checkPlatformAndBundle(PesdkLicense license) throws LicenseInvalidException
	{
		if (!license.getPlatform().equalsIgnoreCase("android"))
		{
			throw new LicenseInvalidException("The license that you specified is for another platform. Please download your license for the Android platform from your customer dashboard at https://www.photoeditorsdk.com/login.");
		}
		if (!license.isDomainAllowed(PesdkUtils.getPackageName2()))
		{
			throw new LicenseInvalidException("The bundle identifiers that you specified in your license file do not match the app's bundle identifier. Please update and redownload your license from your customer dashboard at https://www.photoeditorsdk.com/login.");
		}
	}

	public final void checkSignature(PesdkLicense license) throws SignatureException, LicenseInvalidException
	{
		try
		{
			// Rejects the license when the running SDK version sorts below the license minimum; a
			// version that fails to parse is only printed, and the check moves on.
			if (license.minimumSdkVersion != null
					&& PesdkLicense.SemVersion.parse(PesdkUtils.getFormattedVersion()).compareTo(PesdkLicense.SemVersion.parse(license.minimumSdkVersion)) < 0)
			{
				throw new LicenseInvalidException("This license is designed for a newer version of the SDK");
			}
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		// Unsigned licenses skip this check. The signature is verified over the raw JSON bytes
		// with SHA256withRSA; if the algorithm or key is refused, verified stays false and the
		// license is rejected.
		if (!license.isUnsigned())
		{
			PublicKey key = this.loadPublicKey();
			String signature = license.getSignature();
			boolean verified = false;
			byte[] signatureBytes = Base64.decode(signature, 0);
			byte[] data = license.getRawJson().getBytes();
			try
			{
				Signature verifier = Signature.getInstance("SHA256withRSA");
				verifier.initVerify(key);
				verifier.update(data);
				verified = verifier.verify(signatureBytes);
			}
			catch (NoSuchAlgorithmException e)
			{
				e.printStackTrace();
			}
			catch (InvalidKeyException e)
			{
				e.printStackTrace();
			}
			if (!verified)
			{
				throw new LicenseInvalidException("The signature of your license is not valid. Please try to redownload your license from your customer dashboard at https://www.photoeditorsdk.com/login.");
			}
		}
	}

	/**
	 * Result of verify; isValid unboxes the Boolean flag.
	 */
	public class VerificationResult
	{
		public Boolean valid;
		public String errorMessage;

		public VerificationResult(Boolean valid, String errorMessage, String apiToken)
		{
			this.valid = valid;
			this.errorMessage = errorMessage;
		}

		public String getErrorMessage()
		{
			return this.errorMessage;
		}

		public boolean isValid()
		{
			return this.valid;
		}
	}
}
