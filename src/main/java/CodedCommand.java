/*
 * Extends the LCDUI Command with a short code, kept unchanged in a package-private field beside
 * the label, type and priority.
 */
import javax.microedition.lcdui.Command;

public final class CodedCommand extends Command {
	short code;

	/**
	 * Uses Command type SCREEN and priority 1.
	 */
	public CodedCommand(String label, short code) {
		this(label, code, Command.SCREEN, 1);
	}

	public CodedCommand(String label, short code, int type, int priority) {
		super(label, type, priority);
		this.code = code;
	}
}
