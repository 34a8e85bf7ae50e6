/*
 * Holds the names of one multipart file part. The path is kept as a string and turned into a new
 * File on each getFile call, so nothing is opened or checked until the upload reads it.
 */
package app.landenor.syncrogest.utils.common;

import java.io.File;

/**
 * A local file sent as one multipart part.
 */
public class FileToUpload {

    private final String filePath;
    private final String paramName;
    private final String fileName;
    private final String mimeType;

    public FileToUpload(String filePath, String paramName, String fileName, String mimeType) {
        this.filePath = filePath;
        this.paramName = paramName;
        this.fileName = fileName;
        this.mimeType = mimeType;
    }

    public String getParamName() {
        return paramName;
    }

    public String getFileName() {
        return fileName;
    }

    public File getFile() {
        return new File(filePath);
    }
}
