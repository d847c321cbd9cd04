/*
 * Stand-in for the two AWS services the app's uploads reach, for tests and local runs only:
 *  - Amazon S3 PutObject (path-style "PUT /<bucket>/<key>"): a small working replacement that stores
 *    the object's bytes under a folder as <bucket>/<key> and answers with the ETag the SDK checks;
 *  - Amazon Cognito Identity GetId / GetCredentialsForIdentity: a sign-in service, so only a plain
 *    stand-in that hands out made-up identity and credentials.
 * It serves HTTPS on 127.0.0.1 with a self-signed certificate (IP 127.0.0.1) made at start in a
 * temporary folder. Signatures are not checked.
 *
 * Start on its own:  java stubs/s3/localaws/LocalAwsServer.java <port, 0 = any free> <folder> [bucket]
 * In-process:        LocalAwsServer server = new LocalAwsServer(0, folder, "spam-response-reports");
 *                    server.pointSdkHere("us-east-1");   // regions override + trust, before any AWS class reads regions
 * Another JVM:       LocalAwsServer.pointSdkAt(port, certificateFile, "us-east-1");
 * The SDK reads the regions once per JVM (per Robolectric sandbox), so keep one server per JVM.
 * Under Robolectric the JDK's TLS fails with Conscrypt installed: set conscryptMode=OFF.
 */
package localaws;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Base64;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class LocalAwsServer implements AutoCloseable {

    public static final String DEFAULT_BUCKET = "spam-response-reports";
    public static final String IDENTITY_ID = "us-east-1:00000000-0000-4000-8000-000000000000";
    private static final char[] PASSWORD = "localaws".toCharArray();

    private final Path folder;
    private final Path certificate;
    private final HttpsServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "LocalAwsServer");
        thread.setDaemon(true);
        return thread;
    });
    private volatile String bucket;

    /** Starts serving {@code bucket} on 127.0.0.1:{@code port} (0 picks a free port). */
    public LocalAwsServer(int port, Path folder, String bucket) throws IOException, GeneralSecurityException {
        this.folder = folder.toAbsolutePath();
        this.bucket = bucket;
        Path keyDir = Files.createTempDirectory("localaws");
        Path keyStoreFile = keyDir.resolve("localaws.p12");
        KeyStore keyStore = makeSelfSignedKeyStore(keyStoreFile);
        certificate = keyDir.resolve("localaws.crt");
        Certificate cert = keyStore.getCertificate("localaws");
        Files.writeString(certificate, "-----BEGIN CERTIFICATE-----\n"
                + Base64.getMimeEncoder(64, new byte[]{'\n'}).encodeToString(cert.getEncoded())
                + "\n-----END CERTIFICATE-----\n");

        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> {
            try {
                // A thrown exception closes the exchange with no reply at all, where S3 would
                // answer with an error status.
                handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                exchange.close();
            }
        });
        server.setExecutor(executor);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The server's certificate (PEM), for clients in another JVM. */
    public Path certificate() {
        return certificate;
    }

    /** Where an object of the served bucket is stored. */
    public Path object(String key) {
        return folder.resolve(bucket).resolve(key);
    }

    /** Changes the one bucket served; PUTs to any other bucket get 404 NoSuchBucket. */
    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    @Override
    public void close() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Points the AWS SDK in this JVM at this server; see {@link #pointSdkAt}. */
    public void pointSdkHere(String... regions) throws IOException, GeneralSecurityException {
        pointSdkAt(port(), certificate, regions);
    }

    /**
     * Client side, for whoever starts the app here: writes a regions file naming 127.0.0.1:port for
     * s3 and cognito-identity in each region (default us-east-1), sets the SDK's
     * com.amazonaws.regions.RegionUtils.fileOverride property to it (this must happen before the SDK
     * first reads regions in the JVM: it keeps them), and makes HttpsURLConnection trust the
     * server's certificate.
     */
    public static void pointSdkAt(int port, Path certificate, String... regions)
            throws IOException, GeneralSecurityException {
        StringBuilder xml = new StringBuilder("<XML><Regions>\n");
        for (String region : regions.length > 0 ? regions : new String[]{"us-east-1"}) {
            xml.append("<Region><Name>").append(region).append("</Name><Domain>amazonaws.com</Domain>\n");
            for (String service : new String[]{"s3", "cognito-identity"}) {
                xml.append("  <Endpoint><ServiceName>").append(service)
                        .append("</ServiceName><Http>true</Http><Https>true</Https><Hostname>127.0.0.1:")
                        .append(port).append("</Hostname></Endpoint>\n");
            }
            xml.append("</Region>\n");
        }
        Path regionsFile = Files.createTempFile("localaws-regions", ".xml");
        Files.writeString(regionsFile, xml.append("</Regions></XML>\n"));
        System.setProperty("com.amazonaws.regions.RegionUtils.fileOverride", regionsFile.toString());

        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        trusted.load(null, null);
        try (InputStream in = Files.newInputStream(certificate)) {
            trusted.setCertificateEntry("localaws", CertificateFactory.getInstance("X.509").generateCertificate(in));
        }
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(trusted);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, trust.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
    }

    private static KeyStore makeSelfSignedKeyStore(Path file) throws IOException, GeneralSecurityException {
        String keytool = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "localaws",
                "-keyalg", "EC", "-groupname", "secp256r1", "-dname", "CN=127.0.0.1",
                "-ext", "SAN=ip:127.0.0.1", "-validity", "30", "-storetype", "PKCS12",
                "-keystore", file.toString(), "-storepass", new String(PASSWORD))
                .redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (process.waitFor() != 0) {
                throw new IOException("keytool failed: " + output);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(file)) {
            keyStore.load(in, PASSWORD);
        }
        return keyStore;
    }

    private void handle(HttpExchange exchange) throws IOException, GeneralSecurityException {
        String method = exchange.getRequestMethod();
        String target = exchange.getRequestHeaders().getFirst("X-Amz-Target");
        byte[] body = exchange.getRequestBody().readAllBytes();
        System.out.println("LocalAwsServer: " + method + " " + exchange.getRequestURI()
                + (target != null ? " " + target : "") + " (" + body.length + " bytes)");
        if (method.equals("POST") && target != null) {
            cognito(exchange, target);
            return;
        }
        // S3, path-style: /<bucket>/<key>
        String path = exchange.getRequestURI().getPath();
        String[] parts = path.substring(1).split("/", 2);
        if (!parts[0].equals(bucket)) {
            s3Error(exchange, 404, "NoSuchBucket", "The specified bucket does not exist",
                    "<BucketName>" + escape(parts[0]) + "</BucketName>");
            return;
        }
        // Keys go through path rules here, unlike S3, which keeps any key as sent: "a/../b" is
        // stored as b, and a key that leaves the bucket folder gets 405.
        Path file = object(parts.length > 1 ? parts[1] : "").normalize();
        if (!method.equals("PUT") || parts.length < 2 || parts[1].isEmpty()
                || !file.startsWith(folder.resolve(bucket))) {
            s3Error(exchange, 405, "MethodNotAllowed",
                    "This stand-in only answers PutObject (PUT /<bucket>/<key>)", "");
            return;
        }
        String sha = exchange.getRequestHeaders().getFirst("x-amz-content-sha256");
        byte[] data = "STREAMING-AWS4-HMAC-SHA256-PAYLOAD".equals(sha) ? decodeChunks(body) : body;
        Files.createDirectories(file.getParent());
        // Written aside and moved in, so the object appears whole, as S3 shows it.
        Path part = Files.write(Files.createTempFile(folder, "put", ".part"), data);
        Files.move(part, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        exchange.getResponseHeaders().set("ETag", "\"" + md5 + "\"");
        exchange.sendResponseHeaders(200, -1);
    }

    /** aws-chunked body: "hex-size;chunk-signature=...\r\n" + data + "\r\n", until a 0-size chunk. */
    private static byte[] decodeChunks(byte[] body) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int at = 0;
        while (true) {
            int lineEnd = indexOfCrlf(body, at);
            String header = new String(body, at, lineEnd - at, StandardCharsets.US_ASCII);
            int size = Integer.parseInt(header.split(";", 2)[0].trim(), 16);
            at = lineEnd + 2;
            if (size == 0) {
                return out.toByteArray();
            }
            if (at + size + 2 > body.length) {
                throw new IOException("truncated aws-chunked body");
            }
            out.write(body, at, size);
            at += size + 2;
        }
    }

    private static int indexOfCrlf(byte[] bytes, int from) throws IOException {
        for (int i = from; i + 1 < bytes.length; i++) {
            if (bytes[i] == '\r' && bytes[i + 1] == '\n') {
                return i;
            }
        }
        throw new IOException("bad aws-chunked body");
    }

    private void cognito(HttpExchange exchange, String target) throws IOException {
        String json;
        if (target.equals("AWSCognitoIdentityService.GetId")) {
            // Every caller gets the same IdentityId, where Cognito gives each new unauthenticated
            // caller its own.
            json = "{\"IdentityId\":\"" + IDENTITY_ID + "\"}";
        } else if (target.equals("AWSCognitoIdentityService.GetCredentialsForIdentity")) {
            long expiration = System.currentTimeMillis() / 1000 + 3600;
            // The same keys come back on every call, where Cognito issues new ones each time.
            json = "{\"IdentityId\":\"" + IDENTITY_ID + "\",\"Credentials\":{"
                    + "\"AccessKeyId\":\"ASIALOCALAWSSTANDIN0\","
                    + "\"SecretKey\":\"localaws-secret-key-not-a-real-one\","
                    + "\"SessionToken\":\"localaws-session-token\","
                    + "\"Expiration\":" + expiration + "}}";
        } else {
            send(exchange, 400, "application/x-amz-json-1.1", "{\"__type\":\"UnknownOperationException\"}");
            return;
        }
        send(exchange, 200, "application/x-amz-json-1.1", json);
    }

    private static void s3Error(HttpExchange exchange, int status, String code, String message, String extra)
            throws IOException {
        send(exchange, status, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>"
                + code + "</Code><Message>" + escape(message) + "</Message>" + extra
                + "<RequestId>LOCALAWS</RequestId></Error>\n");
    }

    private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: LocalAwsServer <port, 0 = any free> <folder> [bucket, default "
                    + DEFAULT_BUCKET + "]");
            System.exit(2);
        }
        LocalAwsServer server = new LocalAwsServer(Integer.parseInt(args[0]), Path.of(args[1]),
                args.length > 2 ? args[2] : DEFAULT_BUCKET);
        System.out.println("LocalAwsServer: https://127.0.0.1:" + server.port() + " serving bucket "
                + server.bucket + " into " + server.folder + ", certificate " + server.certificate());
    }
}
