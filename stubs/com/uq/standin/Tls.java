/*
 * Part of the stand-in for the SDK's servers (see StandInServer): the self-signed certificate the
 * HTTPS side (the Naver profile API on 127.0.0.1:443) answers with, made by keytool at first use,
 * and the client context that trusts that one certificate for runs in the same JVM.
 */
package com.uq.standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

final class Tls {
	private static final char[] PASS = "standin".toCharArray();
	private static final String ALIAS = "standin";

	private Tls() {
	}

	/** The keystore file, made with keytool when absent. */
	static File keystore() throws IOException, InterruptedException {
		File ks = new File(System.getProperty("java.io.tmpdir"), "standin-tls.p12");
		if (!ks.exists()) {
			String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
			Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", ALIAS, "-keyalg", "RSA",
					"-keysize", "2048", "-validity", "3650", "-dname", "CN=apis.naver.com",
					"-ext", "SAN=dns:apis.naver.com,dns:localhost,ip:127.0.0.1",
					"-storetype", "PKCS12", "-keystore", ks.getPath(),
					"-storepass", new String(PASS), "-keypass", new String(PASS))
					.redirectErrorStream(true).start();
			p.getInputStream().readAllBytes();
			if (p.waitFor() != 0 || !ks.exists()) {
				throw new IOException("keytool failed to make " + ks);
			}
		}
		return ks;
	}

	private static KeyStore load(File file) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(file)) {
			ks.load(in, PASS);
		}
		return ks;
	}

	/** The server side context, holding the key pair. */
	static SSLContext serverContext(File file) throws Exception {
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(load(file), PASS);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	/**
	 * Makes this JVM's default client context trust the stand-in's certificate (a run/test setting,
	 * outside the app code), so HTTPS requests mapped to loopback by stubs/hosts reach it.
	 */
	static void trustInThisJvm(File file) throws Exception {
		Certificate cert = load(file).getCertificate(ALIAS);
		KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
		trust.load(null, null);
		trust.setCertificateEntry(ALIAS, cert);
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trust);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(null, tmf.getTrustManagers(), null);
		SSLContext.setDefault(ctx);
		HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
	}
}
