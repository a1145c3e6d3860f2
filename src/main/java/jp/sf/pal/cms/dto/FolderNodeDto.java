/*
 * Identifies one folder by scope, parent path and name. For example, a top-level folder a in scope
 * docs has parent path "/".
 */
package jp.sf.pal.cms.dto;

public class FolderNodeDto {
    private String scope;

    private String parentPath;

    private String name;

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

}
