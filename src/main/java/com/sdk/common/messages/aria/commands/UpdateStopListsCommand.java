/*
 * Synchronises one supplier's stop lists with the server. For each list type in the details, the
 * newest stored server timestamp is compared with the server's lastUpdate. When they differ, a zip
 * of changes is downloaded and unzipped. Its removed hashes are deleted at once, and its added
 * entries are collected for one batch insert at the end. The reply then lists the stored rows, and
 * a receipt is printed or shown on screen. The report field carries the "before" section from
 * updateStopLists to buildReceipt, so execute must call them in that order.
 */
package com.sdk.common.messages.aria.commands;

import android.content.Context;
import android.util.Log;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.exception.printer.PrintException;
import com.torrovik.common.CommonException;
import com.torrovik.common.ErrorCode;
import com.torrovik.common.ModuleCode;
import com.torrovik.common.utils.FilesUtils;
import com.torrovik.common.utils.JSONUtils;
import com.torrovik.utils.logger.Logger;
import com.sdk.common.AppConfig;
import com.sdk.common.Translator;
import com.sdk.common.entities.ListUpdate;
import com.sdk.common.entities.Option;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.aria.common.ActivityBoundCommand;
import com.sdk.common.messages.aria.common.AriaCommand;
import com.sdk.common.messages.aria.details.SupplierListCommandDetails;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.messages.terminal.UpdateStopListsMessage;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;
import com.sdk.common.services.DatabaseService;
import com.sdk.common.services.aria.AriaRetrofitService;
import com.sdk.common.utils.ErrorForm2;
import com.sdk.common.utils.StringPadUtils;
import com.sdk.common.utils.database.room.logtrx.LogSaveDataDao;
import com.sdk.common.utils.database.room.stoplist.StopList;
import com.sdk.common.utils.database.room.stoplist.StopListDao;

import app.cardterminal.data.UpdateRecord;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class UpdateStopListsCommand extends AriaCommand<SupplierListCommandDetails> implements ActivityBoundCommand {

    /**
     * Receipt "before" text; each loop pass in updateStopLists replaces it, so only the last
     * list's state reaches buildReceipt.
     */
    private String report = "";

    public UpdateStopListsCommand(AriaCommand command) {
        super(command);
    }

    /**
     * Each code is module value * 1000 + own value; if the module value were 5, NETWORK_ERROR
     * would give "5002".
     */
    enum UpdateStopListsErrorCode implements ErrorCode {
        STOP_LISTS_IS_NULL(1),
        NETWORK_ERROR(2),
        READ_FILE_EXCEPTION(3),
        UNZIP_EXCEPTION(4);

        private final int code;

        UpdateStopListsErrorCode(int code) {
            this.code = code;
        }

        @Override
        public ModuleCode getModuleCode() {
            return ModuleCode.MODULE_UPDATE_STOP_LISTS;
        }

        @Override
        public int getValue() {
            return code;
        }

        @Override
        public String code() {
            return String.valueOf((getModuleCode().getValue() * 1000) + getValue());
        }
    }

    /**
     * Failures are recorded on message and the loop moves on to the next list, so a later failure
     * overwrites an earlier code.
     */
    private void updateStopLists(Context context, StopListDao dao, UpdateStopListsMessage message) {
        List<StopList> stopListsDB;
        List<StopList> stopListDatabaseObjects;
        long  maxServerLastUpdate;
        File confFiles;
        String tempZipFile = "stop_list.new";
        String rootPath = context.getFilesDir().getAbsolutePath();
        Boolean downloadStopList;
        List<String> addedLines;
        List<String> removedLines;
        stopListDatabaseObjects = new ArrayList<>();
        // Fetched once and not refreshed, so every timestamp lookup below sees the rows as they
        // were before any deletes in this run.
        stopListsDB = dao.getBySupplier(details.getSupplier());
        // The table holds one supplier's lists. When this supplier has no stored rows, the lists
        // left by another supplier are all cleared.
        if (stopListsDB.isEmpty()) {
            dao.deleteAll();
        } else {
            // Runs only when this supplier already has stored rows.
            removeMissingStopLists(stopListsDB, details.getLists(), dao);
        }

        for (UpdateRecord stopListServer: details.getLists()) {
            downloadStopList = null;
            confFiles = null;
            // 0 when no stored row has this type; stored rows of the type with values 100 and 250
            // give 250.
            maxServerLastUpdate = getLastUpdateTime(stopListServer, stopListsDB);
            if (maxServerLastUpdate == 0) {
                report = Translator.getInstance().get("STOP_LISTS_BEFORE") + "\r\n" +
                        StringPadUtils.padBetween(Translator.getInstance().get("UPDATE"),
                        Translator.getInstance().get("IS_MISSING"), 32) + "\r\n";
            } else {
                report = Translator.getInstance().get("STOP_LISTS_BEFORE") + "\r\n" +
                        StringPadUtils.padBetween(Translator.getInstance().get(
                                "UPDATE"),new SimpleDateFormat("dd.MM.yyyy HH:mm",
                                Locale.getDefault()).format(new Date(maxServerLastUpdate)),
                                32) + "\r\n";
            }
            // Downloads only when the stored timestamp differs from the server's, passing the
            // stored one as the starting point; when they are equal, downloadStopList stays null.
            if (maxServerLastUpdate != stopListServer.getLastUpdate()) {
                confFiles = new File(rootPath, "conffiles");
                try {
                    downloadStopList = AriaRetrofitService.INSTANCE.downloadStopList(context,  details.getSupplier(), stopListServer.getType(), maxServerLastUpdate,
                            confFiles.getAbsolutePath(), tempZipFile);
                } catch (CommonException e) {
                    // The exception is only logged; downloadStopList stays null, so the list is
                    // skipped without setting an error code.
                    Logger.instance().e(className, Log.getStackTraceString(e));
                }
            }
            // Null covers both "no download needed" and a thrown CommonException; neither sets an
            // error code.
            if (downloadStopList == null) {
                continue;
            }
            if (downloadStopList) {
                String folderName = "unzip";
                try {
                    String unZipFile = "conffiles/" + folderName;
                    File file = FilesUtils.getFile(context, "conffiles", tempZipFile);
                    // Deletes the previous unzip folder so files from an earlier archive are not
                    // applied again.
                    FilesUtils.deleteFile(context, "conffiles", folderName);
                    boolean success = FilesUtils.unzip(context, file, unZipFile);
                    File stopListsUnzipped;
                    File[] listFiles;
                    Reader is;
                    stopListsUnzipped = new File(confFiles.getAbsolutePath(), folderName);
                    listFiles = stopListsUnzipped.listFiles();
                    if (success) {
                        // Each unzipped file is read whole as one JSON ListUpdate; a file that
                        // parses to null is ignored.
                        for (int i = 0; i < listFiles.length; i++) {
                            is = FilesUtils.getFileReader(context, unZipFile, listFiles[i].getName());
                            String line,jsonString = "";
                            BufferedReader reader = new BufferedReader(is);
                            StringBuilder stringBuilder = new StringBuilder();
                            try {
                                // Lines are concatenated without separators, which JSON parsing
                                // tolerates outside string values.
                                while ((line = reader.readLine()) != null) {
                                    stringBuilder.append(line);
                                }
                            } finally {
                                reader.close();
                            }
                            jsonString = stringBuilder.toString();
                            ListUpdate stopLists = JSONUtils.fromJSON(jsonString, ListUpdate.class);
                            if (stopLists != null) {
                                // Removals hit the database immediately, while additions are
                                // inserted only after the loop, so an entry removed in one file
                                // and added in another ends up stored.
                                if (stopLists.getRemoved() != null) {
                                    removedLines = stopLists.getRemoved();
                                    for (int j = 0; j < removedLines.size(); j++) {
                                        dao.deleteByHash(removedLines.get(j));
                                    }
                                }
                                if (stopLists.getAdded() != null) {
                                    // Reused to hold the local current time, which is stamped on
                                    // every row added from this file alongside the server's
                                    // lastUpdate.
                                    maxServerLastUpdate = System.currentTimeMillis();
                                    addedLines = stopLists.getAdded();
                                    for (int j = 0; j < addedLines.size(); j++) {
                                        stopListDatabaseObjects.add(new StopList(details.getSupplier(), stopListServer.getLastUpdate(), maxServerLastUpdate, stopListServer.getType(), addedLines.get(j)));
                                    }
                                }
                            }
                        }
                    } else {
                        message.setErrorCode(UpdateStopListsErrorCode.UNZIP_EXCEPTION.code());
                    }
                } catch(IOException e) {
                    message.setErrorCode(UpdateStopListsErrorCode.READ_FILE_EXCEPTION.code());
                }
            } else {
                // false from downloadStopList records NETWORK_ERROR and processes nothing for this
                // list.
                message.setErrorCode(UpdateStopListsErrorCode.NETWORK_ERROR.code());
            }
        }
        // One batch insert for all lists, skipped when nothing was added.
        if (!stopListDatabaseObjects.isEmpty()) {
            dao.insertAll(stopListDatabaseObjects);
        }
    }

    /**
     * For each server type with no matching row in the supplier's stored rows, deleteByType
     * removes rows of that type; types present in both are kept.
     */
    private void removeMissingStopLists(List<StopList> stopListDatabaseObjectsDB, List<UpdateRecord> stopListServer, StopListDao dao ) {
        boolean isMissing;
        for (int i = 0; i < stopListServer.size(); i++) {
            isMissing = true;
            for (int j = 0; j < stopListDatabaseObjectsDB.size(); j++) {
                if (stopListServer.get(i).getType().equals(stopListDatabaseObjectsDB.get(j).getType())) {
                    isMissing = false;
                }
            }
            if (isMissing) {
                dao.deleteByType(stopListServer.get(i).getType());
            }
        }
    }

    /**
     * The largest getServerLastUpdate among rows whose type equals the server record's type; 0
     * when none match.
     */
    private long getLastUpdateTime(UpdateRecord stopListServer, List<StopList> stopListDatabaseObjectsDB) {
        long result = 0;
        for (int i = 0; i < stopListDatabaseObjectsDB.size(); i++) {
            if (stopListDatabaseObjectsDB.get(i).getType().equals(stopListServer.getType())) {
                if (result < stopListDatabaseObjectsDB.get(i).getServerLastUpdate()) {
                    result = stopListDatabaseObjectsDB.get(i).getServerLastUpdate();
                }
            }
        }
        return result;
    }

    /**
     * Reads rows back after the update and emits one UpdateRecord per stored row, not per type, so
     * a type stored in several rows appears several times.
     */
    private void fillStopListsMessage(UpdateStopListsMessage message, StopListDao dao) {
        SupplierListCommandDetails list = new SupplierListCommandDetails();
        List<StopList> stopLists = dao.getBySupplier(details.getSupplier());
        List<UpdateRecord> result = new ArrayList<>();

        for (int i = 0; i < stopLists.size(); i++) {
            result.add(new UpdateRecord(stopLists.get(i).getServerLastUpdate(), stopLists.get(i).getType()));
        }
        list.setSupplier(details.getSupplier());
        list.setLists(result);
        message.setStopLists(list);
    }

    /**
     * Builds a report of the update
     * @return A built string
     */
    private String buildReceipt(StopListDao stopListDao) {
        LogSaveDataDao logSaveDataDao = DatabaseService.getInstance().getService().logTrxDao();
        StringBuilder receiptBuilder = new StringBuilder();
        // getAll covers every stored row, not only this supplier's, and decides which "after"
        // section is printed.
        List<StopList> stopLists = stopListDao.getAll();
        long timestamp = System.currentTimeMillis();

        receiptBuilder.append(StringPadUtils.center(Translator.getInstance().get("SERVICE_RECEIPT"),
                '=', 32)).append("\r\n");
        receiptBuilder.append(StringPadUtils.center("UPDATE STOP LISTS", '-', 32)).append("\r\n");
        receiptBuilder.append(StringPadUtils.center(new SimpleDateFormat("dd.MM.yyyy HH:mm",
                Locale.getDefault()).format(new Date(timestamp)), '-', 32)).append("\r\n");
        receiptBuilder.append(Translator.getInstance().get("OPERATION_COUNT_AT")).append("\r\n");
        receiptBuilder.append(StringPadUtils.padBetween(Translator.getInstance().get("LOG_BEFORE_RECONCILIATION"),
                String.valueOf(logSaveDataDao.countTransactionGroups()), 32)).append("\r\n");
        // The "before" section left by updateStopLists; empty if the loop never ran.
        receiptBuilder.append(report);

        if (stopLists.isEmpty()){
            receiptBuilder.append(Translator.getInstance().get("STOP_LISTS_AFTER")).append("\r\n");
            receiptBuilder.append(StringPadUtils.padBetween(Translator.getInstance().get("UPDATE"),
                    Translator.getInstance().get("IS_MISSING"), 32)).append("\r\n");
            receiptBuilder.append("\r\n");
        } else {
            // The maximum comes back as a string; null or empty falls back to the current time,
            // otherwise it is parsed as epoch milliseconds.
            String maxServerLastUpdateString =  stopListDao.getMaxServerLastUpdate();
            if (maxServerLastUpdateString == null || maxServerLastUpdateString.isEmpty()) {
                timestamp = System.currentTimeMillis();
            } else {
                timestamp = Long.parseLong(maxServerLastUpdateString);
            }
            receiptBuilder.append(Translator.getInstance().get("STOP_LISTS_AFTER")).append("\r\n");
            receiptBuilder.append(StringPadUtils.padBetween(Translator.getInstance().get("UPDATE"),
                    new SimpleDateFormat("dd.MM.yyyy HH:mm",
                            Locale.getDefault()).format(new Date(timestamp)),
                    32)).append("\r\n");
            receiptBuilder.append("\r\n");
        }
        return receiptBuilder.toString();
    }

    /**
     * Shows the report. Depends on the project build, print on the printer or show on the screen
     */
    private void showReceipt(StateRouter stateRouter, Context context, StopListDao stopListDao) {
        try {
            // This local report shadows the field and holds the whole receipt.
            String report = buildReceipt(stopListDao);
            List<Option> options = new ArrayList<>();

            options.add(createOption("check",new Option.Params() {{
                setParamId("CHECK_VALUE");
                setValue(Translator.getInstance().get("STOP_LISTS_WAS_UPLOADED"));
            }}));

            // The Emulator flavour adds the receipt text as a second option on the form; every
            // other flavour prints it instead.
            if (AppConfig.getFlavor().equals("Emulator")) {
                options.add(createOption("check", new Option.Params() {{
                    setParamId("CHECK_VALUE");
                    setValue(report);
                }}));
            } else {
                AbstractTerminal.getInstance().getPrinter().print(context, report);
            }
            // A PrintException jumps past this call; the print error is shown instead.
            stateRouter.getPaymentLogic().getTerminalFragmentLogic().
                    showFormWithResult(189, options, 30000L);
        } catch (PrintException e) {
            new ErrorForm2(e, 5000).show();
        }
    }

    /**
     * The control id gets the application id and ":id/" as a prefix; for application id a.b,
     * "check" becomes "a.b:id/check".
     */
    private Option createOption(String controlId, final Option.Params params) {
        Option option = new Option();
        option.setControlId(AppConfig.getApplicationId() + ":id/" + controlId);
        option.setParams(new ArrayList<Option.Params>() {{
            add(params);
        }});
        return option;
    }

    @Override
    public TerminalMessage execute(StateRouter stateRouter, CommandExecutorTransactionContext trxContext) {
        Context  context = stateRouter.getGlobalManager().getActivityManager().getContext();
        UpdateStopListsMessage message = new UpdateStopListsMessage();
        message.setCommandId(details.getCommandId());
        message.setTerminalSN(AbstractTerminal.getInstance().getSN());
        // Defaults to ERROR_OK; failures inside updateStopLists overwrite it.
        message.setErrorCode(ErrorCode.CommonErrorCode.ERROR_OK.code());
        // A null list returns before the database is touched and before any receipt is shown.
        if (details.getLists() == null) {
            message.setErrorCode(UpdateStopListsErrorCode.STOP_LISTS_IS_NULL.code());
            return message;
        }
        StopListDao stopListDao = DatabaseService.getInstance().getService().stopListDao();
        // Order matters: fill reads the rows this update wrote, and the receipt uses the report
        // field set here.
        updateStopLists(context, stopListDao, message);
        fillStopListsMessage(message, stopListDao);
        showReceipt(stateRouter, context, stopListDao);
        return message;
    }

    @Override
    public long getTimeout() {
        // 5 * 60 * 1000 = 300000 ms.
        return 5 * 60 * 1000;
    }

    @Override
    public UpdateStopListsCommand copy() {
        return new UpdateStopListsCommand(this);
    }
}
