/*
 * Stand-in for the platform's "AndroidKeyStore" JCA provider (keystore2 and the TEE behind it),
 * which Robolectric lacks: an in-memory key store whose KeyPairGenerator takes KeyGenParameterSpec
 * (EC, RSA) and KeyPairGeneratorSpec (RSA), with the spec's curve, RSA parameters or key size. Keys get a self-signed certificate; a key made with
 * an attestation challenge carries a key attestation record (OID 1.3.6.1.4.1.11129.2.1.17) that
 * names the trusted environment as its security level. User authentication is not enforced.
 * Tests call install() before use and uninstall() after.
 */
package stubshadows;

import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.ASN1Enumerated;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECGenParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FakeAndroidKeyStore extends Provider {
    private static final Map<String, Object[]> ENTRIES = new ConcurrentHashMap<>();

    public FakeAndroidKeyStore() {
        super("AndroidKeyStore", "1.0", "in-memory stand-in of the Android key store");
        putService(new Service(this, "KeyStore", "AndroidKeyStore", Store.class.getName(), null, null) {
            @Override
            public Object newInstance(Object p) {
                return new Store();
            }
        });
        for (final String alg : new String[]{"EC", "RSA"}) {
            putService(new Service(this, "KeyPairGenerator", alg, Generator.class.getName(), null, null) {
                @Override
                public Object newInstance(Object p) {
                    return new Generator(alg);
                }
            });
        }
    }

    public static void install() {
        ENTRIES.clear();
        Security.removeProvider("AndroidKeyStore");
        Security.addProvider(new FakeAndroidKeyStore());
    }

    /** Takes the stand-in out again, so other tests see the JVM's providers only. */
    public static void uninstall() {
        Security.removeProvider("AndroidKeyStore");
        ENTRIES.clear();
    }

    public static class Generator extends KeyPairGeneratorSpi {
        private final String alg;
        private String alias;
        private byte[] challenge;
        private AlgorithmParameterSpec keySpec;
        private int keySize;

        Generator(String alg) {
            this.alg = alg;
        }

        @Override
        public void initialize(int keysize, SecureRandom random) {
            throw new UnsupportedOperationException("needs a key spec");
        }

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            if (params instanceof KeyGenParameterSpec) {
                KeyGenParameterSpec spec = (KeyGenParameterSpec) params;
                alias = spec.getKeystoreAlias();
                challenge = spec.getAttestationChallenge();
                keySpec = spec.getAlgorithmParameterSpec();
                keySize = spec.getKeySize();
            } else if (params instanceof KeyPairGeneratorSpec) {
                KeyPairGeneratorSpec spec = (KeyPairGeneratorSpec) params;
                alias = spec.getKeystoreAlias();
                keySpec = spec.getAlgorithmParameterSpec();
                keySize = spec.getKeySize();
            } else {
                throw new InvalidAlgorithmParameterException("unsupported spec");
            }
        }

        @Override
        public KeyPair generateKeyPair() {
            try {
                KeyPairGenerator gen = KeyPairGenerator.getInstance(alg);
                if (keySpec != null) {
                    gen.initialize(keySpec);
                } else if ("EC".equals(alg)) {
                    gen.initialize(new ECGenParameterSpec("secp256r1"));
                } else {
                    gen.initialize(keySize > 0 ? keySize : 2048);
                }
                KeyPair pair = gen.generateKeyPair();
                Certificate cert = selfSigned(pair, alias, challenge);
                ENTRIES.put(alias, new Object[]{pair.getPrivate(), new Certificate[]{cert}, new Date()});
                return pair;
            } catch (Exception e) {
                throw new java.security.ProviderException(e);
            }
        }
    }

    private static Certificate selfSigned(KeyPair pair, String alias, byte[] challenge) throws Exception {
        boolean ec = "EC".equals(pair.getPublic().getAlgorithm());
        AlgorithmIdentifier sigAlg = new AlgorithmIdentifier(new ASN1ObjectIdentifier(
                ec ? "1.2.840.10045.4.3.2" : "1.2.840.113549.1.1.11"));
        V3TBSCertificateGenerator tbs = new V3TBSCertificateGenerator();
        tbs.setSerialNumber(new ASN1Integer(BigInteger.ONE));
        tbs.setIssuer(new X500Name("CN=" + alias));
        tbs.setSubject(new X500Name("CN=" + alias));
        tbs.setStartDate(new Time(new Date(System.currentTimeMillis() - 60000)));
        tbs.setEndDate(new Time(new Date(System.currentTimeMillis() + 86400000L * 365)));
        tbs.setSignature(sigAlg);
        tbs.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(pair.getPublic().getEncoded()));
        if (challenge != null) {
            ASN1EncodableVector tee = new ASN1EncodableVector();
            tee.add(new DERTaggedObject(true, 1, new DERSet(new ASN1Integer(2))));
            tee.add(new DERTaggedObject(true, 702, new ASN1Integer(0)));
            ASN1EncodableVector record = new ASN1EncodableVector();
            record.add(new ASN1Integer(3));
            record.add(new ASN1Enumerated(1));
            record.add(new ASN1Integer(4));
            record.add(new ASN1Enumerated(1));
            record.add(new DEROctetString(challenge));
            record.add(new DEROctetString(new byte[0]));
            record.add(new DERSequence());
            record.add(new DERSequence(tee));
            tbs.setExtensions(new Extensions(new Extension(new ASN1ObjectIdentifier("1.3.6.1.4.1.11129.2.1.17"),
                    false, new DERSequence(record).getEncoded())));
        }
        byte[] tbsBytes = tbs.generateTBSCertificate().getEncoded();
        Signature signer = Signature.getInstance(ec ? "SHA256withECDSA" : "SHA256withRSA");
        signer.initSign(pair.getPrivate());
        signer.update(tbsBytes);
        ASN1EncodableVector cert = new ASN1EncodableVector();
        cert.add(org.bouncycastle.asn1.ASN1Primitive.fromByteArray(tbsBytes));
        cert.add(sigAlg);
        cert.add(new DERBitString(signer.sign()));
        return CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(new DERSequence(cert).getEncoded()));
    }

    public static class Store extends KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) {
            Object[] e = ENTRIES.get(alias);
            return e == null ? null : (Key) e[0];
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            Object[] e = ENTRIES.get(alias);
            return e == null ? null : ((Certificate[]) e[1]).clone();
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            Certificate[] chain = engineGetCertificateChain(alias);
            return chain == null ? null : chain[0];
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            Object[] e = ENTRIES.get(alias);
            return e == null ? null : (Date) e[2];
        }

        @Override
        public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protParam) {
            Object[] e = ENTRIES.get(alias);
            return e == null ? null : new KeyStore.PrivateKeyEntry((java.security.PrivateKey) e[0], (Certificate[]) e[1]);
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            ENTRIES.put(alias, new Object[]{key, chain, new Date()});
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineDeleteEntry(String alias) {
            ENTRIES.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(ENTRIES.keySet());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return ENTRIES.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return ENTRIES.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return ENTRIES.containsKey(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }
    }
}
