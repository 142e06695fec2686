/*
 * Holds a FILES list of entries, each with hash, name and size strings, for a file-list command.
 * The list has a getter but no setter, and copy() goes through the copy constructor.
 */
package com.sdk.common.messages.aria.details;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class FileListCommandDetails extends BaseCommandDetails {
    @Expose
    @SerializedName("FILES")
    private List<FileEntry> files;

    public FileListCommandDetails(FileListCommandDetails commandDetails) {
        super(commandDetails);
        // A null list stays null in the copy. Otherwise a new ArrayList receives a fresh FileEntry
        // for each source entry, in order, so an empty source gives a new empty list and later
        // list changes stay separate.
        if (commandDetails.files != null) {
            this.files = new ArrayList<>();
            for (FileEntry fileEntry : commandDetails.files) {
                // Inside this constructor, new FileEntry binds each entry to the copy being built
                // as its enclosing instance.
                this.files.add(new FileEntry(fileEntry));
            }
        }
    }

    public List<FileEntry> getFiles() {
        return files;
    }

    @Override
    public BaseCommandDetails copy() {
        return new FileListCommandDetails(this);
    }

    public class FileEntry {
        @Expose
        @SerializedName("FILE_HASH")
        private final String hash;
        @Expose
        @SerializedName("FILE_NAME")
        private final String name;
        @Expose
        @SerializedName("FILE_SIZE")
        private final String size;

        public FileEntry(FileEntry file) {
            this.hash = file.hash;
            this.name = file.name;
            this.size = file.size;
        }

        public String getHash() {
            return hash;
        }

        public String getName() {
            return name;
        }

        public String getSize() {
            return size;
        }
    }
}
