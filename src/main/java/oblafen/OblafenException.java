package oblafen;

/**
 * Checked failure of an SDK call; the id tells callers what went wrong.
 */
public class OblafenException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int exceptionId;

	public OblafenException(int exceptionId) {
		super("OblafenException " + exceptionId);
		this.exceptionId = exceptionId;
	}

	public OblafenException(int exceptionId, String message) {
		super(message);
		this.exceptionId = exceptionId;
	}

	public OblafenException(int exceptionId, Throwable cause) {
		super(cause);
		this.exceptionId = exceptionId;
	}

	public int getExceptionId() {
		return exceptionId;
	}
}
