package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.KeyFactory;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.CertificationRequest;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.SignedData;
import org.bouncycastle.asn1.pkcs.SignerInfo;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.util.PublicKeyFactory;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Stand-in IMS platform endpoints (paths under /MAuthServer) for the IMS SDK (cn.com.brivotia).
 * Users, seeds and certificates live in memory; seeds are encrypted to the SM2 key the client sends
 * and certificates are issued by a CA key made at start for the P10 the client sends.
 */
final class ImsRoutes {

    static final String BASE = "/MAuthServer";
    static final BouncyCastleProvider BC = new BouncyCastleProvider();
    static final SecureRandom RANDOM = new SecureRandom();

    /** Per user: "code", "seed", "cert", "locked", "realname", "mobile", "email", "uid". */
    static final Map<String, Map<String, String>> USERS = new ConcurrentHashMap<>();
    static final Map<String, KeyPair> CA = new ConcurrentHashMap<>();
    /** Platform values per app id, set through /stub/ims/config. */
    static final Map<String, Map<String, String>> APPS = new ConcurrentHashMap<>();

    private ImsRoutes() {
    }

    static Map<String, String> user(String name) {
        return USERS.computeIfAbsent(name, k -> new ConcurrentHashMap<>());
    }

    /** A user the platform already holds, or null: sign-up, unlock, QR login, PC log and push id make none. */
    static Map<String, String> known(String name) {
        return USERS.get(name);
    }

    static void register(HttpsServer s) {
        // platform configuration (A01..A21, Base64 text), with the values set for the sent app id
        route(s, "/mobile/register.action", p -> {
            Map<String, String> r = ok();
            String[][] config = {{"A01", "1"}, {"A02", "1"}, {"A03", "1"}, {"A04", "1"}, {"A05", "SM2"}, {"A06", "256"},
                    {"A07", "0"}, {"A08", "300000"}, {"A09", "6"}, {"A10", "60000"}, {"A11", "0"}, {"A12", "0"}, {"A13", "0"},
                    {"A14", "0"}, {"A15", "3"}, {"A16", "2048"}, {"A17", "100"}, {"A18", "0"}, {"A19", "1"}, {"A20", "0"}, {"A21", "0"}};
            Map<String, String> app = APPS.getOrDefault(p.getOrDefault("appid", ""), Map.of());
            for (String[] c : config) {
                r.put(c[0], b64(app.getOrDefault(c[0], c[1]).getBytes()));
            }
            return r;
        });
        // test hook: /stub/ims/config?appid=X&A18=1 sets platform values for the app id X
        StubServer.route(s, "/stub/ims/config", exchange -> {
            Map<String, String> p = StubServer.params(exchange);
            APPS.put(need(p, "appid"), new ConcurrentHashMap<>(p));
            StubServer.reply(exchange, "text/plain", "ok");
        });
        route(s, "/otp/getOptKey.action", ImsRoutes::seed);
        route(s, "/otp/updateOptKey.do", ImsRoutes::seed);
        route(s, "/user/getUserState.do", p -> {
            Map<String, String> u = user(need(p, "username"));
            Map<String, String> r = ok();
            r.put("netpassstate", u.containsKey("seed") ? (u.containsKey("locked") ? "1" : "2") : "0");
            r.put("certstate", u.containsKey("cert") ? (u.containsKey("locked") ? "4" : "3") : "1");
            if (u.containsKey("seed")) {
                // the seed is valid for two years from its issue
                r.put("netpassNotAfter", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                        .format(new Date(Long.parseLong(u.get("seedIssued")) + 730L * 24 * 3600 * 1000)));
            }
            return r;
        });
        route(s, "/user/newUser.do", p -> {
            Map<String, String> u = user(need(p, "username"));
            u.put("realname", need(p, "realname"));
            u.put("mobile", p.getOrDefault("mobile", ""));
            u.put("email", p.getOrDefault("email", ""));
            u.put("istoken", p.getOrDefault("istoken", "0"));
            u.put("iscert", "1".equals(p.get("flag")) ? "1" : "0");
            u.put("uid", "U" + Integer.toHexString(need(p, "username").hashCode()));
            Map<String, String> r = ok();
            r.put("uid", u.get("uid"));
            return r;
        });
        route(s, "/user/refreshCode.do", p -> {
            Map<String, String> u = byNameOrUid(p);
            u.put("code", String.format("%06d", RANDOM.nextInt(1000000)));
            Map<String, String> r = ok();
            r.put("code", u.get("code"));
            return r;
        });
        // sign-up: the user the bank added, with the code last issued to it
        route(s, "/user/getUserInfo.do", p -> {
            Map<String, String> u = known(need(p, "username"));
            if (u == null) {
                return fail("100005", "用户不存在");
            }
            if (!need(p, "tattedcode").equals(u.get("code"))) {
                return fail("100002", "签约码错误");
            }
            Map<String, String> r = ok();
            r.put("mobile", u.getOrDefault("mobile", ""));
            r.put("realname", u.getOrDefault("realname", ""));
            r.put("email", u.getOrDefault("email", ""));
            r.put("iscert", u.getOrDefault("iscert", "1"));
            r.put("istoken", u.getOrDefault("istoken", "1"));
            r.put("keylength", "256");
            r.put("algorithm", "SM2");
            return r;
        });
        route(s, "/user/lockUser.action", p -> {
            user(need(p, "username")).put("locked", "1");
            return ok();
        });
        route(s, "/user/unlockUser.action", p -> {
            Map<String, String> u = known(need(p, "username"));
            if (u == null) {
                return fail("100005", "用户不存在");
            }
            if (!need(p, "locktrade").equals(u.get("code"))) {
                return fail("100002", "签约码错误");
            }
            u.remove("locked");
            return ok();
        });
        route(s, "/user/updateUser.do", p -> {
            byNameOrUid(p).put("email", need(p, "email"));
            return ok();
        });
        route(s, "/cert/requestCert.action", ImsRoutes::issue);
        route(s, "/cert/updateCert.action", ImsRoutes::issue);
        // certificate and OTP seed in one answer
        route(s, "/cert/requestCertAndGetOptKey.do", p -> certAndSeed(p));
        route(s, "/cert/updateCertAndUpdateOptKey.do", p -> certAndSeed(p));
        route(s, "/sign/attachedVerify.action", p -> verifySigned(need(p, "signedtext"), null));
        route(s, "/sign/detachedVerify.action", p -> verifySigned(need(p, "signedtext"), need(p, "plaintext").getBytes("UTF-8")));
        route(s, "/sign/rawVerify.do", p -> {
            Certificate cert = Certificate.getInstance(unb64(need(p, "cert")));
            return verify(cert.getSubjectPublicKeyInfo(), need(p, "plaintext").getBytes("UTF-8"), unb64(need(p, "signedtext")))
                    ? ok() : fail("100003", "验签失败");
        });
        route(s, "/qrcode/loginByQRCode.action", p -> {
            Map<String, String> u = known(need(p, "username"));
            String plain = need(p, "random");
            need(p, "business");
            need(p, "time");
            String flag = need(p, "flag");
            if (u == null) {
                return fail("100005", "用户不存在");
            }
            if ("0".equals(flag)) {
                // signeddata is the token's OTP for the QR's random, this minute or the one before
                long now = System.currentTimeMillis() / 1000;
                byte[] seed = unb64(u.getOrDefault("seed", ""));
                String code = need(p, "signeddata");
                if (seed.length == 0 || !code.equals(otp(seed, now, plain)) && !code.equals(otp(seed, now - 60, plain))) {
                    return fail("100011", "动态口令错误");
                }
            } else {
                // flag 1: signeddata is the raw signature over the QR's random, 2 an attached and
                // 3 a detached PKCS#7 signature of it, each by the certificate the user holds here
                if (!u.containsKey("cert") || !flag.matches("[123]")) {
                    return fail("100003", "验签失败");
                }
                Certificate cert = Certificate.getInstance(unb64(u.get("cert")));
                byte[] random = plain.getBytes("UTF-8");
                if (!("1".equals(flag) ? verify(cert.getSubjectPublicKeyInfo(), random, unb64(need(p, "signeddata")))
                        : signedBy(cert, need(p, "signeddata"), random))) {
                    return fail("100003", "验签失败");
                }
            }
            return ok();
        });
        // each binding of a PC goes into that PC's log: when, and from which phone
        route(s, "/mobilePC/bindPC.do", p -> {
            Map<String, String> u = user(need(p, "username"));
            String pc = need(p, "pcimei");
            u.put("pc." + pc, need(p, "pcname"));
            String entry = "{\"pcimei\":" + quote(pc) + ",\"pcname\":" + quote(p.get("pcname")) + ",\"imei\":"
                    + quote(need(p, "imei")) + ",\"devicename\":" + quote(p.getOrDefault("devicename", ""))
                    + ",\"time\":" + quote(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())) + "}";
            u.merge("pclog." + pc, "[" + entry + "]", (log, add) -> log.substring(0, log.length() - 1) + "," + add.substring(1));
            return ok();
        });
        route(s, "/mobilePC/getPcList.do", p -> {
            StringBuilder list = new StringBuilder("[");
            for (Map.Entry<String, String> e : user(need(p, "username")).entrySet()) {
                if (e.getKey().startsWith("pc.")) {
                    list.append(list.length() > 1 ? "," : "").append("{\"pcimei\":").append(quote(e.getKey().substring(3)))
                            .append(",\"pcname\":").append(quote(e.getValue())).append('}');
                }
            }
            Map<String, String> r = ok();
            r.put("pcList", list.append(']').toString());
            return r;
        });
        route(s, "/mobilePC/mobileUserLog.do", p -> {
            Map<String, String> u = known(need(p, "username"));
            String log = u == null ? null : u.get("pclog." + p.getOrDefault("pcimei", ""));
            if (log == null) {
                return fail("100009", "电脑未绑定");
            }
            Map<String, String> r = ok();
            r.put("logList", log);
            return r;
        });
        // the push id the platform gave the phone when it registered
        route(s, "/mobilePC/getPushId.do", p -> {
            Map<String, String> u = known(need(p, "username"));
            need(p, "pushid");
            String pushId = u == null ? null : u.get("pushid." + need(p, "imei"));
            if (pushId == null) {
                return fail("100005", "设备未注册");
            }
            Map<String, String> r = ok();
            r.put("pushId", pushId);
            return r;
        });
        route(s, "/cert/registNewDevice.do", p -> {
            Map<String, String> u = user(need(p, "username"));
            Map<String, String> r = ok();
            if (p.containsKey("sm2pubkey")) {
                // collaborative platforms: the seed of the OTP that authorises the server share
                String tokenSeed = u.get("seed");
                Map<String, String> seeded = seed(p);
                u.put("collabseed", u.remove("seed"));
                if (tokenSeed != null) {
                    u.put("seed", tokenSeed);
                }
                r.put("seed", seeded.get("seed"));
            }
            r.put("mobile", u.getOrDefault("mobile", ""));
            r.put("realname", u.getOrDefault("realname", ""));
            u.put("pushid." + need(p, "imei"), "P" + Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE));
            return r;
        });
        route(s, "/mobile/getSysAppVersion.do", p -> {
            Map<String, String> r = ok();
            // the platform holds version 2 of every package
            r.put("version", "#2");
            r.put("appurl", "/" + need(p, "apppack") + ".apk");
            return r;
        });
        pdf(s);
        collaborative(s);
        if (s.getAddress().getPort() == StubServer.PORT) {
            socketListener();
        }
    }

    // ------------------------------------------------------------------ TLS listener (InfosecSocket)

    static HttpsServer listener;

    /**
     * The IMS endpoints once more on the port that ims-stub.properties (socket.port) names, for
     * the SDK's native SSL socket: HTTPS that asks for a client certificate, trusting those the
     * stand-in CA issued; /stub/ims/peer answers with the client certificate's subject.
     */
    static synchronized void socketListener() {
        if (listener != null) {
            return;
        }
        try {
            java.util.Properties config = new java.util.Properties();
            try (java.io.InputStream in = ImsRoutes.class.getClassLoader().getResourceAsStream("ims-stub.properties")) {
                config.load(in);
            }
            java.security.KeyStore keyStore = java.security.KeyStore.getInstance("PKCS12");
            try (java.io.InputStream in = new java.io.FileInputStream(StubServer.KEYSTORE)) {
                keyStore.load(in, StubServer.PASSWORD);
            }
            javax.net.ssl.KeyManagerFactory kmf = javax.net.ssl.KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(keyStore, StubServer.PASSWORD);
            javax.net.ssl.X509TrustManager caTrust = new javax.net.ssl.X509TrustManager() {
                @Override
                public void checkClientTrusted(java.security.cert.X509Certificate[] chain, String authType)
                        throws java.security.cert.CertificateException {
                    for (KeyPair ca : CA.values()) {
                        try {
                            chain[0].verify(ca.getPublic(), BC);
                            chain[0].checkValidity();
                            return;
                        } catch (java.security.GeneralSecurityException e) {
                            // next CA
                        }
                    }
                    throw new java.security.cert.CertificateException("not issued by the stand-in CA");
                }

                @Override
                public void checkServerTrusted(java.security.cert.X509Certificate[] chain, String authType)
                        throws java.security.cert.CertificateException {
                    throw new java.security.cert.CertificateException("client side only");
                }

                @Override
                public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                    return new java.security.cert.X509Certificate[0];
                }
            };
            javax.net.ssl.SSLContext ssl = javax.net.ssl.SSLContext.getInstance("TLS", "SunJSSE");
            ssl.init(kmf.getKeyManagers(), new javax.net.ssl.TrustManager[]{caTrust}, null);
            HttpsServer s = HttpsServer.create(new java.net.InetSocketAddress("127.0.0.1",
                    Integer.parseInt(config.getProperty("socket.port").trim())), 0);
            s.setHttpsConfigurator(new com.sun.net.httpserver.HttpsConfigurator(ssl) {
                @Override
                public void configure(com.sun.net.httpserver.HttpsParameters params) {
                    javax.net.ssl.SSLParameters p = ssl.getDefaultSSLParameters();
                    p.setWantClientAuth(true);
                    params.setSSLParameters(p);
                }
            });
            register(s);
            StubServer.route(s, "/stub/ims/peer", exchange -> {
                String subject;
                try {
                    subject = ((java.security.cert.X509Certificate) ((com.sun.net.httpserver.HttpsExchange) exchange)
                            .getSSLSession().getPeerCertificates()[0]).getSubjectX500Principal().getName();
                } catch (javax.net.ssl.SSLPeerUnverifiedException e) {
                    subject = "none";
                }
                StubServer.reply(exchange, "text/plain", subject);
            });
            s.start();
            listener = s;
        } catch (Exception e) {
            throw new IllegalStateException("IMS TLS listener", e);
        }
    }

    // ------------------------------------------------------------------ two-party SM2 (server share)

    /*
     * The server keeps the share d2 of each collaborative user's key; P2 = d2^-1*G, the device's
     * part P1 = d1^-1*G and the joint key P = d2^-1*P1 - G = (d1*d2)^-1*G - G. For the P10 the
     * server starts the signature (k1, Q1 = k1*G, e = SM3(Z(P) || request info)), the device
     * answers r, s2, s3 and the server ends s = d2*k1*s2 + d2*s3 - r; for the device's own
     * signatures the server answers (getSignedValNew.do). Requests carry the OTP ("num") of the
     * seed given at device registration.
     */
    static final org.bouncycastle.asn1.x9.X9ECParameters CURVE = org.bouncycastle.asn1.gm.GMNamedCurves.getByName("sm2p256v1");
    static final BigInteger N = CURVE.getN();

    static void collaborative(HttpsServer s) {
        route(s, "/user/genenrateKey.do", p -> {
            Map<String, String> u = user(need(p, "username"));
            need(p, "imei");
            BigInteger d2 = scalar();
            u.put("collab.next", d2.toString(16));
            Map<String, String> r = ok();
            r.put("publickey", point(CURVE.getG().multiply(d2.modInverse(N))));
            r.put("algorithm", "SM2");
            r.put("keylength", "256");
            return r;
        });
        route(s, "/user/initP10.do", p -> {
            Map<String, String> u = user(need(p, "username"));
            if (!collabOtp(u, p)) {
                return fail("100011", "动态口令错误");
            }
            if (!u.containsKey("collab.next")) {
                return fail("100012", "没有服务器密钥");
            }
            BigInteger d2 = new BigInteger(u.get("collab.next"), 16);
            org.bouncycastle.math.ec.ECPoint joint = point(need(p, "cpub")).multiply(d2.modInverse(N)).subtract(CURVE.getG()).normalize();
            SubjectPublicKeyInfo spki = new SubjectPublicKeyInfo(new AlgorithmIdentifier(org.bouncycastle.asn1.x9.X9ObjectIdentifiers.id_ecPublicKey,
                    GMObjectIdentifiers.sm2p256v1), joint.getEncoded(false));
            org.bouncycastle.asn1.pkcs.CertificationRequestInfo info = new org.bouncycastle.asn1.pkcs.CertificationRequestInfo(
                    new X500Name("CN=" + need(p, "username") + "@" + need(p, "imei")), spki, new DERSet());
            byte[] e = digest("SM3", concat(z(joint), info.getEncoded()));
            BigInteger k1 = scalar();
            u.put("collab.k1", k1.toString(16));
            u.put("collab.info", b64(info.getEncoded()));
            Map<String, String> r = ok();
            r.put("spub", point(CURVE.getG().multiply(d2.modInverse(N))));
            r.put("cdata", b64(concat(CURVE.getG().multiply(k1).normalize().getEncoded(false), e)));
            return r;
        });
        route(s, "/cert/associateRequestCert", p -> {
            Map<String, String> u = user(need(p, "username"));
            String info = u.remove("collab.info");
            String k1 = u.remove("collab.k1");
            byte[] part = unb64(need(p, "cdata"));
            if (info == null || k1 == null || part.length != 96) {
                return fail("100012", "没有协同签名会话");
            }
            BigInteger d2 = new BigInteger(u.get("collab.next"), 16);
            BigInteger r = new BigInteger(1, java.util.Arrays.copyOfRange(part, 0, 32));
            BigInteger s2 = new BigInteger(1, java.util.Arrays.copyOfRange(part, 32, 64));
            BigInteger s3 = new BigInteger(1, java.util.Arrays.copyOfRange(part, 64, 96));
            BigInteger sig = d2.multiply(new BigInteger(k1, 16)).multiply(s2).add(d2.multiply(s3)).subtract(r).mod(N);
            CertificationRequest p10 = new CertificationRequest(org.bouncycastle.asn1.pkcs.CertificationRequestInfo.getInstance(unb64(info)),
                    new AlgorithmIdentifier(GMObjectIdentifiers.sm2sign_with_sm3),
                    new DERBitString(new DERSequence(new org.bouncycastle.asn1.ASN1Encodable[]{new ASN1Integer(r), new ASN1Integer(sig)}).getEncoded()));
            Map<String, String> q = new LinkedHashMap<>(p);
            q.put("p10", b64(p10.getEncoded()));
            // the P10's signature is checked with the joint key before a certificate is issued
            Map<String, String> reply = issue(q);
            if (!"000000".equals(reply.get("resultcode"))) {
                return reply;
            }
            u.put("collab.d2", u.remove("collab.next"));
            // an encryption pair too: its key under SM4, whose key and IV go to the joint key;
            // cdata is d2^-1*C1, with which the device ends the decryption
            SubjectPublicKeyInfo spki = p10.getCertificationRequestInfo().getSubjectPublicKeyInfo();
            KeyPair enc = newKey("SM2");
            byte[] wrap = new byte[32];
            RANDOM.nextBytes(wrap);
            Cipher sm4 = Cipher.getInstance("SM4/CBC/PKCS7Padding", BC);
            sm4.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(wrap, 0, 16, "SM4"), new IvParameterSpec(wrap, 16, 16));
            byte[] tempukey = encrypt(spki, wrap);
            reply.put("p7dataenc", p7b(certify(p10.getCertificationRequestInfo().getSubject(), SubjectPublicKeyInfo.getInstance(enc.getPublic().getEncoded()), true)));
            reply.put("encprivatekey", b64(sm4.doFinal(enc.getPrivate().getEncoded())));
            reply.put("tempukey", b64(tempukey));
            reply.put("cdata", point(CURVE.getCurve().decodePoint(java.util.Arrays.copyOf(tempukey, 65)).multiply(d2.modInverse(N))));
            return reply;
        });
        route(s, "/user/getSignedValNew.do", p -> {
            Map<String, String> u = user(need(p, "username"));
            if (!collabOtp(u, p)) {
                return fail("100011", "动态口令错误");
            }
            byte[] init = unb64(need(p, "initdata"));
            if (!u.containsKey("collab.d2") || init.length != 97) {
                return fail("100012", "没有服务器密钥");
            }
            BigInteger d2 = new BigInteger(u.get("collab.d2"), 16);
            org.bouncycastle.math.ec.ECPoint q1 = CURVE.getCurve().decodePoint(java.util.Arrays.copyOf(init, 65));
            BigInteger e = new BigInteger(1, java.util.Arrays.copyOfRange(init, 65, 97));
            BigInteger r;
            BigInteger k2;
            BigInteger k3;
            do {
                k2 = scalar();
                k3 = scalar();
                r = e.add(q1.multiply(k3).add(CURVE.getG().multiply(k2)).normalize().getAffineXCoord().toBigInteger()).mod(N);
            } while (r.signum() == 0 || r.add(k2).equals(N));
            Map<String, String> reply = ok();
            reply.put("data", b64(concat(fixed(r), concat(fixed(d2.multiply(k3).mod(N)), fixed(d2.multiply(r.add(k2)).mod(N))))));
            return reply;
        });
    }

    /** The request's OTP ("num") for the collaborative seed, this minute or the one before. */
    static boolean collabOtp(Map<String, String> u, Map<String, String> p) throws Exception {
        byte[] seed = unb64(u.getOrDefault("collabseed", ""));
        long now = System.currentTimeMillis() / 1000;
        String num = p.getOrDefault("num", "");
        return seed.length > 0 && (num.equals(otp(seed, now, null)) || num.equals(otp(seed, now - 60, null)));
    }

    static BigInteger scalar() {
        BigInteger k;
        do {
            k = new BigInteger(256, RANDOM);
        } while (k.signum() == 0 || k.compareTo(N) >= 0);
        return k;
    }

    static byte[] fixed(BigInteger v) {
        byte[] b = v.toByteArray();
        byte[] out = new byte[32];
        int n = Math.min(32, b.length);
        System.arraycopy(b, b.length - n, out, 32 - n, n);
        return out;
    }

    static byte[] concat(byte[] a, byte[] b) {
        byte[] out = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    static String point(org.bouncycastle.math.ec.ECPoint q) {
        return b64(q.normalize().getEncoded(false));
    }

    static org.bouncycastle.math.ec.ECPoint point(String b64) {
        return CURVE.getCurve().decodePoint(unb64(b64));
    }

    /** Z of GM/T 0003 for the default signer id, as SM3withSM2 takes it. */
    static byte[] z(org.bouncycastle.math.ec.ECPoint pub) throws Exception {
        byte[] id = "1234567812345678".getBytes("UTF-8");
        java.io.ByteArrayOutputStream in = new java.io.ByteArrayOutputStream();
        in.write(id.length * 8 >> 8);
        in.write(id.length * 8);
        in.write(id);
        for (BigInteger v : new BigInteger[]{CURVE.getCurve().getA().toBigInteger(), CURVE.getCurve().getB().toBigInteger(),
                CURVE.getG().getAffineXCoord().toBigInteger(), CURVE.getG().getAffineYCoord().toBigInteger(),
                pub.getAffineXCoord().toBigInteger(), pub.getAffineYCoord().toBigInteger()}) {
            in.write(fixed(v));
        }
        return digest("SM3", in.toByteArray());
    }

    // ------------------------------------------------------------------ PDF e-seal

    /** Uploaded and signed PDFs by id, pending signatures by random, seal images by user and type. */
    static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();
    static final Map<String, Map<String, String>> PENDING = new ConcurrentHashMap<>();
    static final Map<String, Map<String, String>> SEALS = new ConcurrentHashMap<>();
    static final String SEAL_MARK = "\n%IMS-SEAL ";

    static void pdf(HttpsServer s) {
        // a signed PDF is the original followed by one line: mark, certificate, signature over the
        // original's digest, position and page
        StubServer.route(s, BASE + "/pdf/file/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] file = FILES.get(path.substring(path.lastIndexOf('/') + 1));
            StubServer.reply(exchange, file == null ? 404 : 200, "application/pdf", file == null ? new byte[0] : file);
        });
        route(s, "/stamper/qrcode/image/get/base64", p -> {
            byte[] file = unb64(need(p, "file"));
            if (!new String(file, 0, Math.min(5, file.length), "ISO-8859-1").equals("%PDF-")) {
                return fail("100006", "不是PDF文件");
            }
            String random = Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
            FILES.put(random, file);
            Map<String, String> r = ok();
            r.put("random", random);
            return r;
        });
        route(s, "/stamper/sign/pdf/plain/download", p -> {
            String random = need(p, "random");
            need(p, "username");
            if (!FILES.containsKey(random)) {
                return fail("100007", "文件不存在");
            }
            Map<String, String> r = ok();
            r.put("url", BASE + "/pdf/file/" + random);
            r.put("fileHash", hex(digest("SM3", FILES.get(random))));
            r.put("random", random);
            return r;
        });
        Handler digest = p -> {
            String random = need(p, "random");
            byte[] file = FILES.get(random);
            if (file == null || !hex(digest("SM3", file)).equals(need(p, "fileHash"))) {
                return fail("100007", "文件不存在");
            }
            Map<String, String> pending = new ConcurrentHashMap<>(p);
            PENDING.put(random, pending);
            Map<String, String> r = ok();
            byte[] d = digest(need(p, "digestalg"), file);
            String d2 = user(need(p, "username")).get("collab.d2");
            if (d2 != null) {
                // collaborative users sign e = SM3(Z(P) || digest) jointly; on initPdfData.do the
                // server starts (k1, Q1 || e), on getPdfData.do the device does
                Certificate cert = Certificate.getInstance(unb64(need(p, "cert")));
                byte[] e = digest("SM3", concat(z(CURVE.getCurve().decodePoint(cert.getSubjectPublicKeyInfo().getPublicKeyData().getBytes())), d));
                if (p.containsKey("initPdfData")) {
                    BigInteger k1 = scalar();
                    pending.put("k1", k1.toString(16));
                    pending.put("d2", d2);
                    e = concat(CURVE.getG().multiply(k1).normalize().getEncoded(false), e);
                }
                d = e;
            }
            r.put("data", b64(d));
            return r;
        };
        route(s, "/pdf/getPdfData.do", digest);
        route(s, "/pdf/initPdfData.do", p -> {
            p.put("initPdfData", "1");
            return digest.handle(p);
        });
        Handler url = p -> {
            String random = need(p, "random");
            Map<String, String> pending = PENDING.remove(random);
            if (pending == null) {
                return fail("100007", "文件不存在");
            }
            byte[] file = FILES.get(random);
            Certificate cert = Certificate.getInstance(unb64(pending.get("cert")));
            if (pending.containsKey("k1")) {
                // the device's answer r || s2 || s3 to the server's start: the server ends it
                byte[] part = unb64(need(p, "data"));
                if (part.length != 96) {
                    return fail("100003", "验签失败");
                }
                BigInteger d2 = new BigInteger(pending.get("d2"), 16);
                BigInteger r = new BigInteger(1, java.util.Arrays.copyOfRange(part, 0, 32));
                BigInteger s2 = new BigInteger(1, java.util.Arrays.copyOfRange(part, 32, 64));
                BigInteger s3 = new BigInteger(1, java.util.Arrays.copyOfRange(part, 64, 96));
                BigInteger sig = d2.multiply(new BigInteger(pending.get("k1"), 16)).multiply(s2).add(d2.multiply(s3)).subtract(r).mod(N);
                p.put("data", b64(new DERSequence(new org.bouncycastle.asn1.ASN1Encodable[]{new ASN1Integer(r), new ASN1Integer(sig)}).getEncoded()));
            }
            if (!verify(cert.getSubjectPublicKeyInfo(), digest(pending.get("digestalg"), file), unb64(need(p, "data")))) {
                return fail("100003", "验签失败");
            }
            String seal = SEAL_MARK + pending.get("cert") + " " + p.get("data") + " " + pending.get("pos") + " " + pending.get("page") + "\n";
            byte[] signed = java.util.Arrays.copyOf(file, file.length + seal.length());
            System.arraycopy(seal.getBytes("ISO-8859-1"), 0, signed, file.length, seal.length());
            String id = random + "s";
            FILES.put(id, signed);
            Map<String, String> r = ok();
            r.put("pdfurl", "pdf/file/" + id);
            r.put("fileHash", hex(digest("SM3", signed)));
            r.put("random", random);
            return r;
        };
        route(s, "/pdf/getPdfUrl", url);
        route(s, "/pdf/getXTPdfUrl.do", url);
        route(s, "/sign/pdfSignedVerifyContent.do", p -> {
            String text = need(p, "signedpdfinhex");
            if (text.length() != Integer.parseInt(need(p, "filelength"))) {
                return fail("100001", "文件长度不符");
            }
            String pdf = new String(unb64(text), "ISO-8859-1");
            int mark = pdf.lastIndexOf(SEAL_MARK);
            if (mark < 0) {
                return fail("100008", "PDF无签章");
            }
            String[] seal = pdf.substring(mark + SEAL_MARK.length()).trim().split(" ");
            Certificate cert = Certificate.getInstance(unb64(seal[0]));
            boolean sm2 = !PKCSObjectIdentifiers.rsaEncryption.equals(cert.getSubjectPublicKeyInfo().getAlgorithm().getAlgorithm());
            byte[] original = pdf.substring(0, mark).getBytes("ISO-8859-1");
            return verify(cert.getSubjectPublicKeyInfo(), digest(sm2 ? "SM3" : "SHA256", original), unb64(seal[1]))
                    ? ok() : fail("100003", "验签失败");
        });
        // seal images: picsignature is the user's raw signature over the picture's Base64 text
        Handler upload = p -> {
            Certificate cert = Certificate.getInstance(unb64(need(p, "cert")));
            if (!verify(cert.getSubjectPublicKeyInfo(), need(p, "picdata").getBytes("UTF-8"), unb64(need(p, "picsignature")))) {
                return fail("100003", "验签失败");
            }
            SEALS.put(need(p, "username") + "/" + p.getOrDefault("stampertype", "000"), new ConcurrentHashMap<>(p));
            return ok();
        };
        route(s, "/stamper/cert/register", upload);
        route(s, "/stamper/cert/update.do", upload);
        route(s, "/stamper/stamper/get", p -> {
            Map<String, String> seal = SEALS.get(need(p, "username") + "/" + p.getOrDefault("stampertype", "000"));
            if (seal == null || !Certificate.getInstance(unb64(seal.get("cert"))).getSerialNumber().getValue().toString(16)
                    .equalsIgnoreCase(need(p, "identification"))) {
                return fail("100010", "印章不存在");
            }
            Map<String, String> r = ok();
            r.put("stamperImg", seal.get("picdata"));
            return r;
        });
    }

    /** SM3, or the named JCA digest ("SHA256" and the like). */
    static byte[] digest(String alg, byte[] data) throws Exception {
        return java.security.MessageDigest.getInstance("SM3".equalsIgnoreCase(alg) ? "SM3" : alg.replace("SHA", "SHA-"), BC).digest(data);
    }

    static String hex(byte[] data) {
        StringBuilder b = new StringBuilder();
        for (byte x : data) {
            b.append(String.format("%02x", x));
        }
        return b.toString();
    }

    // ------------------------------------------------------------------ handlers

    static Map<String, String> seed(Map<String, String> p) throws Exception {
        Map<String, String> u = user(need(p, "username"));
        byte[] seed = new byte[32];
        RANDOM.nextBytes(seed);
        u.put("seed", b64(seed));
        u.put("seedIssued", String.valueOf(System.currentTimeMillis()));
        byte[] point = unb64(need(p, "sm2pubkey"));
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        org.bouncycastle.asn1.x9.X9ECParameters curve = org.bouncycastle.asn1.gm.GMNamedCurves.getByName("sm2p256v1");
        org.bouncycastle.crypto.params.ECDomainParameters domain = new org.bouncycastle.crypto.params.ECDomainParameters(curve.getCurve(), curve.getG(), curve.getN(), curve.getH());
        engine.init(true, new ParametersWithRandom(new org.bouncycastle.crypto.params.ECPublicKeyParameters(curve.getCurve().decodePoint(point), domain), RANDOM));
        Map<String, String> r = ok();
        r.put("seed", b64(engine.processBlock(seed, 0, seed.length)));
        // the device's seed id
        r.put("seedId", "D" + hex(digest("SM3", need(p, "imei").getBytes("UTF-8"))).substring(0, 8));
        return r;
    }

    /** OTP after GM/T 0021 (SM3), as the token computes it: SM3(seed || T || challenge), words summed. */
    static String otp(byte[] seed, long time, String challenge) throws Exception {
        java.io.ByteArrayOutputStream in = new java.io.ByteArrayOutputStream();
        in.write(seed);
        in.write(java.nio.ByteBuffer.allocate(8).putLong(time / 60).array());
        if (challenge != null) {
            in.write(challenge.getBytes("UTF-8"));
        }
        java.nio.ByteBuffer s = java.nio.ByteBuffer.wrap(digest("SM3", in.toByteArray()));
        long od = 0;
        for (int i = 0; i < 8; i++) {
            od += s.getInt() & 0xffffffffL;
        }
        return String.format("%06d", (od & 0xffffffffL) % 1000000);
    }

    /**
     * Certificate for the sent P10, signed by a CA key of the P10's algorithm, as PKCS#7. With a
     * protectionpubkey the CA also makes an encryption key and certificate (p7dataenc): the key
     * goes as PKCS#8 under SM4-CBC (encprivatekey), whose key and IV go encrypted to the
     * protection key (tempukey).
     */
    static Map<String, String> issue(Map<String, String> p) throws Exception {
        CertificationRequest p10 = CertificationRequest.getInstance(unb64(need(p, "p10")));
        SubjectPublicKeyInfo spki = p10.getCertificationRequestInfo().getSubjectPublicKeyInfo();
        if (!verify(spki, p10.getCertificationRequestInfo().getEncoded(), p10.getSignature().getOctets())) {
            return fail("100004", "P10签名错误");
        }
        boolean sm2 = !PKCSObjectIdentifiers.rsaEncryption.equals(spki.getAlgorithm().getAlgorithm());
        X500Name subject = p10.getCertificationRequestInfo().getSubject();
        Certificate cert = certify(subject, spki, sm2);
        user(need(p, "username")).put("cert", b64(cert.getEncoded()));
        Map<String, String> r = ok();
        r.put("p7b", p7b(cert));
        if (p.containsKey("protectionpubkey")) {
            KeyPair enc = newKey(sm2 ? "SM2" : "RSA");
            byte[] wrap = new byte[32];
            RANDOM.nextBytes(wrap);
            Cipher sm4 = Cipher.getInstance("SM4/CBC/PKCS7Padding", BC);
            sm4.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(wrap, 0, 16, "SM4"), new IvParameterSpec(wrap, 16, 16));
            r.put("p7dataenc", p7b(certify(subject, SubjectPublicKeyInfo.getInstance(enc.getPublic().getEncoded()), sm2)));
            r.put("encprivatekey", b64(sm4.doFinal(enc.getPrivate().getEncoded())));
            r.put("tempukey", b64(encrypt(SubjectPublicKeyInfo.getInstance(unb64(p.get("protectionpubkey"))), wrap)));
        }
        return r;
    }

    static Map<String, String> certAndSeed(Map<String, String> p) throws Exception {
        Map<String, String> r = issue(p);
        if ("000000".equals(r.get("resultcode"))) {
            r.put("seed", seed(p).get("seed"));
        }
        return r;
    }

    static Certificate certify(X500Name subject, SubjectPublicKeyInfo spki, boolean sm2) throws Exception {
        KeyPair ca = CA.computeIfAbsent(sm2 ? "SM2" : "RSA", k -> newKey(k));
        return certify(new X500Name("CN=IMS Stand-in CA"), ca.getPrivate(), subject, spki, sm2);
    }

    /** A certificate for the subject's key, valid for a year, signed by the named issuer's key. */
    static Certificate certify(X500Name issuer, PrivateKey issuerKey, X500Name subject, SubjectPublicKeyInfo spki,
                               boolean sm2) throws Exception {
        V3TBSCertificateGenerator tbs = new V3TBSCertificateGenerator();
        tbs.setSerialNumber(new ASN1Integer(new BigInteger(64, RANDOM)));
        tbs.setIssuer(issuer);
        tbs.setSubject(subject);
        tbs.setSubjectPublicKeyInfo(spki);
        tbs.setStartDate(new Time(new Date(System.currentTimeMillis() - 60000L)));
        tbs.setEndDate(new Time(new Date(System.currentTimeMillis() + 365L * 86400000L)));
        AlgorithmIdentifier alg = new AlgorithmIdentifier(sm2 ? GMObjectIdentifiers.sm2sign_with_sm3 : PKCSObjectIdentifiers.sha256WithRSAEncryption);
        tbs.setSignature(alg);
        TBSCertificate t = tbs.generateTBSCertificate();
        Signature signer = Signature.getInstance(sm2 ? "SM3withSM2" : "SHA256withRSA", BC);
        signer.initSign(issuerKey);
        signer.update(t.getEncoded());
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(t);
        v.add(alg);
        v.add(new DERBitString(signer.sign()));
        return Certificate.getInstance(new DERSequence(v));
    }

    static String p7b(Certificate cert) throws Exception {
        SignedData sd = new SignedData(new ASN1Integer(1), new DERSet(), new ContentInfo(PKCSObjectIdentifiers.data, null),
                new DERSet(cert), null, new DERSet());
        return b64(new ContentInfo(PKCSObjectIdentifiers.signedData, sd).getEncoded());
    }

    /** SM2 (C1C3C2) or RSA PKCS#1 encryption to a public key. */
    static byte[] encrypt(SubjectPublicKeyInfo info, byte[] plain) throws Exception {
        if (PKCSObjectIdentifiers.rsaEncryption.equals(info.getAlgorithm().getAlgorithm())) {
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding", BC);
            c.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA", BC).generatePublic(new X509EncodedKeySpec(info.getEncoded())));
            return c.doFinal(plain);
        }
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        engine.init(true, new ParametersWithRandom(PublicKeyFactory.createKey(info), RANDOM));
        return engine.processBlock(plain, 0, plain.length);
    }

    /** A PKCS#7 signature over content (carried in it or detached) by the given certificate. */
    static boolean signedBy(Certificate cert, String p7, byte[] content) {
        try {
            SignedData sd = SignedData.getInstance(ContentInfo.getInstance(unb64(p7)).getContent());
            SignerInfo si = SignerInfo.getInstance(sd.getSignerInfos().getObjectAt(0));
            byte[] signed = sd.getContentInfo().getContent() != null
                    ? org.bouncycastle.asn1.ASN1OctetString.getInstance(sd.getContentInfo().getContent()).getOctets() : content;
            return cert.equals(Certificate.getInstance(sd.getCertificates().getObjectAt(0))) && java.util.Arrays.equals(signed, content)
                    && verify(cert.getSubjectPublicKeyInfo(), content, si.getEncryptedDigest().getOctets());
        } catch (RuntimeException e) {
            return false;
        }
    }

    static Map<String, String> verifySigned(String p7, byte[] detached) throws Exception {
        SignedData sd = SignedData.getInstance(ContentInfo.getInstance(unb64(p7)).getContent());
        Certificate cert = Certificate.getInstance(sd.getCertificates().getObjectAt(0));
        SignerInfo si = SignerInfo.getInstance(sd.getSignerInfos().getObjectAt(0));
        byte[] content = sd.getContentInfo().getContent() != null
                ? org.bouncycastle.asn1.ASN1OctetString.getInstance(sd.getContentInfo().getContent()).getOctets() : detached;
        return content != null && verify(cert.getSubjectPublicKeyInfo(), content, si.getEncryptedDigest().getOctets())
                ? ok() : fail("100003", "验签失败");
    }

    static boolean verify(SubjectPublicKeyInfo info, byte[] data, byte[] signature) {
        try {
            boolean rsa = PKCSObjectIdentifiers.rsaEncryption.equals(info.getAlgorithm().getAlgorithm());
            PublicKey key = KeyFactory.getInstance(rsa ? "RSA" : "EC", BC).generatePublic(new X509EncodedKeySpec(info.getEncoded()));
            Signature s = Signature.getInstance(rsa ? "SHA256withRSA" : "SM3withSM2", BC);
            s.initVerify(key);
            s.update(data);
            return s.verify(signature);
        } catch (Exception e) {
            return false;
        }
    }

    static KeyPair newKey(String alg) {
        try {
            if ("SM2".equals(alg)) {
                KeyPairGenerator g = KeyPairGenerator.getInstance("EC", BC);
                g.initialize(new ECGenParameterSpec("sm2p256v1"));
                return g.generateKeyPair();
            }
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA", BC);
            g.initialize(2048);
            return g.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, String> byNameOrUid(Map<String, String> p) {
        if (p.containsKey("username")) {
            Map<String, String> u = known(p.get("username"));
            if (u == null) {
                throw new IllegalArgumentException("unknown user " + p.get("username"));
            }
            return u;
        }
        String uid = need(p, "uid");
        for (Map<String, String> u : USERS.values()) {
            if (uid.equals(u.get("uid"))) {
                return u;
            }
        }
        throw new IllegalArgumentException("unknown uid " + uid);
    }

    // ------------------------------------------------------------------ plumbing

    interface Handler {
        Map<String, String> handle(Map<String, String> params) throws Exception;
    }

    static void route(HttpsServer s, String path, Handler h) {
        StubServer.route(s, BASE + path, exchange -> {
            Map<String, String> r;
            Map<String, String> app = null;
            try {
                Map<String, String> p = StubServer.params(exchange);
                app = checked(p);
                r = h.handle(p);
            } catch (SecurityException e) {
                app = null;
                r = fail("100013", e.getMessage());
            } catch (IllegalArgumentException e) {
                r = fail("100001", e.getMessage());
            }
            String body = json(r);
            if (app != null && "3".equals(app.get("A14"))) {
                // API check type 3: the reply travels as "data", SM4-CBC under SM3(secret)
                byte[] key = digest("SM3", app.get("secret").getBytes("UTF-8"));
                Cipher sm4 = Cipher.getInstance("SM4/CBC/PKCS7Padding", BC);
                sm4.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, 0, 16, "SM4"), new IvParameterSpec(key, 16, 16));
                Map<String, String> wrapped = new LinkedHashMap<>();
                wrapped.put("resultcode", r.get("resultcode"));
                wrapped.put("data", b64(sm4.doFinal(body.getBytes("UTF-8"))));
                body = json(wrapped);
            }
            StubServer.reply(exchange, "application/json;charset=UTF-8", body);
        });
    }

    /**
     * API checks 2 and 3 (the request names its app in s_appid): "encdata" (type 3) opens with
     * SM4-CBC under SM3(secret || s_random) into URL-encoded parameters, which join the rest;
     * s_hash must be the HMAC-SHA256 (key: the Base64-decoded secret) of all values ordered by
     * name. Returns the app's settings, or null for a request without s_appid.
     */
    static Map<String, String> checked(Map<String, String> p) throws Exception {
        String appId = p.get("s_appid");
        if (appId == null) {
            return null;
        }
        Map<String, String> app = APPS.get(appId);
        if (app == null || app.get("secret") == null) {
            throw new SecurityException("未知应用 " + appId);
        }
        String encdata = p.remove("encdata");
        if (encdata != null) {
            byte[] key = digest("SM3", (app.get("secret") + need(p, "s_random")).getBytes("UTF-8"));
            Cipher sm4 = Cipher.getInstance("SM4/CBC/PKCS7Padding", BC);
            sm4.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, 0, 16, "SM4"), new IvParameterSpec(key, 16, 16));
            String plain;
            try {
                plain = new String(sm4.doFinal(unb64(encdata)), "UTF-8");
            } catch (java.security.GeneralSecurityException e) {
                throw new SecurityException("请求数据解密失败");
            }
            for (String pair : plain.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    p.put(pair.substring(0, eq), java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        StringBuilder values = new StringBuilder();
        for (String name : new java.util.TreeSet<>(p.keySet())) {
            if (!"s_hash".equals(name)) {
                values.append(p.get(name));
            }
        }
        javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(unb64(app.get("secret")), "HmacSHA256"));
        if (!b64(mac.doFinal(values.toString().getBytes("UTF-8"))).equals(p.get("s_hash"))) {
            throw new SecurityException("接口签名错误");
        }
        return app;
    }

    static String need(Map<String, String> p, String name) {
        String v = p.get(name);
        if (v == null || v.isEmpty()) {
            throw new IllegalArgumentException("缺少参数 " + name);
        }
        return v;
    }

    static Map<String, String> ok() {
        Map<String, String> r = new LinkedHashMap<>();
        r.put("resultcode", "000000");
        return r;
    }

    static Map<String, String> fail(String code, String msg) {
        Map<String, String> r = new LinkedHashMap<>();
        r.put("resultcode", code);
        r.put("resultmsg", msg);
        return r;
    }

    /** Values starting with '[' are JSON arrays and '#' numbers; the rest are strings. */
    static String json(Map<String, String> r) {
        StringBuilder b = new StringBuilder("{");
        for (Map.Entry<String, String> e : r.entrySet()) {
            String v = e.getValue();
            b.append(b.length() > 1 ? "," : "").append(quote(e.getKey())).append(':')
                    .append(v.startsWith("[") ? v : v.startsWith("#") ? v.substring(1) : quote(v));
        }
        return b.append('}').toString();
    }

    static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                b.append('\\');
            }
            b.append(c);
        }
        return b.append('"').toString();
    }

    static String b64(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    static byte[] unb64(String text) {
        return Base64.getDecoder().decode(text);
    }
}
