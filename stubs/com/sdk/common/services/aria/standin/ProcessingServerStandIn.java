/*
 * Stand-in for the processing server ("aria") that the terminal's services call over HTTP:
 * POST aria-web/message, GET aria-web/getFile, aria-web/getSoftware and aria-web/getStopList.
 * It listens on 127.0.0.1 only, answers each terminal message with the next command of the
 * operation the cashier asked for, authorises from the request's own values and keeps a journal
 * for void, pre-authorisation confirm and cancel, log, status, report and reconciliation. The
 * commands its operator hands it (sendCommand) go out in turn in the answers to the terminal's next
 * messages, ahead of the idle command, and what the terminal answers to each is kept (answersTo),
 * as is every message it sent (messagesWith).
 * Commands go out with the zero MAC, which the terminal does not verify; the stand-in holds none of
 * the terminal's MAC keys.
 */
package com.sdk.common.services.aria.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ProcessingServerStandIn implements AutoCloseable {

    static final String ZERO_MAC = "0000000000000000";
    private static final int MAX_REQUEST_BYTES = 1 << 20;

    // operation codes of the ECR as the idle message carries them
    static final int OP_SALE = 1;
    static final int OP_VOID = 4;
    static final int OP_BALANCE = 13;
    static final int OP_AUTHORISATION = 15;
    static final int OP_AUTH_CONFIRM = 16;
    static final int OP_AUTH_CANCEL = 17;
    static final int OP_REFUND = 29;
    static final int OP_STATUS = 31;
    static final int OP_RECONCILIATION = 59;
    static final int OP_PAYMENT = 61;
    static final int OP_LOG = 101;
    static final int OP_REPORT = 102;

    private final ServerSocket serverSocket;
    private final Thread acceptThread;
    private final Gson gson = new Gson();
    private final String terminalId;
    private final String merchantId;

    private final AtomicInteger commandCounter = new AtomicInteger();
    private final AtomicInteger stan = new AtomicInteger();
    private final Map<String, String> pendingKinds = new HashMap<>();
    private final List<Transaction> journal = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, byte[]> software = new HashMap<>();
    private final Map<String, List<String>> stopLists = new HashMap<>();
    private final Deque<JsonObject> operatorCommands = new ArrayDeque<>();
    private final Map<String, String> operatorIds = new HashMap<>();
    private final List<JsonObject> operatorAnswers = new ArrayList<>();
    private final List<JsonObject> received = new ArrayList<>();
    private final Map<String, String> operatorFlows = new HashMap<>();
    private String idleTimeout = "0";
    private Transaction current;

    /**
     * Binds 127.0.0.1 on the given port (0 picks a free one) and starts serving.
     */
    public ProcessingServerStandIn(int port, String terminalId, String merchantId) throws IOException {
        this.terminalId = terminalId;
        this.merchantId = merchantId;
        serverSocket = new ServerSocket(port, 16, InetAddress.getByName("127.0.0.1"));
        acceptThread = new Thread(this::acceptLoop, "processing-server-stand-in");
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public synchronized void putFile(String name, byte[] content) {
        files.put(name, content);
    }

    public synchronized void putSoftware(String name, byte[] content) {
        software.put(name, content);
    }

    public synchronized void addStopListHash(String supplier, String list, String hash) {
        stopLists.computeIfAbsent(supplier + "/" + list, k -> new ArrayList<>()).add(hash);
    }

    /**
     * Queues a command as the server's operator gives it, a JSON object with its CMD and DETAILS
     * (and FORM_ID, STEP_ID, OPTIONS, ACTIONS where it has them). It goes out as given, with a
     * command id and the MAC field, in the answer to the terminal's next message that no operation
     * waits on.
     */
    public synchronized void sendCommand(String commandJson) {
        operatorCommands.add(JsonParser.parseString(commandJson).getAsJsonObject());
    }

    /**
     * The messages the terminal sent in answer to the operator's commands of that name, in the
     * order they came.
     */
    public synchronized List<JsonObject> answersTo(String commandName) {
        List<JsonObject> answers = new ArrayList<>();
        for (JsonObject answer : operatorAnswers) {
            if (commandName.equals(operatorIds.get(answerId(answer)))) {
                answers.add(answer.deepCopy());
            }
        }
        return answers;
    }

    /**
     * The messages the terminal sent that carry the given field (an init its key check values), in
     * the order they came.
     */
    public synchronized List<JsonObject> messagesWith(String field) {
        List<JsonObject> messages = new ArrayList<>();
        for (JsonObject message : received) {
            if (message.has(field)) {
                messages.add(message.deepCopy());
            }
        }
        return messages;
    }

    /**
     * The operator's commands not yet sent.
     */
    public synchronized int unsentCommands() {
        return operatorCommands.size();
    }

    /**
     * The seconds the terminal waits in its idle command before it comes back; 0 (the default)
     * waits for the cashier's operation.
     */
    public synchronized void setIdleTimeout(int seconds) {
        idleTimeout = String.valueOf(seconds);
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try (Socket socket = serverSocket.accept()) {
                socket.setSoTimeout(10_000);
                serve(socket);
            } catch (IOException e) {
                // a closed socket ends the loop; a broken connection only ends that exchange
            }
        }
    }

    // HTTP/1.1, one request per connection

    private void serve(Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        String head = readHead(in);
        if (head == null) {
            return;
        }
        String[] lines = head.split("\r\n");
        String[] requestLine = lines[0].split(" ");
        Map<String, String> headers = new HashMap<>();
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon > 0) {
                headers.put(lines[i].substring(0, colon).trim().toLowerCase(Locale.ROOT), lines[i].substring(colon + 1).trim());
            }
        }
        int length = Integer.parseInt(headers.getOrDefault("content-length", "0"));
        if (length > MAX_REQUEST_BYTES) {
            respond(socket.getOutputStream(), 413, "text/plain", new byte[0], null);
            return;
        }
        byte[] body = in.readNBytes(length);

        String target = requestLine.length > 1 ? requestLine[1] : "/";
        String path = target.contains("?") ? target.substring(0, target.indexOf('?')) : target;
        Map<String, String> query = parseQuery(target.contains("?") ? target.substring(target.indexOf('?') + 1) : "");
        OutputStream out = socket.getOutputStream();

        if ("POST".equals(requestLine[0]) && path.endsWith("/aria-web/message")) {
            String reply = handleMessages(new String(body, StandardCharsets.UTF_8));
            respond(out, 200, "application/json", reply.getBytes(StandardCharsets.UTF_8), null);
        } else if ("GET".equals(requestLine[0]) && path.endsWith("/aria-web/getFile")) {
            byte[] content = fileContent(files, query.get("name"));
            respond(out, content == null ? 404 : 200, "application/octet-stream", content == null ? new byte[0] : content, null);
        } else if ("GET".equals(requestLine[0]) && path.endsWith("/aria-web/getSoftware")) {
            serveRange(out, fileContent(software, query.get("file")), headers.get("range"));
        } else if ("GET".equals(requestLine[0]) && path.endsWith("/aria-web/getStopList")) {
            respond(out, 200, "application/zip", stopListZip(query.get("supplier"), query.get("list"), query.get("lastUpdate")), null);
        } else {
            respond(out, 404, "text/plain", new byte[0], null);
        }
    }

    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int matched = 0;
        while (head.size() < 64 * 1024) {
            int b = in.read();
            if (b < 0) {
                return null;
            }
            head.write(b);
            matched = (b == (matched % 2 == 0 ? '\r' : '\n')) ? matched + 1 : (b == '\r' ? 1 : 0);
            if (matched == 4) {
                String text = head.toString(StandardCharsets.ISO_8859_1.name());
                return text.substring(0, text.length() - 4);
            }
        }
        return null;
    }

    private static Map<String, String> parseQuery(String query) throws IOException {
        Map<String, String> values = new HashMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return values;
    }

    private static void respond(OutputStream out, int code, String type, byte[] body, String extraHeader) throws IOException {
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(code).append(code < 300 ? " OK" : " Error").append("\r\n")
                .append("Content-Type: ").append(type).append("\r\n")
                .append("Content-Length: ").append(body.length).append("\r\n")
                .append("Connection: close\r\n");
        if (extraHeader != null) {
            head.append(extraHeader).append("\r\n");
        }
        head.append("\r\n");
        out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    private synchronized byte[] fileContent(Map<String, byte[]> store, String name) {
        return name == null ? null : store.get(name);
    }

    private static void serveRange(OutputStream out, byte[] content, String range) throws IOException {
        if (content == null) {
            respond(out, 404, "text/plain", new byte[0], null);
            return;
        }
        int from = 0;
        if (range != null && range.startsWith("bytes=")) {
            String start = range.substring(6, range.indexOf('-') > 6 ? range.indexOf('-') : range.length());
            from = Math.min(Integer.parseInt(start.trim()), content.length);
        }
        byte[] part = java.util.Arrays.copyOfRange(content, from, content.length);
        respond(out, from > 0 ? 206 : 200, "application/octet-stream", part,
                from > 0 ? "Content-Range: bytes " + from + "-" + (content.length - 1) + "/" + content.length : null);
    }

    private synchronized byte[] stopListZip(String supplier, String list, String lastUpdate) throws IOException {
        JsonObject json = new JsonObject();
        json.addProperty("lastUpdate", System.currentTimeMillis());
        JsonArray added = new JsonArray();
        for (String hash : stopLists.getOrDefault(supplier + "/" + list, new ArrayList<>())) {
            added.add(hash);
        }
        json.add("added", added);
        json.add("removed", new JsonArray());
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry(list + ".json"));
            out.write(gson.toJson(json).getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        return zip.toByteArray();
    }

    // Terminal messages in, commands out

    synchronized String handleMessages(String body) {
        JsonArray commands = new JsonArray();
        JsonElement parsed = JsonParser.parseString(body);
        if (parsed.isJsonArray()) {
            for (JsonElement element : parsed.getAsJsonArray()) {
                received.add(element.getAsJsonObject());
                JsonObject next = answer(element.getAsJsonObject());
                if (next != null) {
                    commands.add(next);
                }
            }
        }
        if (commands.size() == 0) {
            commands.add(nextOperatorCommand());
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("success", true);
        reply.add("body", commands);
        return gson.toJson(reply);
    }

    private JsonObject answer(JsonObject message) {
        String id = text(message, "CMD_ID");
        String kind = pendingKinds.remove(id);
        boolean ok = "0".equals(text(message, "ERR_CODE"));
        if (id != null && operatorIds.containsKey(id)) {
            operatorAnswers.add(message);
            return nextOperatorCommand();
        }
        if (id == null && answerId(message) != null) {
            // an init that comes back from an offline flow names the flow and its last step
            operatorAnswers.add(message);
        }
        if (kind == null) {
            return nextOperatorCommand();
        }
        switch (kind) {
            case "IDLE":
                return ok ? startOperation(message) : nextOperatorCommand();
            case "READ_CARD":
                if (!ok) {
                    return endTrx(text(message, "ERR_CODE"), "Card not read");
                }
                current.pan = text(message, "PAN_MASKED");
                current.entryMode = text(message, "ENTRY_MODE");
                current.expDate = text(message, "EXP_DATE");
                return afterCardRead();
            case "ENTER_PIN":
                if (!ok || text(message, "PINBLOCK") == null) {
                    return endTrx(ok ? "1" : text(message, "ERR_CODE"), "PIN not entered");
                }
                authorise(true);
                return receipt();
            case "BEGIN_EMV_TRX":
                if (!ok) {
                    return endTrx(text(message, "ERR_CODE"), "Card declined");
                }
                // CID bits 7-6: 00 AAC (card declines), 01 TC, 10 ARQC (go online)
                authorise(!"00".equals(text(message, "CID1")));
                return command("COMPLETE_EMV_TRX", details()
                        .add("RC", current.responseCode)
                        .add("AUTH_CODE", current.approvalCode));
            case "COMPLETE_EMV_TRX":
                if (!ok || "00".equals(text(message, "CID2"))) {
                    current.responseCode = current.approved() ? "05" : current.responseCode;
                }
                return receipt();
            case "PRINT":
                return endTrx(current.approved() ? "0" : "1", current.approved() ? "" : "Declined " + current.responseCode);
            default:
                return idle();
        }
    }

    private JsonObject startOperation(JsonObject idle) {
        current = new Transaction();
        current.operation = (int) number(text(idle, "ECR_OP"));
        current.amount = number(text(idle, "ECR_AMT"));
        current.currency = text(idle, "ECR_CUR");
        current.trn = text(idle, "ECR_TRN");
        current.token = text(idle, "ECR_TOKEN");
        current.rrnRef = text(idle, "ECR_RRN");
        current.invoiceRef = text(idle, "ECR_RNUM");
        current.origTrn = text(idle, "ECR_ORIG_TRN");
        current.param = text(idle, "ECR_PARAM");
        switch (current.operation) {
            case OP_SALE:
            case OP_PAYMENT:
            case OP_AUTHORISATION:
            case OP_REFUND:
            case OP_BALANCE:
                return command("READ_CARD", details()
                        .add("AMT", String.valueOf(current.amount))
                        .add("CURR", current.currency)
                        .add("EMV_TRX_TYPE", current.operation == OP_REFUND ? "20" : current.operation == OP_BALANCE ? "31" : "00")
                        .add("ICC", "1").add("MAGSTRIPE", "1").add("CTLS", "1").add("MANUAL_ENTRY", "0")
                        .add("FORM_ID", "104"));
            case OP_VOID:
            case OP_AUTH_CONFIRM:
            case OP_AUTH_CANCEL:
                return voidOriginal();
            case OP_LOG:
                Transaction logged = find(current.origTrn, current.invoiceRef, current.rrnRef);
                if (logged == null) {
                    return endTrx("1", "Transaction not found");
                }
                current = logged.copyForLog();
                return receipt();
            case OP_STATUS:
                // the state of the last transaction the journal holds
                if (journal.isEmpty()) {
                    return endTrx("1", "No transaction");
                }
                current = journal.get(journal.size() - 1).copyForLog();
                return endTrx("0", "");
            case OP_RECONCILIATION:
            case OP_REPORT:
                current.responseCode = "00";
                return command("PRINT", details().add("COPIES", "1").add("RECEIPT", totals()));
            default:
                return endTrx("1", "Operation " + current.operation + " not supported");
        }
    }

    private JsonObject afterCardRead() {
        // chip (05) and contactless (07) entries go through the card's EMV application
        if ("05".equals(current.entryMode) || "07".equals(current.entryMode)) {
            return command("BEGIN_EMV_TRX", details()
                    .add("AMT", String.valueOf(current.amount))
                    .add("CURR", current.currency)
                    .add("EMV_TRX_TYPE", current.operation == OP_REFUND ? "20" : "00"));
        }
        return command("ENTER_PIN", details()
                .add("AMT", String.valueOf(current.amount))
                .add("CURR", current.currency));
    }

    private void authorise(boolean cardAgrees) {
        current.stan = stan.incrementAndGet();
        current.hostTime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date());
        if (current.operation != OP_BALANCE && current.amount <= 0) {
            current.responseCode = "13";
        } else if (expired(current.expDate)) {
            current.responseCode = "54";
        } else if (!cardAgrees) {
            current.responseCode = "05";
        } else {
            current.responseCode = "00";
        }
        current.rrn = current.hostTime.substring(2, 8) + String.format(Locale.ROOT, "%06d", current.stan);
        current.invoice = String.format(Locale.ROOT, "%06d", journal.size() + 1);
        if (current.approved()) {
            current.approvalCode = digest(current.pan + "|" + current.amount + "|" + current.stan).substring(0, 6).toUpperCase(Locale.ROOT);
            if (current.operation == OP_BALANCE) {
                current.amount = balanceOf(current.pan);
            } else {
                journal.add(current);
            }
        }
    }

    private JsonObject voidOriginal() {
        Transaction original = find(current.origTrn, current.invoiceRef, current.rrnRef);
        // confirm and cancel close an open authorisation; void cancels anything else
        if (original == null || original.voided || (current.operation != OP_VOID) != (original.operation == OP_AUTHORISATION)) {
            return endTrx("1", "Original transaction not found");
        }
        if (current.operation == OP_AUTH_CONFIRM && current.amount > original.amount) {
            return endTrx("1", "Amount over the authorised amount");
        }
        original.voided = true;
        current.pan = original.pan;
        current.entryMode = original.entryMode;
        current.amount = current.amount > 0 ? current.amount : original.amount;
        current.currency = original.currency;
        current.origTrn = original.trn;
        authorise(true);
        return receipt();
    }

    private JsonObject receipt() {
        String text = "TID " + terminalId + " MID " + merchantId + "\n"
                + "OPERATION " + current.operation + "\n"
                + "AMOUNT " + current.amount + " " + current.currency + "\n"
                + "CARD " + (current.pan == null ? "" : current.pan) + "\n"
                + "RRN " + (current.rrn == null ? "" : current.rrn) + " CODE " + (current.approvalCode == null ? "" : current.approvalCode) + "\n"
                + (current.approved() ? "APPROVED" : "DECLINED " + current.responseCode) + "\n";
        return command("PRINT", details().add("COPIES", "1").add("RECEIPT", text));
    }

    private String totals() {
        long sales = 0;
        long refunds = 0;
        int count = 0;
        for (Transaction t : journal) {
            if (t.voided || t.operation == OP_VOID || t.operation == OP_AUTHORISATION || t.operation == OP_AUTH_CANCEL) {
                continue;
            }
            count++;
            if (t.operation == OP_REFUND) {
                refunds += t.amount;
            } else {
                sales += t.amount;
            }
        }
        if (current.operation == OP_RECONCILIATION) {
            journal.clear();
        }
        return "TID " + terminalId + " MID " + merchantId + "\n"
                + (current.operation == OP_RECONCILIATION ? "RECONCILIATION" : "REPORT") + "\n"
                + "COUNT " + count + "\nSALES " + sales + "\nREFUNDS " + refunds + "\n";
    }

    private long balanceOf(String pan) {
        long balance = 0;
        for (Transaction t : journal) {
            if (pan != null && pan.equals(t.pan) && !t.voided) {
                balance += t.operation == OP_REFUND ? t.amount : -t.amount;
            }
        }
        return balance;
    }

    private Transaction find(String trn, String invoice, String rrn) {
        for (int i = journal.size() - 1; i >= 0; i--) {
            Transaction t = journal.get(i);
            if ((trn != null && trn.equals(t.trn)) || (invoice != null && invoice.equals(t.invoice)) || (rrn != null && rrn.equals(t.rrn))) {
                return t;
            }
        }
        return null;
    }

    private JsonObject endTrx(String errorCode, String errorMessage) {
        Transaction t = current == null ? new Transaction() : current;
        JsonObject ecr = new JsonObject();
        ecr.addProperty("AMT", String.valueOf(t.amount));
        ecr.addProperty("CUR", t.currency);
        ecr.addProperty("RC", t.responseCode);
        ecr.addProperty("RC_DESC", t.approved() ? "APPROVED" : "DECLINED");
        ecr.addProperty("PAN_MASKED", t.pan);
        ecr.addProperty("ENTRY_MODE", t.entryMode);
        ecr.addProperty("EXP_DATE", t.expDate);
        ecr.addProperty("TRX_CODE", String.valueOf(t.operation));
        ecr.addProperty("MID", merchantId);
        ecr.addProperty("TID", terminalId);
        ecr.addProperty("H_TIME", t.hostTime);
        ecr.addProperty("INVOICE", t.invoice);
        ecr.addProperty("RRN", t.rrn);
        ecr.addProperty("APPROVAL_CODE", t.approvalCode);
        ecr.addProperty("ECR_TRN", t.trn);
        ecr.addProperty("ECR_TOKEN", t.token);
        ecr.addProperty("ECR_ORIG_TRN", t.origTrn);
        ecr.addProperty("ECR_PARAM", t.param);
        JsonObject details = details().add("ERR_CODE", errorCode).add("ERR_MESSAGE", errorMessage).add("SILENT", "1").json;
        details.add("ECR", ecr);
        return command("END_TRX", details);
    }

    /**
     * The id of the operator's command a message answers: its CMD_ID, or for an init that ends
     * an offline flow (its ENDPOINT), the id of the command that sent that flow.
     */
    private String answerId(JsonObject message) {
        if (message.has("ENDPOINT") && message.get("ENDPOINT").isJsonObject()) {
            return operatorFlows.get(text(message.getAsJsonObject("ENDPOINT"), "FLOW_ID"));
        }
        return text(message, "CMD_ID");
    }

    private JsonObject idle() {
        return command("IDLE", details().add("FORM_ID", "100").add("OP_TIMEOUT", idleTimeout));
    }

    private JsonObject nextOperatorCommand() {
        JsonObject given = operatorCommands.poll();
        if (given == null) {
            return idle();
        }
        JsonObject command = given.deepCopy();
        JsonObject details = command.has("DETAILS") ? command.getAsJsonObject("DETAILS") : new JsonObject();
        if (!details.has("CMD_ID")) {
            details.addProperty("CMD_ID", String.valueOf(commandCounter.incrementAndGet()));
        }
        command.add("DETAILS", details);
        if (!command.has("MAC")) {
            command.addProperty("MAC", ZERO_MAC);
        }
        operatorIds.put(text(details, "CMD_ID"), text(command, "CMD"));
        if (details.has("FLOW_ID")) {
            operatorFlows.put(text(details, "FLOW_ID"), text(details, "CMD_ID"));
        }
        return command;
    }

    private JsonObject command(String name, Details details) {
        return command(name, details.json);
    }

    private JsonObject command(String name, JsonObject details) {
        String id = String.valueOf(commandCounter.incrementAndGet());
        details.addProperty("CMD_ID", id);
        pendingKinds.put(id, name);
        JsonObject command = new JsonObject();
        command.addProperty("CMD", name);
        command.addProperty("MAC", ZERO_MAC);
        command.add("DETAILS", details);
        return command;
    }

    private static Details details() {
        return new Details();
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static long number(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean expired(String expDate) {
        // YYMM as the card carries it; an absent date is not judged here
        if (expDate == null || expDate.length() < 4) {
            return false;
        }
        String now = new SimpleDateFormat("yyMM", Locale.ROOT).format(new Date());
        return expDate.substring(0, 4).compareTo(now) < 0;
    }

    private static String digest(String value) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format(Locale.ROOT, "%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static final class Details {
        final JsonObject json = new JsonObject();

        Details add(String key, String value) {
            json.addProperty(key, value);
            return this;
        }
    }

    private static final class Transaction {
        int operation;
        long amount;
        String currency;
        String trn;
        String token;
        String rrnRef;
        String invoiceRef;
        String origTrn;
        String param;
        String pan;
        String entryMode;
        String expDate;
        String responseCode;
        String approvalCode;
        String rrn;
        String invoice;
        String hostTime;
        int stan;
        boolean voided;

        boolean approved() {
            return "00".equals(responseCode);
        }

        Transaction copyForLog() {
            Transaction copy = new Transaction();
            copy.operation = operation;
            copy.amount = amount;
            copy.currency = currency;
            copy.trn = trn;
            copy.token = token;
            copy.origTrn = origTrn;
            copy.pan = pan;
            copy.entryMode = entryMode;
            copy.expDate = expDate;
            copy.responseCode = responseCode;
            copy.approvalCode = approvalCode;
            copy.rrn = rrn;
            copy.invoice = invoice;
            copy.hostTime = hostTime;
            copy.stan = stan;
            return copy;
        }
    }
}
