package jp.sf.pal.cms;

/**
 * Thrown by the DAOs when the repository fails; the cause is kept.
 */
public class CMSException extends Exception {

    private static final long serialVersionUID = 1L;

    public CMSException(String message, Throwable cause) {
        super(message, cause);
    }

}
