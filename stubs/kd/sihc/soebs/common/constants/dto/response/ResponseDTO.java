/*
 * Sibling app stand-in: a service answer, successful with its result or failed with a message.
 */
package kd.sihc.soebs.common.constants.dto.response;

public class ResponseDTO<T> {
    private final boolean success;
    private final T result;
    private final String message;

    private ResponseDTO(boolean success, T result, String message) {
        this.success = success;
        this.result = result;
        this.message = message;
    }

    public static <T> ResponseDTO<T> success(T result) {
        return new ResponseDTO<>(true, result, null);
    }

    public static <T> ResponseDTO<T> fail(String message) {
        return new ResponseDTO<>(false, null, message);
    }

    public Boolean getSuccess() {
        return success;
    }

    public T getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }
}
