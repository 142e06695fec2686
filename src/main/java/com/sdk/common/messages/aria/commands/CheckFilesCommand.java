/*
 * Brings the terminal's conffiles directory in line with a list of names and expected SHA-1
 * hashes. Each entry is checked on disk; on a mismatch it is downloaded to a "<name>.new" file,
 * verified, and swapped in over the old file. Downloads go through AriaServiceImpl in Tap2Phone
 * mode and FileDownloadService otherwise, and hashing likewise switches between a BouncyCastle
 * SHA1Digest and the "SHA-1" algorithm name. A single resourcesFailure flag gathers every problem,
 * the reply code is "1" if it is set and "0" otherwise, and only a clean run reloads native
 * resources, translations and UI caches.
 */
package com.sdk.common.messages.aria.commands;

import android.content.Context;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.common.CommonException;
import com.torrovik.common.utils.FilesUtils;
import com.torrovik.utils.logger.Logger;
import com.sdk.common.AppConfig;
import com.sdk.common.messages.aria.loader.EmvResetLoader;
import com.sdk.common.Translator;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.aria.common.AriaCommand;
import com.sdk.common.messages.aria.details.FileListCommandDetails;
import com.sdk.common.messages.terminal.CheckFilesMessage;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;
import com.sdk.common.services.FileDownloadService;
import com.sdk.common.services.aria.AriaServiceImpl;
import com.sdk.common.ui.ResourceCache;
import com.sdk.common.ui.resources.ResourcesManager;
import com.sdk.common.utils.FileChecksum;

import java.io.File;
import java.io.IOException;

import app.util.codec.ByteUtils2;
import org.bouncycastle.crypto.digests.SHA1Digest;

public class CheckFilesCommand extends AriaCommand<FileListCommandDetails> {

    /**
     * Recreated on every execute, so the file list it collects covers only the entries of the
     * current command.
     */
    private FileChecksum fileHasher;

    static {
        System.loadLibrary("native4");
    }

    public CheckFilesCommand(CheckFilesCommand command) {
        super(command);
    }

    @Override
    public TerminalMessage execute(StateRouter manager, CommandExecutorTransactionContext transactionContext) {

        boolean resourcesFailure = false;
        CheckFilesMessage message = new CheckFilesMessage();
        Context context = manager.getGlobalManager().getActivityManager().getContext();

        fileHasher = new FileChecksum();

        message.setCommandId(details.getCommandId());
        message.setTerminalSN(AbstractTerminal.getInstance().getSN());

        // A missing list is reported as failure at once, with no list saved and no reload.
        if (details.getFiles() == null) {
            message.setErrorCode("1");
            return message;
        }

        for (FileListCommandDetails.FileEntry file : details.getFiles()) {
            final String filename = file.getName();

            // Names that resolve outside conffiles are rejected before any hash, delete or
            // download touches them, and the loop moves on to the next entry.
            if (!isInsideDir(new File(context.getFilesDir().getAbsolutePath(), "conffiles"), filename)) {
                Logger.instance().e(className, String.format("Invalid file name %s", filename));
                resourcesFailure = true;
                continue;
            }

            if (!verifyFile(context, file)) {
                // The download lands under a separate name, so the existing file stays in place
                // until the new copy has passed the hash check.
                String tmpFile = filename + ".new";
                String confFilesDir = new File(context.getFilesDir().getAbsolutePath(), "conffiles").getAbsolutePath();

                // Clear any leftover downloaded file by downloader
                FilesUtils.deleteFile(context, "conffiles", tmpFile);

                boolean downloadSuccess = false;
                try {
                    if (AppConfig.isTap2Phone()) {
                        downloadSuccess = AriaServiceImpl.INSTANCE.downloadFile(filename, AbstractTerminal.getInstance().getSN(), confFilesDir, tmpFile);
                    } else {
                        downloadSuccess = FileDownloadService.instance.downloadFile(context, filename, AbstractTerminal.getInstance().getSN(), confFilesDir, tmpFile);
                    }

                    if (downloadSuccess) {
                        // The temporary file is hashed, not the target; the target is deleted and
                        // replaced only after this check passes, so a bad hash keeps the old file,
                        // and the temporary copy is cleared at the start of the next attempt for
                        // that name.
                        if (verifyHash(context, tmpFile, file.getHash())) {
                            FilesUtils.deleteFile(context, "conffiles", filename);
                            FilesUtils.renameFile(context, "conffiles", tmpFile, filename);
                        }
                        else {
                            Logger.instance().d(className,"INCORRECT HASH");
                            resourcesFailure = true;
                        }
                    }
                } catch (CommonException e) {
                    downloadSuccess = false;
                }

                // A hash mismatch after a successful download has already set the failure flag
                // above and skips this branch, so it is logged only as an incorrect hash.
                if (!downloadSuccess) {
                    //Handle unsuccessful download
                    Logger.instance().e(className, String.format("Failed to download %s", filename));
                    resourcesFailure= true;
                }
            }

            // Outside Tap2Phone, an entry named MAIN.TLV triggers an EMV reset whether or not the
            // file was replaced in this run.
            if (!AppConfig.isTap2Phone()) {
                if (filename.equals("MAIN.TLV")) {
                    new EmvResetLoader().reset(context);
                }
            }
        }

        // Persists the names gathered by verifyFile; a failed save counts as a failure and so also
        // blocks the reload below.
        if (!fileHasher.getFileList().saveTo(context)) {
            resourcesFailure = true;
        }

        message.setErrorCode(resourcesFailure ? "1" : "0");

        if (!resourcesFailure) { // We should reload resources only if there`s no failure
            // The native reload runs first, then translations are reloaded and both resource
            // caches are cleared, so later lookups read the new files.
            ReloadResources(context);
            Translator.getInstance().load(context);
            ResourceCache.getInstance().clear();
            ResourcesManager.getInstance(context).clearResources();
        }

        return message;
    }

    /**
     * Both paths are made canonical, so "..", "." and symbolic links are resolved before the
     * prefix test, which needs the base path plus a separator. Example: with base
     * /data/files/conffiles, "a/b.tlv" passes, "../x" resolves to /data/files/x and fails, and "."
     * resolves to the base itself, which lacks the trailing separator and fails. Null or empty
     * names and I/O errors return false.
     */
    private static boolean isInsideDir(File baseDir, String name) {
        if (name == null || name.isEmpty()) {
            return false;
        }
        try {
            File base = baseDir.getCanonicalFile();
            File target = new File(base, name).getCanonicalFile();
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The name is added to the checksum list before hashing, so entries that fail the check and
     * need a download are still recorded.
     */
    private boolean verifyFile(Context context, FileListCommandDetails.FileEntry file) {
        final String filename = file.getName();

        //Hasher File List management
        fileHasher.getFileList().add(filename);
        return verifyHash(context, filename, file.getHash());
    }

    /**
     * Digests the named file through FileChecksum, turns the digest into hex with ByteUtils2 and
     * needs an exact string match with the expected hash.
     */
    private boolean verifyHash(Context context, String filename, String hash) {
        byte[] sha1;

        if (AppConfig.isTap2Phone()) {
            sha1 = FileChecksum.digestNamedFile(context, filename, new SHA1Digest());
        } else {
            sha1 = FileChecksum.digestFile(context, filename, "SHA-1");
        }

        String sha1Hex = "";
        if (sha1 != null) {
            sha1Hex = ByteUtils2.toHex(sha1);
        }

        return sha1Hex.equals(hash);
    }

    @Override
    public AriaCommand copy() {
        return new CheckFilesCommand(this);
    }

    @Override
    public long getTimeout() {
        // 90000 ms is 90 seconds.
        return 90000;
    }

    private native void ReloadResources(Context context);
}
