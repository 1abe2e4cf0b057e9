import javax.microedition.lcdui.Command;

public final class CodedCommand extends Command {
	short code;

	/**
	 * Uses Command type 4 (SCREEN) and priority 1.
	 */
	public CodedCommand(String label, short code) {
		this(label, code, 4, 1);
	}

	public CodedCommand(String label, short code, int type, int priority) {
		super(label, type, priority);
		this.code = -1;
		this.code = code;
	}
}
