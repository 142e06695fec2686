/*
 * Turns one JSON command message into an instance of the AriaCommand subclass named by its "CMD"
 * value. Each deserialize call first runs initMap to fill a static table shared by all instances,
 * reads the "CMD" string, looks the class up there, and passes the whole object to a static Gson
 * that parses it as that class. That Gson has this deserializer registered for AriaCommand, so
 * commands nested inside a command go through the same lookup. getMap and initMap are protected,
 * which lets a subclass see or extend the same shared table.
 */
package com.sdk.common.utils.json;

import android.util.Log;

import com.torrovik.utils.logger.Logger;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sdk.common.messages.aria.commands.BankLocalReadCardCommand;
import com.sdk.common.messages.aria.commands.BeginEmvTransactionCommand;
import com.sdk.common.messages.aria.commands.BeginOfflineTrxCommand;
import com.sdk.common.messages.aria.commands.CheckBinRangeCommand;
import com.sdk.common.messages.aria.commands.CheckFilesCommand;
import com.sdk.common.messages.aria.commands.CompleteEmvTransactionCommand;
import com.sdk.common.messages.aria.commands.ConfigureCommand;
import com.sdk.common.messages.aria.commands.CommandEchoCommand;
import com.sdk.common.messages.aria.commands.CryptoDeviceCommand;
import com.sdk.common.messages.aria.commands.DecryptCommand;
import com.sdk.common.messages.aria.commands.EcrResultCommand;
import com.sdk.common.messages.aria.commands.EncryptCommand;
import com.sdk.common.messages.aria.commands.EndTrxCommand;
import com.sdk.common.messages.aria.commands.EnterPinCommand;
import com.sdk.common.messages.aria.commands.ExecFlowCommand;
import com.sdk.common.messages.aria.commands.ExecFormCommand;
import com.sdk.common.messages.aria.commands.LocalFlowEcrResultCommand;
import com.sdk.common.messages.aria.commands.FinishCommand;
import com.sdk.common.messages.aria.commands.GoOnlineCommand;
import com.sdk.common.messages.aria.commands.IdleCommand;
import com.sdk.common.messages.aria.commands.LoadFlowCommand;
import com.sdk.common.messages.aria.commands.LoadKeysCommand;
import com.sdk.common.messages.aria.commands.LoadKlkCommand;
import com.sdk.common.messages.aria.commands.LogSearchCommand;
import com.sdk.common.messages.aria.commands.NoOpCommand;
import com.sdk.common.messages.aria.commands.OptionsPromptCommand;
import com.sdk.common.messages.aria.commands.PrintCommand;
import com.sdk.common.messages.aria.commands.PrintTransactionsCommand;
import com.sdk.common.messages.aria.commands.ResetOfflineLogCommand;
import com.sdk.common.messages.aria.commands.ResetTerminalCommand;
import com.sdk.common.messages.aria.commands.RZDLocalReadCardCommand;
import com.sdk.common.messages.aria.commands.ReadCardCommand;
import com.sdk.common.messages.aria.commands.SaveReceiptCommand;
import com.sdk.common.messages.aria.commands.SaveTransactionCommand;
import com.sdk.common.messages.aria.commands.ScanCodeCommand;
import com.sdk.common.messages.aria.commands.SendCertCommand;
import com.sdk.common.messages.aria.commands.SendResultCommand;
import com.sdk.common.messages.aria.commands.SetClockCommand;
import com.sdk.common.messages.aria.commands.SetLocaleCommand;
import com.sdk.common.messages.aria.commands.StopListCheckCommand;
import com.sdk.common.messages.aria.commands.UpdateSoftwareCommand;
import com.sdk.common.messages.aria.commands.UpdateStopListsCommand;
import com.sdk.common.messages.aria.common.AriaCommand;
import com.sdk.common.utils.json.flow.FlowCommandTypeAdapter;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.TreeMap;

import app.cardterminal.data.CommandAction;

/**
 * Picks the concrete AriaCommand subclass from the message's "CMD" string, then parses the whole
 * object as that class. Unknown commands and parse failures give null instead of an exception.
 */
public class CustomCommandDeserializer implements JsonDeserializer<AriaCommand> {
    /**
     * Log tag for the stack traces of failed parses; it is the fully qualified class name.
     */
    private static final String TAG = CustomCommandDeserializer.class.getName();
    /**
     * Key-to-class table, static and so shared by every instance and by the Gson below; it stays
     * empty until the first deserialize call runs initMap. TreeMap lookups need an exact,
     * case-sensitive key, so "read_card" finds nothing.
     */
    private static Map<String, Class> map = new TreeMap<>();
    /**
     * This deserializer is registered for AriaCommand, so fields declared as AriaCommand inside a
     * command dispatch on their own "CMD" too. The OperandType adapter applies to every command
     * parsed here.
     */
    private static Gson gson = new GsonBuilder()
            .registerTypeAdapter(CommandAction.Condition.Operand.OperandType.class,
                    new FlowCommandTypeAdapter())
            .registerTypeAdapter(AriaCommand.class, new CustomCommandDeserializer()).create();

    @Override
    public AriaCommand deserialize(JsonElement json, Type typeOfT,
                                   JsonDeserializationContext context) throws JsonParseException {
        // Runs on every call, but the puts reuse the same keys and classes, so after the first
        // call they leave the table as it was. A subclass that overrides initMap gets its entries
        // in before the lookup.
        initMap();
        // These reads sit outside the try, so an exception thrown while reading "CMD" reaches the
        // caller instead of being logged.
        JsonObject jsonObject =  json.getAsJsonObject();
        JsonElement jsonElement = jsonObject.get("CMD");
        String command = jsonElement.getAsString();
        Class clazz = map.get(command);
        // This null becomes the result of fromJson, or the value of the field being filled when
        // the command is nested in another.
        if (clazz == null) {
            return null;
        }
        try {
            // Asks for the concrete class, not AriaCommand, so the top-level object does not
            // re-enter this method.
            return (AriaCommand) gson.fromJson(json, clazz);
        } catch (Exception e) {
            // Log.getStackTraceString turns the exception and its causes into one string for the
            // log.
            Logger.instance().e(TAG, Log.getStackTraceString(e));
            return null;
        }
    }

    /**
     * Returns the shared table itself rather than a copy, so changes made through it affect every
     * later lookup; a put for a key listed in initMap is overwritten on the next deserialize call.
     */
    protected Map<String, Class> getMap () {
        return map;
    }

    // Maps the "CMD" value of a message to its command class.
    protected void initMap() {
        // Wire names do not always echo class names: "UPGRADE_SW" gives UpdateSoftwareCommand and
        // "UPLOAD_OFFLINE_LOG" gives CryptoDeviceCommand, so search by key.
        // CustomCommandSerializer keeps a table with the same pairs; a command added here alone
        // can be read but not written, since serialize throws for it.
        map.put("LOAD_KEYS", LoadKeysCommand.class);
        map.put("EXEC_FORM", ExecFormCommand.class);
        map.put("READ_CARD", ReadCardCommand.class);
        map.put("CHECK_FILES", CheckFilesCommand.class);
        // "REINIT" and "NO_OP" lead to different classes, NoOpCommand and CommandEchoCommand.
        map.put("REINIT", NoOpCommand.class);
        map.put("BEGIN_EMV_TRX", BeginEmvTransactionCommand.class);
        map.put("END_TRX", EndTrxCommand.class);
        map.put("PRINT", PrintCommand.class);
        map.put("CONFIGURE", ConfigureCommand.class);
        map.put("COMPLETE_EMV_TRX", CompleteEmvTransactionCommand.class);
        map.put("LOAD_KLK", LoadKlkCommand.class);
        map.put("SEND_CERT", SendCertCommand.class);
        map.put("SET_CLOCK", SetClockCommand.class);
        map.put("ENTER_PIN", EnterPinCommand.class);
        map.put("UPGRADE_SW", UpdateSoftwareCommand.class);
        map.put("IDLE", IdleCommand.class);
        map.put("EXEC_FLOW", ExecFlowCommand.class);
        map.put("LOAD_FLOW", LoadFlowCommand.class);
        map.put("CHECK_BIN_RANGE", CheckBinRangeCommand.class);
        map.put("BEGIN_OFFLINE_TRX", BeginOfflineTrxCommand.class);
        map.put("LOG_SAVE_TRX", SaveTransactionCommand.class);
        map.put("LOG_SEARCH", LogSearchCommand.class);
        map.put("FINISH", FinishCommand.class);
        map.put("UPLOAD_OFFLINE_LOG", CryptoDeviceCommand.class);
        map.put("UPLOAD_OFFLINE_TRX", SendResultCommand.class);
        map.put("RESET_OFFLINE_LOG", ResetOfflineLogCommand.class);
        map.put("PRINT_OFFLINE_LOG", PrintTransactionsCommand.class);
        map.put("SET_RCPT_COUNTER", SaveReceiptCommand.class);
        map.put("ECR_RESULT", EcrResultCommand.class);
        map.put("NO_OP", CommandEchoCommand.class);
        map.put("ENCRYPT", EncryptCommand.class);
        map.put("DECRYPT", DecryptCommand.class);
        map.put("UPDATE_STOPLISTS", UpdateStopListsCommand.class);
        map.put("CHECK_STOPLIST", StopListCheckCommand.class);
        map.put("PRIVAT_LOCAL_READ_CARD", BankLocalReadCardCommand.class);
        map.put("RZD_LOCAL_READ_CARD", RZDLocalReadCardCommand.class);
        map.put("PRIVAT_LOCAL_FLOW_ECR_RESULT", OptionsPromptCommand.class);
        map.put("RZD_LOCAL_FLOW_ECR_RESULT", LocalFlowEcrResultCommand.class);
        map.put("SCAN_CODE", ScanCodeCommand.class);
        map.put("GO_ONLINE", GoOnlineCommand.class);
        map.put("SET_LOCALE", SetLocaleCommand.class);
        // Last of 42 puts; every key is distinct, so no entry replaces another within one call.
        map.put("RESET_SECURE", ResetTerminalCommand.class);
    }
}
