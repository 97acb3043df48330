/*
 * Unchecked exception that carries a StateCode. The one-argument constructor uses the code's
 * message, and toString shows the code's status string with the message, for example code =
 * 1000001.
 */
package jb.activity.mbook.http;

public class ServerException extends RuntimeException {
    StateCode code;

    public ServerException(StateCode code) {
        this(code.getMessage(), code);
    }

    public ServerException(String msg, StateCode code) {
        super(msg);
        this.code = code;
    }

    public StateCode getCode() {
        return code;
    }

    @Override
    public String toString() {
        return getClass().getName() + ":{ code = " + code.getStatus() + " , " + this.getMessage() + " }";
    }
}
