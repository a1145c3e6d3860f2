package jp.sf.pal.cms.dao;

import java.util.List;

import jp.sf.pal.cms.CMSException;

public interface ObjectNodeDao {
    /**
     * Returns FolderNodeDto and FileNodeDto objects for the direct children of the folder at path
     * in the scope.
     */
    public List getObjectNodes(String scopeName, String path) throws CMSException;
}
