/*
 * Turns an AriaCommand back into a JSON tree, choosing the class to write as from the value its
 * getCommand returns. serialize fills a static table through initMap on each call, looks that
 * value up, and writes the object with a new plain Gson using the mapped class as the declared
 * type, so fields declared on the subclass are written. A null command gives a null result; a
 * value missing from the table throws a RuntimeException. The table holds the same key-to-class
 * pairs as the one in CustomCommandDeserializer.
 */
package com.sdk.common.utils.json;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.sdk.common.messages.aria.commands.BankLocalReadCardCommand;
import com.sdk.common.messages.aria.commands.BeginEmvTransactionCommand;
import com.sdk.common.messages.aria.commands.BeginOfflineTrxCommand;
import com.sdk.common.messages.aria.commands.CheckBinRangeCommand;
import com.sdk.common.messages.aria.commands.CheckFilesCommand;
import com.sdk.common.messages.aria.commands.CompleteEmvTransactionCommand;
import com.sdk.common.messages.aria.commands.CommandEchoCommand;
import com.sdk.common.messages.aria.commands.ConfigureCommand;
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

import java.lang.reflect.Type;
import java.util.Map;
import java.util.TreeMap;

public class CustomCommandSerializer implements JsonSerializer<AriaCommand> {
    /**
     * Static table separate from the deserializer's, shared by every instance here and empty until
     * the first serialize call with a non-null command.
     */
    private static Map<String, Class> map = new TreeMap<>();

    @Override
    public JsonElement serialize(AriaCommand src, Type typeOfSrc, JsonSerializationContext context) {
        // Checked before initMap, so a null command leaves the table untouched.
        if(src == null)
            return null;

        // Repeats the same puts on every call; after the first they change nothing, while an
        // overriding initMap in a subclass can add commands.
        initMap();
        // The key is the command's own value, e.g. "PRINT" picks PrintCommand. A null value makes
        // TreeMap.get throw NullPointerException, as natural ordering cannot compare null.
        Class clazz = map.get(src.getCommand());
        if (clazz != null) {
            // A plain Gson has none of the registered adapters, so this call does not come back
            // into serialize. Nested AriaCommand fields are written reflectively, without the
            // lookup.
            return (new Gson()).toJsonTree(src, clazz);
        }
        // A value with no entry, e.g. "FOO", ends the write with the message "Unknown class: FOO";
        // nothing is returned.
        throw new RuntimeException("Unknown class: " + src.getCommand());
    }

    // Maps the "CMD" value of a message to its command class.
    protected void initMap() {
        // Keys must match the deserializer's table; for instance "RESET_SECURE" maps to
        // ResetTerminalCommand in both, and a command missing from this one makes serialize throw.
        map.put("LOAD_KEYS", LoadKeysCommand.class);
        map.put("EXEC_FORM", ExecFormCommand.class);
        map.put("READ_CARD", ReadCardCommand.class);
        map.put("CHECK_FILES", CheckFilesCommand.class);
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
        // Ends the 42 pairs; the keys are distinct, so one call stores each class once.
        map.put("RESET_SECURE", ResetTerminalCommand.class);
    }

    /**
     * Hands out the live static table, not a copy; entries put through it persist, though keys
     * listed in initMap are reset to their classes on the next non-null serialize call.
     */
    protected Map<String, Class> getMap () {
        return map;
    }
}
