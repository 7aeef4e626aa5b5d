// Stand-in for the Junhai channel framework's runtime exception (prj.chameleon.channelapi.exception).
package prj.chameleon.channelapi.exception;

public class JunhaiRuntimeException extends RuntimeException {
    public JunhaiRuntimeException(String message) {
        super(message);
    }
}
