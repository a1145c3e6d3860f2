/*
 * Carries only a scope's name, as it was created.
 */
package jp.sf.pal.cms.dto;

public class ScopeNodeDto {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
