/*
 * Creates scopes by name and looks one up, failing with CMSException.
 */
package jp.sf.pal.cms.dao;

import jp.sf.pal.cms.CMSException;
import jp.sf.pal.cms.dto.ScopeNodeDto;

public interface ScopeNodeDao {
    public ScopeNodeDto getScopeNode(String scopeName) throws CMSException;

    public void createScopeNode(String scopeName) throws CMSException;
}
