package com.seltarix.cms;

import android.util.Base64;

import com.seltarix.util.HexUtil;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * Wraps a signature made on the key into PKCS#7 SignedData (content, certificate and one
 * SignerInfo) and returns it in Base64.
 */
public final class SignatureFactory {
	private static final String OID_DATA = "1.2.840.113549.1.7.1";
	private static final String OID_SIGNED_DATA = "1.2.840.113549.1.7.2";
	private static final String OID_RSA = "1.2.840.113549.1.1.1";
	private static final String OID_SM2 = "1.2.156.10197.1.301.1";
	private static final String OID_SHA1 = "1.3.14.3.2.26";
	private static final String OID_SHA256 = "2.16.840.1.101.3.4.2.1";
	private static final String OID_SM3 = "1.2.156.10197.1.401";

	private SignatureFactory() {
	}

	private static byte[] algorithm(String oid, boolean withNull) {
		byte[] id = Asn1Util.encodeTlv(0x06, Asn1Util.encodeOid(oid));
		return Asn1Util.encodeTlv(0x30, withNull ? Asn1Util.concat(id, Asn1Util.NULL_PARAMS) : id);
	}

	/**
	 * @param contentHex the signed text, hex
	 * @param signature  signature bytes from the key
	 * @param certHex    signer certificate, DER hex
	 * @param signAlg    0 RSA, 1 SM2
	 * @param digestAlg  0 SHA-1, 1 SHA-256, 2 SM3
	 * @return Base64 of the SignedData ContentInfo, or null when the certificate cannot be read
	 */
	public static String signWithCertificate(String contentHex, byte[] signature, String certHex, int signAlg,
			int digestAlg) {
		try {
			byte[] cert = HexUtil.hexToBytes(certHex);
			X509Certificate x509 = (X509Certificate) CertificateFactory.getInstance("X.509")
					.generateCertificate(new ByteArrayInputStream(cert));
			boolean sm2 = signAlg == 1;
			String digestOid = digestAlg == 2 ? OID_SM3 : digestAlg == 1 ? OID_SHA256 : OID_SHA1;
			byte[] digestAlgorithm = algorithm(digestOid, !sm2);
			byte[] signatureAlgorithm = algorithm(sm2 ? OID_SM2 : OID_RSA, !sm2);
			byte[] version = Asn1Util.encodeTlv(0x02, new byte[] { 1 });

			byte[] content = HexUtil.hexToBytes(contentHex);
			byte[] contentInfo = Asn1Util.encodeTlv(0x30, Asn1Util.concat(
					Asn1Util.encodeTlv(0x06, Asn1Util.encodeOid(OID_DATA)),
					Asn1Util.encodeTlv(0xA0, Asn1Util.encodeTlv(0x04, content))));

			byte[] issuerAndSerial = Asn1Util.encodeTlv(0x30, Asn1Util.concat(
					x509.getIssuerX500Principal().getEncoded(),
					Asn1Util.encodeTlv(0x02, x509.getSerialNumber().toByteArray())));
			byte[] signerInfo = Asn1Util.encodeTlv(0x30, Asn1Util.concat(version, issuerAndSerial, digestAlgorithm,
					signatureAlgorithm, Asn1Util.encodeTlv(0x04, signature)));

			byte[] signedData = Asn1Util.encodeTlv(0x30, Asn1Util.concat(version,
					Asn1Util.encodeTlv(0x31, digestAlgorithm), contentInfo,
					Asn1Util.encodeTlv(0xA0, cert), Asn1Util.encodeTlv(0x31, signerInfo)));
			byte[] outer = Asn1Util.encodeTlv(0x30, Asn1Util.concat(
					Asn1Util.encodeTlv(0x06, Asn1Util.encodeOid(OID_SIGNED_DATA)),
					Asn1Util.encodeTlv(0xA0, signedData)));
			return Base64.encodeToString(outer, Base64.NO_WRAP);
		} catch (Exception e) {
			return null;
		}
	}
}
