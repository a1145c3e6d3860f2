/*
 * Looks up and creates top-level CMS scope nodes in the JCR repository, finding a scope by an
 * XPath query on its cms:name attribute. getScopeNode maps the first match to a ScopeNodeDto
 * fetched from the S2Container. createScopeNode adds a new cms:scope node under the root only when
 * that same query finds none, then saves the session. The container must be set with setContainer
 * before getScopeNode finds a scope, and any repository failure is rethrown as a CMSException that
 * includes the query.
 */
package jp.sf.pal.cms.dao.impl;

import javax.jcr.AccessDeniedException;
import javax.jcr.InvalidItemStateException;
import javax.jcr.ItemExistsException;
import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.PathNotFoundException;
import javax.jcr.RepositoryException;
import javax.jcr.Session;
import javax.jcr.ValueFormatException;
import javax.jcr.lock.LockException;
import javax.jcr.nodetype.ConstraintViolationException;
import javax.jcr.nodetype.NoSuchNodeTypeException;
import javax.jcr.query.InvalidQueryException;
import javax.jcr.query.Query;
import javax.jcr.query.QueryManager;
import javax.jcr.query.QueryResult;
import javax.jcr.version.VersionException;

import jp.sf.pal.cms.CMSException;
import jp.sf.pal.cms.dao.ScopeNodeDao;
import jp.sf.pal.cms.dto.ScopeNodeDto;
import jp.sf.pal.cms.util.CMSUtil;

import org.seasar.framework.container.S2Container;
import org.seasar.jcr.SessionFactory;

public class ScopeNodeDaoImpl implements ScopeNodeDao {

    /**
     * Source of the JCR session used by both methods; set once by the constructor.
     */
    private SessionFactory sessionFactory_;

    /**
     * Container the ScopeNodeDto is fetched from; null until setContainer is called.
     */
    private S2Container container;

    public ScopeNodeDaoImpl(SessionFactory sessionFactory) {
        sessionFactory_ = sessionFactory;
    }

    public ScopeNodeDto getScopeNode(String scopeName) throws CMSException {
        // The scope name passes through CMSUtil.escapeAttributeValue before being placed inside
        // the single-quoted attribute test, so name x gives //cms:scope[@cms:name = 'x'].
        String q = "//cms:scope[@cms:name = '" + CMSUtil.escapeAttributeValue(scopeName) + "']";

        try {
            Session session = sessionFactory_.getSession();
            QueryManager qm = session.getWorkspace().getQueryManager();
            Query query = qm.createQuery(q, Query.XPATH);
            QueryResult result = query.execute();
            NodeIterator ni = result.getNodes();
            // No matching scope yields null rather than an exception, so callers must check for
            // it.
            if (!ni.hasNext()) {
                return null;
            }
            // Only the first match is read; any further scopes with the same name are ignored.
            Node scopeNode = ni.nextNode();

            // A null container here throws NullPointerException, which the catch blocks below do
            // not wrap.
            ScopeNodeDto scopeNodeDto = (ScopeNodeDto) container.getComponent(ScopeNodeDto.class);
            scopeNodeDto.setName(scopeNode.getProperty("cms:name").getString());
            return scopeNodeDto;
        } catch (InvalidQueryException e) {
            throw new CMSException("Exception: Query=" + q, e);
        } catch (ItemExistsException e) {
            throw new CMSException("Exception: Query=" + q, e);
        } catch (PathNotFoundException e) {
            throw new CMSException("Exception: Query=" + q, e);
        } catch (VersionException e) {
            throw new CMSException("Exception: Query=" + q, e);
        } catch (ConstraintViolationException e) {
            throw new CMSException("Exception: Query=" + q, e);
        } catch (LockException e) {
            throw new CMSException("Exception: Query=" + q, e);
        } catch (ValueFormatException e) {
            throw new CMSException("Exception: Query=" + q, e);
        } catch (AccessDeniedException e) {
            throw new CMSException("Exception: Query=" + q, e);
        } catch (InvalidItemStateException e) {
            throw new CMSException("Exception: Query=" + q, e);
        } catch (NoSuchNodeTypeException e) {
            throw new CMSException("Exception: Query=" + q, e);
        } catch (RepositoryException e) {
            throw new CMSException("Exception: Query=" + q, e);
        }
    }

    /**
     * Does nothing when a scope with this name already exists, so repeated calls with one name add
     * only one node.
     */
    public void createScopeNode(String scopeName) throws CMSException {
        String q = "//cms:scope[@cms:name = '" + CMSUtil.escapeAttributeValue(scopeName) + "']";

        try {
            Session session = sessionFactory_.getSession();
            QueryManager qm = session.getWorkspace().getQueryManager();
            Query query = qm.createQuery(q, Query.XPATH);
            QueryResult result = query.execute();
            NodeIterator ni = result.getNodes();
            if (!ni.hasNext()) {
                // The new scope goes directly under the root node, where the descendant query
                // above can find it, and its cms:name property is what later lookups match on.
                Node scopeNode = session.getRootNode().addNode("cms:scope");
                scopeNode.setProperty("cms:name", scopeName);
                // Saving persists the new node and property; without it the scope would exist only
                // among this session's pending changes.
                session.save();
            }
        } catch (InvalidQueryException e) {
            throw new CMSException("Exception: Query=" + q, e);
        } catch (ItemExistsException e) {
            throw new CMSException("Exception: Query=" + q, e);
        } catch (PathNotFoundException e) {
            throw new CMSException("Exception: Query=" + q, e);
        } catch (VersionException e) {
            throw new CMSException("Exception: Query=" + q, e);
        } catch (ConstraintViolationException e) {
            throw new CMSException("Exception: Query=" + q, e);
        } catch (LockException e) {
            throw new CMSException("Exception: Query=" + q, e);
        } catch (ValueFormatException e) {
            throw new CMSException("Exception: Query=" + q, e);
        } catch (AccessDeniedException e) {
            throw new CMSException("Exception: Query=" + q, e);
        } catch (InvalidItemStateException e) {
            throw new CMSException("Exception: Query=" + q, e);
        } catch (NoSuchNodeTypeException e) {
            throw new CMSException("Exception: Query=" + q, e);
        } catch (RepositoryException e) {
            throw new CMSException("Exception: Query=" + q, e);
        }
    }

    public S2Container getContainer() {
        return container;
    }

    public void setContainer(S2Container container) {
        this.container = container;
    }

}
