/*
 * STAND-IN for the remote servers of lpa.request (ES9+ and device authentication), for the tests and Es9Example only:
 * an SM-DP+ answering the five ES9+ functions of GSMA SGP.22 under /gsma/rsp2/es9plus/, and the
 * device verification server under /verification/ (point the "verification_url" setting in the
 * "lpad" preferences at verificationUrl()). It serves on localhost only, on a free port.
 *
 * What it works out from each request:
 * - initiateAuthentication opens a transaction when smdpAddress is this server's own address
 *   (the Host the request reached), else Executed-Failed 8.8.1 / 3.8; its serverSigned1 binds the
 *   transaction id, the eUICC's challenge, the address and a fresh server challenge, and
 *   serverSignature1 is an ECDSA signature over it with a key made at start (no certificates).
 * - authenticateClient, getBoundProfilePackage and cancelSession answer Executed-Success for an
 *   open transaction (cancelSession closes it) and Executed-Failed 8.10.1 / 3.9 for an unknown one.
 *   The bound profile package holds only its InitialiseSecureChannel with the transaction id.
 * - handleNotification keeps the decoded notification and answers 204 No Content, as SGP.22 says.
 * - the verification endpoint answers status 200 for a 32-digit EID whose check digits hold
 *   (ISO 7064 mod 97), 403 when they do not, 400 when it is not 32 digits.
 * A path it does not serve gets 404; a body it cannot read gets 400.
 */
package stubs.smdp;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class SmdpStandIn extends Dispatcher {

    private static final String ES9 = "/gsma/rsp2/es9plus/";
    private static final HexFormat HEX = HexFormat.of().withUpperCase();

    private final MockWebServer server = new MockWebServer();
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new Gson();
    /** open transactions: transaction id to server challenge */
    private final Map<String, byte[]> transactions = new ConcurrentHashMap<>();
    public final List<byte[]> notifications = new CopyOnWriteArrayList<>();
    private final KeyPair key;

    public SmdpStandIn() throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(256);
        key = generator.generateKeyPair();
    }

    /** Starts serving on localhost. */
    public SmdpStandIn start() throws IOException {
        server.setDispatcher(this);
        server.start();
        return this;
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    /** The SM-DP+ address as the eUICC knows it (host and port). */
    public String host() {
        return "localhost:" + server.getPort();
    }

    /** The server address for EsInterfaceClient. */
    public String address() {
        return "http://" + host();
    }

    public String verificationUrl() {
        return address() + "/verification";
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String path = request.getPath();
        try {
            JsonObject in = gson.fromJson(request.getBody().readUtf8(), JsonObject.class);
            switch (path) {
                case "/verification/authenticateDevice":
                    return json(verify(in.get("eid").getAsString()));
                case ES9 + "initiateAuthentication":
                    return json(initiate(in, request.getHeader("Host")));
                case ES9 + "authenticateClient":
                case ES9 + "getBoundProfilePackage":
                case ES9 + "cancelSession":
                    return json(inTransaction(path.substring(ES9.length()), in.get("transactionId").getAsString()));
                case ES9 + "handleNotification":
                    notifications.add(Base64.getDecoder().decode(in.get("pendingNotification").getAsString()));
                    return new MockResponse().setResponseCode(204);
                default:
                    return new MockResponse().setResponseCode(404);
            }
        } catch (RuntimeException | GeneralSecurityException e) {
            return new MockResponse().setResponseCode(400);
        }
    }

    private JsonObject initiate(JsonObject in, String host) throws GeneralSecurityException {
        String smdpAddress = in.get("smdpAddress").getAsString();
        if (!smdpAddress.equalsIgnoreCase(host)) {
            return failed("8.8.1", "3.8", "Invalid SM-DP+ Address " + smdpAddress);
        }
        byte[] euiccChallenge = Base64.getDecoder().decode(in.get("euiccChallenge").getAsString());
        Base64.getDecoder().decode(in.get("euiccInfo1").getAsString());
        byte[] transactionId = new byte[16];
        byte[] serverChallenge = new byte[16];
        random.nextBytes(transactionId);
        random.nextBytes(serverChallenge);
        byte[] serverSigned1 = tlv(0x30, tlv(0x80, transactionId), tlv(0x81, euiccChallenge),
                tlv(0x83, smdpAddress.getBytes(StandardCharsets.UTF_8)), tlv(0x84, serverChallenge));
        transactions.put(HEX.formatHex(transactionId), serverChallenge);
        JsonObject out = success(HEX.formatHex(transactionId));
        out.addProperty("serverSigned1", base64(serverSigned1));
        out.addProperty("serverSignature1", base64(tlv(0x5F37, sign(serverSigned1))));
        return out;
    }

    private JsonObject inTransaction(String function, String transactionId) throws GeneralSecurityException {
        if (!transactions.containsKey(transactionId)) {
            return failed("8.10.1", "3.9", "Unknown transactionId " + transactionId);
        }
        byte[] id = HEX.parseHex(transactionId);
        if (function.equals("cancelSession")) {
            transactions.remove(transactionId);
            return success(null);
        }
        JsonObject out = success(transactionId);
        if (function.equals("authenticateClient")) {
            byte[] smdpSigned2 = tlv(0x30, tlv(0x80, id), tlv(0x01, new byte[] {0}));
            out.addProperty("smdpSigned2", base64(smdpSigned2));
            out.addProperty("smdpSignature2", base64(tlv(0x5F37, sign(smdpSigned2))));
        } else {
            out.addProperty("boundProfilePackage", base64(tlv(0xBF36, tlv(0xBF23, tlv(0x82, new byte[] {1}), tlv(0x80, id)))));
        }
        return out;
    }

    private static JsonObject verify(String eid) {
        int status = !eid.matches("\\d{32}") ? 400
                : new BigInteger(eid).mod(BigInteger.valueOf(97)).intValue() == 1 ? 200 : 403;
        JsonObject out = new JsonObject();
        out.addProperty("status", status);
        return out;
    }

    private static JsonObject success(String transactionId) {
        JsonObject out = header("Executed-Success", null);
        if (transactionId != null) {
            out.addProperty("transactionId", transactionId);
        }
        return out;
    }

    private static JsonObject failed(String subjectCode, String reasonCode, String message) {
        JsonObject codes = new JsonObject();
        codes.addProperty("subjectCode", subjectCode);
        codes.addProperty("reasonCode", reasonCode);
        codes.addProperty("message", message);
        return header("Executed-Failed", codes);
    }

    private static JsonObject header(String status, JsonObject statusCodeData) {
        JsonObject execution = new JsonObject();
        execution.addProperty("status", status);
        if (statusCodeData != null) {
            execution.add("statusCodeData", statusCodeData);
        }
        JsonObject header = new JsonObject();
        header.add("functionExecutionStatus", execution);
        JsonObject out = new JsonObject();
        out.add("header", header);
        return out;
    }

    private static MockResponse json(JsonObject body) {
        return new MockResponse()
                .setHeader("Content-Type", "application/json;charset=UTF-8")
                .setHeader("X-Admin-Protocol", "gsma/rsp/v2.2.0")
                .setBody(body.toString());
    }

    private byte[] sign(byte[] data) throws GeneralSecurityException {
        Signature signature = Signature.getInstance("SHA256withECDSA");
        signature.initSign(key.getPrivate());
        signature.update(data);
        return signature.sign();
    }

    private static String base64(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    /** One DER/BER TLV with a one- or two-byte tag. */
    private static byte[] tlv(int tag, byte[]... values) {
        ByteArrayOutputStream value = new ByteArrayOutputStream();
        for (byte[] v : values) {
            value.writeBytes(v);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (tag > 0xFF) {
            out.write(tag >> 8);
        }
        out.write(tag);
        if (value.size() > 0xFF) {
            out.write(0x82);
            out.write(value.size() >> 8);
        } else if (value.size() > 0x7F) {
            out.write(0x81);
        }
        out.write(value.size());
        out.writeBytes(value.toByteArray());
        return out.toByteArray();
    }
}
