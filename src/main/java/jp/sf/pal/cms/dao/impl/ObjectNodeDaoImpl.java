/*
 * Lists the direct children of a folder inside a named CMS scope. It builds an XPath query from
 * the scope name and a slash-separated folder path, then runs it through the JCR session supplied
 * by the SessionFactory. Each result node becomes a DTO: file nodes become FileNodeDto objects
 * carrying the metadata and data stream of their cms:authoring-content child, and folder nodes
 * become FolderNodeDto objects with only a name, while other nodes are logged and dropped. DTOs
 * come from the S2Container, so setContainer must run before a query that returns nodes, and each
 * repository failure surfaces as a CMSException carrying the query text.
 */
package jp.sf.pal.cms.dao.impl;

import java.util.ArrayList;
import java.util.List;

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
import jp.sf.pal.cms.dao.ObjectNodeDao;
import jp.sf.pal.cms.dto.FileNodeDto;
import jp.sf.pal.cms.dto.FolderNodeDto;
import jp.sf.pal.cms.util.CMSUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.seasar.framework.container.S2Container;
import org.seasar.jcr.SessionFactory;

public class ObjectNodeDaoImpl implements ObjectNodeDao {
    private static final Log log = LogFactory.getLog(ObjectNodeDaoImpl.class);

    /**
     * Source of the JCR session used for each query; set once by the constructor.
     */
    private SessionFactory sessionFactory_;

    /**
     * Component container the DTOs are fetched from; it stays null until setContainer is called.
     */
    private S2Container container;

    public ObjectNodeDaoImpl(SessionFactory sessionFactory) {
        sessionFactory_ = sessionFactory;
    }

    /**
     * Returns the file and folder DTOs directly under path in the given scope, in the order the
     * query yields them, or an empty list when nothing matches.
     */
    public List getObjectNodes(String scopeName, String path) throws CMSException {
        StringBuffer q =
            new StringBuffer("//cms:scope[@cms:name = '"
                + CMSUtil.escapeAttributeValue(scopeName) + "']");
        // The leading slash makes element 0 empty, so the loop starts at 1; for example
        // "/docs/img" splits into "", "docs", "img" and adds two cms:folder steps. A path of "/"
        // splits into no elements and queries the scope's own children, and since element 0 is
        // never used, path is expected to start with a slash.
        String[] nodes = path.split("/");
        for (int i = 1; i < nodes.length; i++) {
            q
                .append("/cms:folder[@cms:name='" + CMSUtil.escapeAttributeValue(nodes[i]) + "']");
        }
        // The trailing wildcard selects every child of the last folder whatever its type, which is
        // why the loop below sorts results by node name.
        q.append("/*"); // add wild card
        if (log.isDebugEnabled()) {
            log.debug("getObjectNodes(String, String) - q=" + q);
        }

        try {
            Session session = sessionFactory_.getSession();
            QueryManager qm = session.getWorkspace().getQueryManager();
            Query query = qm.createQuery(q.toString(), Query.XPATH);
            QueryResult result = query.execute();
            NodeIterator ni = result.getNodes();
            List list = new ArrayList();
            while (ni.hasNext()) {
                Node node = ni.nextNode();
                if (log.isDebugEnabled()) {
                    log.debug("getObjectNodes(String, String) - node.getName()=" + node.getName());
                }
                // The node name decides the kind of child, while the cms:name property holds the
                // name the user sees.
                if (node.getName().equals("cms:file")) {
                    FileNodeDto fileNodeDto =
                            (FileNodeDto) container.getComponent(FileNodeDto.class);
                    fileNodeDto.setScope(scopeName);
                    fileNodeDto.setParentPath(path);

                    fileNodeDto.setName(node.getProperty("cms:name").getString());
                    // Title, description, type, encoding, data and modification time come from the
                    // cms:authoring-content child, while the name and creation time sit on the
                    // file node itself; a missing child or property throws PathNotFoundException.
                    Node contentNode = node.getNode("cms:authoring-content");
                    fileNodeDto.setTitle(contentNode.getProperty("cms:title").getString());
                    fileNodeDto.setDescription(contentNode.getProperty("cms:description")
                        .getString());
                    fileNodeDto.setMimeType(contentNode.getProperty("cms:mimeType").getString());
                    fileNodeDto.setEncoding(contentNode.getProperty("cms:encoding").getString());

                    // The data stream is handed to the DTO unread, leaving it to the caller to
                    // consume.
                    fileNodeDto.setInputStream(contentNode.getProperty("cms:data").getStream());
                    fileNodeDto.setCreatedTime(node.getProperty("cms:created").getDate());
                    fileNodeDto.setLastModifiedTime(contentNode.getProperty("cms:lastModified")
                        .getDate());
                    list.add(fileNodeDto);
                } else if (node.getName().equals("cms:folder")) {
                    FolderNodeDto folderNodeDto = (FolderNodeDto) container
                        .getComponent(FolderNodeDto.class);
                    folderNodeDto.setScope(scopeName);
                    folderNodeDto.setParentPath(path);

                    folderNodeDto.setName(node.getProperty("cms:name").getString());
                    list.add(folderNodeDto);
                } else {
                    log.warn("Undefined object:" + node);
                }
            }
            return list;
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
