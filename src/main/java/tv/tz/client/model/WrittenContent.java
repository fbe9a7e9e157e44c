/*
 * Groups the files to burn under one source folder; Platform.writeFilesToCD takes a collection of
 * these. The list is stored as passed, and entries may name subfolders, such as sub\b.txt.
 */
package tv.tz.client.model;

import java.io.File;
import java.util.List;

/**
 * Что записать на диск: папка и файлы в ней, пути относительно неё
 */
public class WrittenContent {
    private final String parentFolder;
    private final List<File> filesToWrite;

    public WrittenContent(String parentFolder, List<File> filesToWrite) {
        this.parentFolder = parentFolder;
        this.filesToWrite = filesToWrite;
    }

    public String getParentFolder() {
        return parentFolder;
    }

    public List<File> getFilesToWrite() {
        return filesToWrite;
    }
}
