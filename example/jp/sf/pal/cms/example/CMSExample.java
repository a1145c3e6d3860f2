/*
 * Sets up a Jackrabbit repository in the repository directory, registers the node types from the
 * cms.cnd classpath resource, creates the named scope, and prints each direct child of the given
 * folder. Both DAOs are built on one SessionFactory, and its getSession returns the same session
 * every time. Node types are registered before any DAO call. Shutdown sits in finally, so it runs
 * whatever fails.
 */
package jp.sf.pal.cms.example;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;

import javax.jcr.SimpleCredentials;

import jp.sf.pal.cms.dao.impl.ObjectNodeDaoImpl;
import jp.sf.pal.cms.dao.impl.ScopeNodeDaoImpl;
import jp.sf.pal.cms.dto.FileNodeDto;
import jp.sf.pal.cms.dto.FolderNodeDto;

import org.apache.jackrabbit.commons.cnd.CndImporter;
import org.apache.jackrabbit.core.TransientRepository;
import org.seasar.framework.container.S2Container;
import org.seasar.jcr.SessionFactory;

/**
 * Wires the DAOs to a Jackrabbit repository in repository/, creates a scope and lists a folder
 * of it. Arguments: scope name and, optionally, folder path (default "/").
 */
public class CMSExample {

    public static void main(String[] args) throws Exception {
        // With no arguments this throws ArrayIndexOutOfBoundsException before any repository is
        // opened.
        String scope = args[0];
        // For example, "news" lists the top of scope news, and "news /a" lists folder a in it.
        String path = args.length > 1 ? args[1] : "/";

        TransientRepository repository = new TransientRepository(new File("repository"));
        SessionFactory sessionFactory =
            new SessionFactory(repository, new SimpleCredentials("admin", "admin".toCharArray()));
        try {
            // The session logged in here is the one ended at the logout below. A missing /cms.cnd
            // gives a null stream, and the reader constructor then throws.
            CndImporter.registerNodeTypes(new InputStreamReader(CMSExample.class
                .getResourceAsStream("/cms.cnd"), "UTF-8"), sessionFactory.getSession());

            S2Container container = new S2Container();
            ScopeNodeDaoImpl scopeNodeDao = new ScopeNodeDaoImpl(sessionFactory);
            scopeNodeDao.setContainer(container);
            ObjectNodeDaoImpl objectNodeDao = new ObjectNodeDaoImpl(sessionFactory);
            objectNodeDao.setContainer(container);

            scopeNodeDao.createScopeNode(scope);
            System.out.println("scope: " + scopeNodeDao.getScopeNode(scope).getName());
            // Each child is either a FolderNodeDto or a FileNodeDto, so anything that is not a
            // folder is cast to a file.
            for (Iterator it = objectNodeDao.getObjectNodes(scope, path).iterator(); it.hasNext();) {
                Object node = it.next();
                if (node instanceof FolderNodeDto) {
                    System.out.println("folder: " + ((FolderNodeDto) node).getName());
                } else {
                    FileNodeDto file = (FileNodeDto) node;
                    InputStream in = file.getInputStream();
                    // The bytes are decoded with the charset the file itself records, such as
                    // "UTF-8".
                    String text = new String(in.readAllBytes(), file.getEncoding());
                    in.close();
                    // Calling getTime prints each Calendar as a Date.
                    System.out.println("file: " + file.getName() + " | " + file.getTitle() + " | "
                        + file.getDescription() + " | " + file.getMimeType() + " | "
                        + file.getEncoding() + " | " + file.getCreatedTime().getTime() + " | "
                        + file.getLastModifiedTime().getTime() + " | " + text);
                }
            }
            // This ends the single cached session, which all earlier getSession calls returned.
            sessionFactory.getSession().logout();
        } finally {
            repository.shutdown();
        }
    }

}
