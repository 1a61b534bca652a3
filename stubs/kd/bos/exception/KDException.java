// Stand-in for the platform's exception.
package kd.bos.exception;

public class KDException extends RuntimeException {

    protected KDException(String message) {
        super(message);
    }

    public KDException(Throwable cause, BosErrorCode errorCode) {
        super(errorCode + ": " + cause.getMessage(), cause);
    }
}
