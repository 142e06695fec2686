/*
 * OkHttp interceptor that adds a MAC to outgoing JSON commands and verifies the MAC on replies,
 * turning any failure into an IOException. On the way out, a body that parses as a JSON array of
 * objects has each object's MAC filled from JsonHashUtils.calcMac, computed over the object
 * serialized with a zero placeholder. On the way back, the reply's body field is split into
 * command objects and each is checked the same way. Excluded commands are skipped, and
 * retrospective ones are handed to CommandRegistry. The static mapNeedCheckMac is shared across
 * calls: each checked reply refills it, and the next request reads it to decide which objects get
 * no MAC.
 */
package com.sdk.common.services;

import android.util.Log;

import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.common.ErrorCode;
import com.torrovik.utils.logger.Logger;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.sdk.common.Translator;
import com.sdk.common.utils.JsonHashUtils;
import terminal.errors.TerminalErrorException;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

public final class MacInterceptor implements Interceptor {
    private static final String TAG = "MacInterceptor";

    /**
     * TreeMaps keep keys sorted, so serialization always emits fields in key order and the hashed
     * JSON is deterministic. HTML escaping is off so characters such as < or = are hashed as
     * written rather than as unicode escapes.
     */
    private static final Gson gsonInstance =
            new GsonBuilder()
                    .registerTypeAdapter(new TypeToken<TreeMap<String, Object>>() {}.getType(), new TreeMapTypeAdapter())
                    .excludeFieldsWithoutExposeAnnotation()
                    .disableHtmlEscaping()
                    .create();

    /**
     * Список команд, для ответов на которые не проверяется MAC.
     */
    private static final List<String> excludedCommandsToVerifyMac = new ArrayList<>();
    /**
     * Replies to these commands are not compared here; their JSON and received MAC are handed to
     * CommandRegistry instead.
     */
    private static final List<String> retrospectiveCommands = new ArrayList<>();

    static {
        excludedCommandsToVerifyMac.add("EXEC_FLOW");
        excludedCommandsToVerifyMac.add("END_TRX");
        excludedCommandsToVerifyMac.add("REINIT");

        retrospectiveCommands.add("LOAD_KEYS");
        retrospectiveCommands.add("SEND_CERT");
        retrospectiveCommands.add("LOAD_KLK");
    }

    /**
     * Placeholder written into MAC before hashing, and the value that hasMac treats as no MAC at
     * all.
     */
    public static final String ZERO_MAC = "0000000000000000";

    /**
     * Для хранения информации о комаднах, на основе которых надо могогда рассчитывать MAC.
     * cmd_id  - cmd
     */
    private static final Map<String, String> mapNeedCheckMac = new TreeMap<>();

    /**
     * A request object whose CMD_ID maps in mapNeedCheckMac to one of these commands is sent
     * without a MAC being set.
     */
    private static final List<String> excludedMessagesToSetMac = new ArrayList<>();

    static {
        excludedMessagesToSetMac.add("SEND_CERT");
        excludedMessagesToSetMac.add("LOAD_KLK");
    }

    /**
     * Getting a request that is based on the parameters of the original one, but containing a calculated MAC.
     * @param request original request without MAC
     * @return request with calculated MAC
     * @throws TerminalErrorException if something went wrong
     */
    private Request setRequestMac(Request request) throws TerminalErrorException {

        if (request.body() != null) {
            final Buffer requestBufferCopy = new Buffer();
            try {
                request.body().writeTo(requestBufferCopy);
            } catch (IOException io) {
                throw new TerminalErrorException(
                        ErrorCode.CommonErrorCode.ERROR_PROCESSING,
                        Translator.getInstance().get("MAC_CALCULATION_ERROR"),
                        io);
            }
            final String bodyStringToCorrectCalcMac = requestBufferCopy.readUtf8();

            List<TreeMap<String, Object>> bodyList;
            try {
                bodyList = gsonInstance.fromJson(bodyStringToCorrectCalcMac, new TypeToken<List<TreeMap<String, Object>>>(){}.getType());
            } catch (JsonSyntaxException jse) {
                // A body that is not a JSON array of objects is sent unchanged, without any MAC.
                return request;
            }
            if (bodyList != null && !bodyList.isEmpty()) {
                // если контейнер с комплексной командой
                for (TreeMap<String, Object> body : bodyList) {
                    setMac(body);
                }

                String jsonRequest;
                try {
                    jsonRequest = gsonInstance.toJson(bodyList);
                } catch (JsonIOException e) {
                    Logger.instance().w(TAG, "Failed to call toJson function in setRequestMac");
                    return request;
                }

                // The new body keeps the original content type, and the rebuilt request is always
                // a POST whatever its original method.
                RequestBody newRequestBody = RequestBody.create(request.body().contentType(), jsonRequest);

                return request.newBuilder()
                        .post(newRequestBody)
                        .build();
            }
        }

        return request;
    }

    /**
     * MAC is set to ZERO_MAC before hashing so the hash covers the object with the placeholder in
     * the MAC slot, letting the other side recompute it the same way. If the crypto device or
     * serialization fails, the object keeps ZERO_MAC.
     */
    private void setMac(TreeMap<String, Object> body) {

        if (needSetMac(body)) {
            body.put("MAC", ZERO_MAC);

            try {
                String requestJson = gsonInstance.toJson(body);
                String mac = JsonHashUtils.calcMac(requestJson);
                body.put("MAC", mac);
            } catch (CryptoDeviceException cde) {
                Logger.instance().w(TAG, "Failed to calculate MAC. Set zeromac" + Log.getStackTraceString(cde));
                body.put("MAC", ZERO_MAC);
            } catch (JsonIOException e) {
                Logger.instance().w(TAG, "Failed to call toJson function in setMac");
            }

        }
    }

    /**
     * Checking remoteMac value of the response message with a calculated MAC for this message
     *
     * @param response server response with original remoteMac
     * @throws TerminalErrorException if something went wrong
     */
    private void checkResponseMac(Response response) throws TerminalErrorException {
        String json;
        Buffer responseBufferCopy = new Buffer();
        // GET replies are not read, so the copy stays empty and the check passes. For other
        // methods the body is buffered and cloned so the caller can still read the original.
        if (!response.request().method().equals("GET")) {
            if (response.body() != null) {
                BufferedSource source = null;
                try {
                    source = response.body().source();
                    source.request(Long.MAX_VALUE); // request the entire body.
                    Buffer buffer = source.buffer();
                    responseBufferCopy = buffer.clone();
                } catch (IOException ioe) {
                    throw new TerminalErrorException(
                            ErrorCode.CommonErrorCode.ERROR_PROCESSING,
                            Translator.getInstance().get("MAC_CALCULATION_ERROR"),
                            ioe.getCause());
                }
            }
        }

        try {
            json = responseBufferCopy.readUtf8();
            // An empty body passes. A non-empty one fails with INCORRECT_MAC when any command
            // object's MAC does not match.
            if (!json.isEmpty() && !checkMac(json)) {
                throw new TerminalErrorException(
                        ErrorCode.CommonErrorCode.ERROR_PROCESSING,
                        Translator.getInstance().get("INCORRECT_MAC"));
            }

        } catch (CryptoDeviceException cde) {
            throw new TerminalErrorException(
                    ErrorCode.CommonErrorCode.ERROR_PROCESSING,
                    Translator.getInstance().get("INCORRECT_MAC"));
        }
    }

    /**
     * A reply that getBodies cannot split (bad JSON, empty object, no body field) passes. The
     * shared map is cleared first and then filled from each verified object in order, so it
     * reflects only the latest reply. The loop stops at the first mismatch, which leaves the map
     * partly filled.
     */
    private boolean checkMac(String json) throws JsonIOException, CryptoDeviceException {

        List<TreeMap<String, Object>> listBodies = getBodies(json);

        if (listBodies == null) {
            return true;
        }

        clearNeedCheckMac();

        for (int i = 0; i < listBodies.size(); i++) {
            if (listBodies.get(i) != null) {
                if (!checkMac(listBodies.get(i))) {
                    return false;
                }
                saveNeedCheckMac(listBodies.get(i));
            }
        }

        return true;
    }

    private void clearNeedCheckMac() {
        mapNeedCheckMac.clear();
    }

    /**
     * Maps the CMD_ID found inside DETAILS to CMD, but only when the object carries a real MAC.
     * The casts rely on TreeMapTypeAdapter storing strings as String and nested objects as
     * JsonObject. Any other shape throws ClassCastException.
     */
    private void saveNeedCheckMac(TreeMap<String, Object> body) {
        String cmd = (String) body.get("CMD");
        String mac = (String)body.get("MAC");

        JsonObject details = (JsonObject)body.get("DETAILS");
        String cmdId = null;

        if(details != null && details.get("CMD_ID") != null) {
            cmdId = details.get("CMD_ID").getAsString(); // id запроса
        }

        if(cmdId != null && cmd != null && hasMac(mac)) {
            mapNeedCheckMac.put(cmdId, cmd);
        }
    }

    private boolean hasMac(String mac) {
        return (mac != null && !mac.isEmpty() && !mac.equals(MacInterceptor.ZERO_MAC));
    }

    /**
     * Example: for a reply {CMD:"LOAD_KEYS", MAC:m}, the object is serialized with MAC set to
     * ZERO_MAC, m is restored, and the pair is registered rather than compared. For a command that
     * is neither excluded nor retrospective, calcMac over the same JSON must equal m. Objects with
     * no string CMD, excluded commands, and MACs that are empty or ZERO_MAC pass. A missing or
     * non-string MAC fails.
     */
    private boolean checkMac(TreeMap<String, Object> body) throws CryptoDeviceException {
        Object cmd = body.get("CMD");

        if (!(cmd instanceof String)) {
            return true;
        }

        if(needCheckResponseMac((String)cmd)) {
            Object responseMacObj = body.get("MAC");
            if (!(responseMacObj instanceof String)) {
                return false;
            }

            String responseMac = (String) responseMacObj;
            if (!hasMac(responseMac)) {
                return true;
            }

            body.put("MAC", ZERO_MAC);

            String requestJson;
            try {
                requestJson = gsonInstance.toJson(body);
                // The received MAC is put back right after serializing so that saveNeedCheckMac,
                // which runs next, sees it.
                body.put("MAC", responseMac);
                if(isRetrospectiveCommand((String)cmd)) {
                    CommandRegistry.register((String)cmd, new CommandMac(requestJson, responseMac));
                    return true;

                } else {
                    String calcMac = JsonHashUtils.calcMac(requestJson);
                    return responseMac.equals(calcMac);
                }

            } catch (JsonIOException e) {
                Logger.instance().w(TAG, "Failed to call toJson function in checkMac");
                return false;
            }

        } else {
            return true;
        }
    }

    private boolean isRetrospectiveCommand(String cmd) {
        for(int i = 0; i < retrospectiveCommands.size(); i++) {
            if(retrospectiveCommands.get(i).equals(cmd)) {
                return true;
            }
        }

        return false;
    }

    private boolean needCheckResponseMac(String command) {
        for(int i = 0; i < excludedCommandsToVerifyMac.size(); i++) {
            if(excludedCommandsToVerifyMac.get(i).equals(command)) {
                return false;
            }
        }

        return true;
    }

    /**
     * CMD_ID is read from the top level of the request object, whereas saveNeedCheckMac took it
     * from the reply's DETAILS. An id absent from the map gives a null command, which matches no
     * excluded entry, so the MAC is set.
     */
    private boolean needSetMac(TreeMap<String, Object> body) {
        Object cmdIdObj = body.get("CMD_ID");
        if(cmdIdObj == null) {
            return true;
        }

        String cmdId = (String) cmdIdObj;
        String command = mapNeedCheckMac.get(cmdId);

        for(int i = 0; i < excludedMessagesToSetMac.size(); i++) {
            if(excludedMessagesToSetMac.get(i).equals(command)) {
                return false;
            }
        }

        return true;
    }

    /**
     * The reply must be a JSON object whose body field is either an array of command objects or a
     * single object. Both forms come back as a list so checkMac handles them alike. Because
     * TreeMapTypeAdapter keeps non-string values as JsonElement, bodyValue.toString() yields JSON
     * text that can be parsed again.
     */
    private List<TreeMap<String, Object>> getBodies(String json) {
        TreeMap<String, Object> response;

        try {
            response = gsonInstance.fromJson(json, new TypeToken<TreeMap<String, Object>>() {
            }.getType());
        } catch (JsonSyntaxException jse) {
            Logger.instance().e(TAG, "Failed to parse json response from string while setting MAC");
            return null;
        }

        if (response == null || response.isEmpty()) {
            return null;
        }

        Object bodyValue = response.get("body");

        try {
            if (bodyValue instanceof JsonArray) {
                // если контейнер с комплексной командой
                return gsonInstance.fromJson(bodyValue.toString(), new TypeToken<List<TreeMap<String, Object>>>() {
                }.getType());
            } else if (bodyValue != null) {
                // если контейнер с обычной командой
                List<TreeMap<String, Object>> bodiesList = new ArrayList<>();
                TreeMap<String, Object> body = gsonInstance.fromJson(bodyValue.toString(), new TypeToken<TreeMap<String, Object>>() {
                }.getType());
                bodiesList.add(body);
                return bodiesList;
            } else {
                Logger.instance().e(TAG, "Failed to parse body");
                return null;
            }
        } catch (ClassCastException cce) {
            Logger.instance().e(TAG, "Failed to cast response body to TreeMap or to List<TreeMap>, get class type="
                    + bodyValue.getClass());
            return null;
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request oldRequest = chain.request();
        Response response;
        try {
            Request requestWithMac = setRequestMac(oldRequest);
            response = chain.proceed(requestWithMac);
            // The reply is checked after proceed returns. A failed check means the response is not
            // returned, and the TerminalErrorException surfaces wrapped in an IOException.
            checkResponseMac(response);
        } catch (TerminalErrorException e) {
            throw new IOException("Mac intercept error", e);
        }

        return response;
    }
}
