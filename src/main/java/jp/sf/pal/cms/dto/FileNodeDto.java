/*
 * Holds one file node: where it sits (scope, parent path, name), its authoring metadata, a content
 * stream and two timestamps. There are only plain accessors and no checks. As the tests build it,
 * title, description, mime type, encoding, data and last-modified time come from the
 * cms:authoring-content child, and the created time comes from the file node itself.
 */
package jp.sf.pal.cms.dto;

import java.io.InputStream;
import java.util.Calendar;

public class FileNodeDto {
    private String scope;

    /**
     * The folder path inside the scope, for example "/" for a file at the top level.
     */
    private String parentPath;

    private String name;

    private String title;

    private String description;

    private String mimeType;

    /**
     * The charset name used to decode inputStream, for example "UTF-8".
     */
    private String encoding;

    /**
     * The getter returns this same stream every time, so reading it once consumes it. The callers
     * shown close it after reading.
     */
    private InputStream inputStream;

    private Calendar createdTime;

    private Calendar lastModifiedTime;

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getParentPath() {
        return parentPath;
    }

    public void setParentPath(String parentPath) {
        this.parentPath = parentPath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    public Calendar getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(Calendar createdTime) {
        this.createdTime = createdTime;
    }

    public Calendar getLastModifiedTime() {
        return lastModifiedTime;
    }

    public void setLastModifiedTime(Calendar lastModifiedTime) {
        this.lastModifiedTime = lastModifiedTime;
    }

}
