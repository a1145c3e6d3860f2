/*
 * Stand-in for S2JCR's SessionFactory, which Maven Central does not serve. It logs in to the
 * repository on the first getSession call and returns that same session on later calls.
 */
package org.seasar.jcr;

import javax.jcr.Credentials;
import javax.jcr.Repository;
import javax.jcr.RepositoryException;
import javax.jcr.Session;

public class SessionFactory {
    private Repository repository;

    private Credentials credentials;

    private Session session;

    public SessionFactory(Repository repository, Credentials credentials) {
        this.repository = repository;
        this.credentials = credentials;
    }

    public Session getSession() throws RepositoryException {
        if (session == null) {
            session = repository.login(credentials);
        }
        return session;
    }

}
