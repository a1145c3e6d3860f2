/*
 * Runs the DAOs against a Jackrabbit repository in a temporary folder under target, shared by
 * every test in the class. setUp registers the cms.cnd node types and builds both DAOs on one
 * SessionFactory. tearDown logs out and shuts the repository down. Tests write cms:scope,
 * cms:folder and cms:file nodes directly through the shared session, each named by cms:name, and
 * then check what the DAOs return. Each test uses its own scope name, so data left by another test
 * never changes its counts.
 */
package jp.sf.pal.cms.dao.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.List;

import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.Session;
import javax.jcr.SimpleCredentials;

import jp.sf.pal.cms.CMSException;
import jp.sf.pal.cms.dto.FileNodeDto;
import jp.sf.pal.cms.dto.FolderNodeDto;

import org.apache.jackrabbit.commons.cnd.CndImporter;
import org.apache.jackrabbit.core.TransientRepository;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.seasar.framework.container.S2Container;
import org.seasar.jcr.SessionFactory;

public class CMSDaoTest {
    /**
     * As a class rule, the folder exists before setUp runs and is removed only after tearDown.
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder(new File("target"));

    private static TransientRepository repository;

    private static Session session;

    private static ScopeNodeDaoImpl scopeNodeDao;

    private static ObjectNodeDaoImpl objectNodeDao;

    @BeforeClass
    public static void setUp() throws Exception {
        repository = new TransientRepository(folder.getRoot());
        SessionFactory sessionFactory =
            new SessionFactory(repository, new SimpleCredentials("admin", "admin".toCharArray()));
        // The factory returns this same session on every later getSession call.
        session = sessionFactory.getSession();
        CndImporter.registerNodeTypes(new InputStreamReader(CMSDaoTest.class
            .getResourceAsStream("/cms.cnd"), "UTF-8"), session);
        S2Container container = new S2Container();
        scopeNodeDao = new ScopeNodeDaoImpl(sessionFactory);
        scopeNodeDao.setContainer(container);
        objectNodeDao = new ObjectNodeDaoImpl(sessionFactory);
        objectNodeDao.setContainer(container);
    }

    @AfterClass
    public static void tearDown() {
        // The session is logged out before the repository is shut down.
        session.logout();
        repository.shutdown();
    }

    @Test
    public void createScopeNodeOnceAndFindIt() throws Exception {
        scopeNodeDao.createScopeNode("news");
        // The second create with the same name must not add a node. The loop below counts exactly
        // one root scope named news.
        scopeNodeDao.createScopeNode("news");
        assertEquals("news", scopeNodeDao.getScopeNode("news").getName());
        int count = 0;
        for (NodeIterator ni = session.getRootNode().getNodes("cms:scope"); ni.hasNext();) {
            if (ni.nextNode().getProperty("cms:name").getString().equals("news")) {
                count++;
            }
        }
        assertEquals(1, count);

        // Checks that a name containing a single quote comes back unchanged through create and
        // lookup.
        scopeNodeDao.createScopeNode("it's");
        assertEquals("it's", scopeNodeDao.getScopeNode("it's").getName());
    }

    @Test
    public void getScopeNodeOfUnknownNameGivesNull() throws Exception {
        // An unknown name gives null rather than an exception.
        assertNull(scopeNodeDao.getScopeNode("unknown"));
    }

    @Test
    public void getObjectNodesListsDirectChildren() throws Exception {
        // Builds docs with folder a (holding b and then deep.txt), file f.txt, and a cms:other
        // node. Then it saves, so the DAO can see the nodes.
        Node scope = addNamed(session.getRootNode(), "cms:scope", "docs");
        Node a = addNamed(scope, "cms:folder", "a");
        addFile(addNamed(a, "cms:folder", "b"), "deep.txt");
        addFile(scope, "f.txt");
        scope.addNode("cms:other");
        session.save();

        List list = objectNodeDao.getObjectNodes("docs", "/");
        // The count of 2 means a and f.txt. cms:other is skipped, and b and deep.txt are not
        // direct children.
        assertEquals(2, list.size());
        FolderNodeDto folderDto = (FolderNodeDto) find(list, FolderNodeDto.class);
        assertEquals("a", folderDto.getName());
        assertEquals("docs", folderDto.getScope());
        assertEquals("/", folderDto.getParentPath());
        FileNodeDto file = (FileNodeDto) find(list, FileNodeDto.class);
        assertEquals("f.txt", file.getName());
        assertEquals("docs", file.getScope());
        assertEquals("/", file.getParentPath());
        assertEquals("title of f.txt", file.getTitle());
        assertEquals("about f.txt", file.getDescription());
        assertEquals("text/plain", file.getMimeType());
        assertEquals("UTF-8", file.getEncoding());
        assertEquals("data of f.txt", new String(file.getInputStream().readAllBytes(), "UTF-8"));
        file.getInputStream().close();
        // These match the 1000 and 2000 millisecond times that addFile set.
        assertEquals(1000L, file.getCreatedTime().getTimeInMillis());
        assertEquals(2000L, file.getLastModifiedTime().getTimeInMillis());

        // Listing "/a" gives only b. deep.txt sits one level lower.
        list = objectNodeDao.getObjectNodes("docs", "/a");
        assertEquals(1, list.size());
        assertEquals("b", ((FolderNodeDto) list.get(0)).getName());

        // An unknown scope gives an empty list, unlike the null from getScopeNode.
        assertTrue(objectNodeDao.getObjectNodes("unknown", "/").isEmpty());
    }

    @Test
    public void getObjectNodesWithMissingPropertyThrows() throws Exception {
        Node scope = addNamed(session.getRootNode(), "cms:scope", "broken");
        // Removing the content's mime type must make reading the file fail with CMSException.
        addFile(scope, "g.txt").getProperty("cms:mimeType").remove();
        session.save();
        try {
            objectNodeDao.getObjectNodes("broken", "/");
            // This is reached only if no exception was thrown.
            fail();
        } catch (CMSException e) {
            // expected
        }
    }

    /**
     * The node name fixes the node's kind, and cms:name carries the name the DAOs report.
     */
    private static Node addNamed(Node parent, String nodeName, String name) throws Exception {
        Node node = parent.addNode(nodeName);
        node.setProperty("cms:name", name);
        return node;
    }

    /** Adds a file the way the CMS writes one and returns its content node. */
    private static Node addFile(Node parent, String name) throws Exception {
        Node file = addNamed(parent, "cms:file", name);
        // The created time is set on the file node, while the content child holds everything else.
        file.setProperty("cms:created", time(1000L));
        Node content = file.addNode("cms:authoring-content");
        content.setProperty("cms:title", "title of " + name);
        content.setProperty("cms:description", "about " + name);
        content.setProperty("cms:mimeType", "text/plain");
        content.setProperty("cms:encoding", "UTF-8");
        content.setProperty("cms:data", session.getValueFactory().createBinary(
            new ByteArrayInputStream(("data of " + name).getBytes("UTF-8"))));
        content.setProperty("cms:lastModified", time(2000L));
        return content;
    }

    /**
     * Only the milliseconds are compared, so the default time zone does not matter.
     */
    private static Calendar time(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    /**
     * Returns the first element of the given type, or null if there is none. With one folder and
     * one file in the list, their order does not matter.
     */
    private static Object find(List list, Class type) {
        for (int i = 0; i < list.size(); i++) {
            if (type.isInstance(list.get(i))) {
                return list.get(i);
            }
        }
        return null;
    }

}
