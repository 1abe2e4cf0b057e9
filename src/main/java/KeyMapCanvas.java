/*
 * Lets the user view and reassign the key bindings of browser actions on a scrollable list. The
 * static items array holds, per action, a label and a pair {identity code, current binding}. A
 * binding is a positive key code, a negative code -(key+1000) for '#' followed by that key, or
 * -1111 for none. Pressing a key that another row already uses swaps the two rows' bindings, and
 * OK stores every binding through Storage and tells WebClient to apply them. The static lookups
 * labelFor, findCode and charsForKey read the same array, so buildItems and loadCodes must have
 * run first, through initialize or the constructor.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class KeyMapCanvas extends Canvas implements CommandListener {

	private Display display;
	private MainScreen owner;
	/**
	 * Index into items of the highlighted row; keyboard moves keep it within 0..items.length-1.
	 */
	private int selectedIndex = 0;
	/**
	 * Vertical scroll in pixels; row i is drawn at i * rowHeight - scrollOffset.
	 */
	private int scrollOffset = 0;
	private Font font = null;
	private int rowHeight = 0;
	/**
	 * Set by a lone '#' press; while set, and within 50000 ms of hashPressTime, the next positive
	 * key is recorded as a '#' combination.
	 */
	private boolean hashPending = false;
	private long hashPressTime;
	/**
	 * Shared by every instance and by the static lookups; buildItems replaces the whole array, so
	 * old references see stale data.
	 */
	public static Object[] items;
	/**
	 * Set by any pointer drag and cleared on release, so a press without movement counts as a tap.
	 */
	private boolean dragging = false;
	private int pressY = 0;

	// pairs of { default key code, action id }
	private static short[][] keyMap;

	static {
		// Each row ties an action id (second) to an identity code from items (first); charsForKey
		// follows action id to identity code to current binding.
		keyMap = new short[][] { { '0', 1 },
				{ -1001, 2 },
				{ -1003, 4 },
				{ -1006, 5 },
				{ '*', 14 }, { '9', 11 },
				{ '7', 12 }, { -1005, 13 },
				{ -1004, 22 },
				{ -1007, 24 },
				{ -1009, 30 },
				{ -1015, 33 },
				{ -1008, 44 },
				{ -1017, 45 },
				{ -1013, -100 },
				{ '1', 102 }, { '3', 21 } };
	}

	/**
	 * Reloads defaults and then stored bindings, discarding any unsaved swaps; MainScreen.font
	 * must already be set because rowHeight comes from it.
	 */
	public KeyMapCanvas(Display display, MainScreen owner) {
		this.display = display;
		this.owner = owner;
		buildItems();
		loadCodes();
		this.font = MainScreen.font;
		this.rowHeight = this.font.getHeight() + 1;
		this.setFullScreenMode(false);
		// The Command types, not their labels, decide what commandAction does: OK saves, HELP
		// resets to defaults, CANCEL discards.
		this.addCommand(new Command(WebClient.softKeyLabels[2], Command.OK, 1));
		this.addCommand(new Command(WebClient.shortcutLabels[0], Command.HELP, 1));
		this.addCommand(new Command(WebClient.softKeyLabels[7], Command.CANCEL,
				2));
		this.setCommandListener(this);
	}

	/**
	 * Resets the shared items to defaults and then overlays the stored bindings; Cancel uses it to
	 * drop unsaved changes.
	 */
	public static void initialize() {
		buildItems();
		loadCodes();
	}

	/**
	 * Reads one 2-byte code per item, in item order, into each pair's current binding, the same
	 * layout saveCodes writes; the buffer needs at least items.length * 2 bytes, and with nothing
	 * stored the buildItems defaults stay.
	 */
	private static void loadCodes() {
		byte[] buf = Storage.loadKeyMap();
		if (buf == null) {
			return;
		}
		int off = 0;
		for (int i = 0; i < items.length; ++i) {
			Object[] item = (Object[]) items[i];
			short[] pair = (short[]) item[1];
			pair[1] = (short) ByteCodec.readShort(buf, off);
			off += 2;
		}
	}

	/**
	 * Creates fresh arrays, so earlier binding changes are lost. Rows 0-10 default to their own
	 * digit or '*' key; later rows carry identity codes from -1001 down and default to a '#'
	 * combination such as -1048 ('#' then '0') or to -1111 (unbound).
	 */
	private static void buildItems() {
		items = new Object[] {
				new Object[] { "返回主页", new short[] { '0', '0' } },
				new Object[] { "右键菜单", new short[] { '1', '1' } },
				new Object[] { "向上移动", new short[] { '2', '2' } },
				new Object[] { "多窗口切换", new short[] { '3', '3' } },
				new Object[] { "上翻页/左移动",
						new short[] { '4', '4' } },
				new Object[] { "确认", new short[] { '5', '5' } },
				new Object[] { "下翻页/右移动",
						new short[] { '6', '6' } },
				new Object[] { "后退", new short[] { '7', '7' } },
				new Object[] { "向下移动", new short[] { '8', '8' } },
				new Object[] { "前进", new short[] { '9', '9' } },
				new Object[] { "刷新", new short[] { '*', '*' } },
				new Object[] { "自输网址",
						new short[] { -1001, -1048 } },
				new Object[] { "窗口-新建后台",
						new short[] { -1002, -1049 } },
				new Object[] { "书签", new short[] { -1003, -1050 } },
				new Object[] { "窗口-上一个",
						new short[] { -1004, -1051 } },
				new Object[] { "加入书签",
						new short[] { -1005, -1052 } },
				new Object[] { "搜索", new short[] { -1006, -1053 } },
				new Object[] { "窗口-关闭当前",
						new short[] { -1007, -1054 } },
				new Object[] { "文件浏览",
						new short[] { -1008, -1055 } },
				new Object[] { "复制", new short[] { -1009, -1056 } },
				new Object[] { "页首/页尾",
						new short[] { -1010, -1057 } },
				new Object[] { "无图/标准",
						new short[] { -1011, -1042 } },
				new Object[] { "切换全屏",
						new short[] { -1012, -1035 } },
				new Object[] { "基本设置",
						new short[] { -1013, -1111 } },
				new Object[] { "弹出菜单",
						new short[] { -1014, -1111 } },
				new Object[] { "页面属性",
						new short[] { -1015, -1111 } },
				new Object[] { "清除缓存",
						new short[] { -1016, -1111 } },
				new Object[] { "下载管理",
						new short[] { -1017, -1111 } },
				new Object[] { "夜间模式切换",
						new short[] { -1018, -1111 } },
				new Object[] { "横屏切换",
						new short[] { -1019, -1111 } },
				new Object[] { "保存图片",
						new short[] { -1020, -1111 } },
				new Object[] { "点击预读链接",
						new short[] { -1021, -1111 } } };
	}

	/**
	 * Writes the current binding of every item as 2 bytes, so 32 items give 64 bytes, then calls
	 * WebClient.instance.applyKeyMap.
	 */
	private static void saveCodes() {
		if (items == null || items.length <= 0) {
			return;
		}
		byte[] out = new byte[items.length << 1];
		int pos = 0;
		for (int i = 0; i < items.length; ++i) {
			Object[] item = (Object[]) items[i];
			short[] pair = (short[]) item[1];
			ByteCodec.writeShort(out, pos, pair[1]);
			pos += 2;
		}
		Storage.saveKeyMap(out);
		WebClient.instance.applyKeyMap();
	}

	/**
	 * A bad index returns -1111, the same value as an unbound row.
	 */
	private static short getCode(int index) {
		if (items == null || items.length <= 0) {
			return (short) -1111;
		}
		if (index < 0 || index > items.length - 1) {
			return (short) -1111;
		}
		Object[] item = (Object[]) items[index];
		short[] pair = (short[]) item[1];
		return pair[1];
	}

	/**
	 * A bad index or empty items leaves everything unchanged without signalling.
	 */
	private static void setCode(short code, int index) {
		if (items == null || items.length <= 0) {
			return;
		}
		if (index < 0 || index > items.length - 1) {
			return;
		}
		Object[] item = (Object[]) items[index];
		short[] pair = (short[]) item[1];
		pair[1] = code;
	}

	// Negative codes stand for '#' followed by a key.
	private static char[] toChars(short code) {
		// Example: -1053 gives -(-1053 + 1000) = 53, so {'#', '5'}; the unbound value -1111 gives
		// null, and a positive code gives a single char.
		if (code == -1111) {
			return null;
		}
		if (code > 0) {
			return new char[] { (char) code };
		}
		return new char[] { '#', (char) (-(code + 1000)) };
	}

	/**
	 * Linear search for the first row whose current binding equals code; returns its label, or
	 * null when no row uses the code or items is empty.
	 */
	public static String labelFor(short code) {
		if (items == null || items.length <= 0) {
			return null;
		}
		boolean found = false;
		int i = 0;
		while (true) {
			if (i >= items.length) {
				break;
			}
			if (code == getCode(i)) {
				found = true;
				break;
			}
			++i;
		}
		if (!found) {
			return null;
		}
		Object[] item = (Object[]) items[i];
		return (String) item[0];
	}

	/**
	 * Turns a pressed key into the identity code (pair[0]) of the row bound to it. With the flag
	 * true the key is encoded as a '#' combination: c = '0' (48) gives -1048, which by default is
	 * bound on the row with identity -1001. Returns -9999 when no row matches.
	 */
	public static short findCode(int c, boolean noHash) {
		short code;
		if (noHash) {
			code = (short) (-c - 1000);
		} else {
			code = (short) c;
		}
		boolean found = false;
		int i = 0;
		while (items != null && i < items.length) {
			if (getCode(i) == code) {
				found = true;
				break;
			}
			++i;
		}
		if (!found) {
			return (short) -9999;
		}
		return codeAt(i);
	}

	/**
	 * Returns a row's identity code, the first element of its pair, or -9999 for a bad index.
	 */
	private static short codeAt(int index) {
		if (items == null || items.length <= 0) {
			return (short) -9999;
		}
		if (index < 0 || index > items.length - 1) {
			return (short) -9999;
		}
		Object[] item = (Object[]) items[index];
		short[] arr = (short[]) item[1];
		return arr[0];
	}

	/**
	 * Two-step lookup: keyMap turns the action id into an identity code, then codeAt finds that
	 * row, and its current binding is returned as characters. Example: action 2 maps to -1001,
	 * whose default binding -1048 yields {'#', '0'}. Returns null for an unknown action or an
	 * unbound row.
	 */
	public static char[] charsForKey(short key) {
		boolean found = false;
		short target = 0;
		for (int i = 0; i < keyMap.length; ++i) {
			if (key == keyMap[i][1]) {
				found = true;
				target = keyMap[i][0];
				break;
			}
		}

		if (!found) {
			return null;
		}
		boolean idxFound = false;
		int idx = 0;
		for (int i = 0; i < items.length; ++i) {
			if (codeAt(i) == target) {
				idxFound = true;
				idx = i;
				break;
			}
		}

		if (idxFound) {
			char[] chars = toChars(getCode(idx));
			if (chars != null) {
				return chars;
			}
		}
		return null;
	}

	protected final void paint(Graphics g) {
		if (items == null) {
			return;
		}
		g.setColor(0xEEF4F8);
		g.fillRect(0, 0, MainScreen.screenWidth, MainScreen.screenHeight);
		for (int i = 0; i < items.length; ++i) {
			int rowY = i * this.rowHeight;
			// Only rows starting below the visible area are skipped; rows above it are drawn at
			// negative y and left to the clip.
			if (rowY - 1 >= this.scrollOffset + this.getHeight()) {
				continue;
			}
			int x = 0;
			int y = rowY - this.scrollOffset + 1;
			int w = MainScreen.screenWidth;
			int h = this.rowHeight + 1;
			if (i == this.selectedIndex) {
				g.setColor(0x2F63D8);
				g.fillRect(0, rowY - this.scrollOffset - 1, w, h + 1);
			}
			short code = getCode(i);
			char[] parts = toChars(code);
			String label = (String) ((Object[]) items[i])[0];
			x += 2;
			// The key area is three wide characters across. A single key or an unbound row gets
			// one box of sample-3, and a '#' pair gets two boxes of (sample-2)/2-1. With sample 36
			// that is one box of 33, or two of 16 at x=2 and x=19.
			int sample = this.font.stringWidth("\u56fd\u56fd\u56fd");
			int count = (parts != null ? parts.length : 1);
			for (int j = 0; j < count; ++j) {
				g.setColor(0x2A303F);
				int bw = 0;
				if (count < 2) {
					bw = sample - 3;
				} else {
					bw = (sample - 2) / 2 - 1;
				}
				// The two overlapping fills leave each corner pixel of the box unpainted, giving
				// it cut corners.
				g.fillRect(x, y + 1, bw, h - 5);
				g.fillRect(x + 1, y, bw - 2, h - 3);
				g.setColor(0xFFFFFF);
				g.setFont(this.font);
				if (parts == null) {
					g.drawString("空", x + bw / 2, y, Graphics.TOP | Graphics.HCENTER);
				} else {
					g.drawString(new String(parts, j, 1), x + bw / 2,
							y, Graphics.TOP | Graphics.HCENTER);
				}
				x += bw + 1;
			}
			// Labels start after the full key area, however many boxes were drawn.
			int labelX = sample + 5;
			if (i == this.selectedIndex) {
				g.setColor(0xFFFFFF);
			} else {
				g.setColor(0x2A303F);
			}
			g.drawString(" " + label, labelX, y, Graphics.TOP | Graphics.LEFT);
		}
	}

	public final void commandAction(Command cmd, Displayable d) {
		if (cmd.getCommandType() == Command.OK) {
			// Persists the current bindings before showing the confirmation over the owner screen.
			saveCodes();
			this.owner.showAlert(WebClient.shortcutLabels[3], this.owner);
		} else if (cmd.getCommandType() == Command.HELP) {
			// Restores the defaults and persists them at once, with no confirmation step.
			buildItems();
			saveCodes();
			this.repaint();
		} else if (cmd.getCommandType() == Command.CANCEL) {
			// Cancel rebuilds the defaults and reloads stored bindings to drop unsaved swaps.
			initialize();
			this.display.setCurrent(this.owner);
		}
	}

	protected final void keyPressed(int keyCode) {
		// Captured before the flag is cleared below, so it tells whether this key completes a '#'
		// combination.
		boolean mapNext = this.hashPending;
		long elapsed = System.currentTimeMillis() - this.hashPressTime;
		if (elapsed > 50000L) {
			this.hashPending = false;
			mapNext = false;
		}

		// '#' starts a two-key combination
		if (!this.hashPending && keyCode == '#') {
			this.hashPending = true;
			this.hashPressTime = System.currentTimeMillis();
			return;
		}

		// Any key after the '#' clears it, navigation keys included, so '#' followed by an arrow
		// only moves the selection.
		this.hashPending = false;
		int action = keyCode;
		// Only non-positive codes are translated through getGameAction; positive codes are
		// compared with the action constants unchanged.
		if (keyCode <= 0) {
			action = this.getGameAction(keyCode);
		}
		if (action == DOWN) {
			this.moveSelection(1);
		} else if (action == UP) {
			this.moveSelection(-1);
		} else if (action == LEFT) {
			this.pageScroll(-1);
		} else if (action == RIGHT) {
			this.pageScroll(1);
		} else if (keyCode > 0) {
			// A plain key keeps its code, and a '#' combination is stored as -key-1000: '#' then
			// '#' (35) gives -1035.
			int code = 0;
			if (mapNext) {
				code = -keyCode - 1000;
			} else {
				code = keyCode;
			}
			// Looks for the row currently bound to that code. A code that no row uses changes
			// nothing, so bindings are only ever exchanged, never created.
			boolean found = false;
			int i = 0;
			while (i < items.length) {
				if (getCode(i) == code) {
					found = true;
					break;
				}
				++i;
			}

			// the key is already bound elsewhere: swap the two bindings
			if (found && i != this.selectedIndex) {
				int a = i;
				int b = this.selectedIndex;
				if (a >= 0 && a <= items.length - 1
						&& b >= 0
						&& b <= items.length - 1 && a != b) {
					short temp = getCode(a);
					setCode(getCode(b), a);
					setCode(temp, b);
				}
			}
		}

		// Keeps the selected row visible after a move or a swap.
		clampScroll();
		this.repaint();
	}

	/**
	 * A row above the view is scrolled to the top, and a row whose bottom edge is below the view
	 * is also made the top row rather than the bottom one.
	 */
	private void clampScroll() {
		if (this.selectedIndex * this.rowHeight < this.scrollOffset) {
			this.scrollOffset = this.selectedIndex * this.rowHeight;
		}
		if (this.selectedIndex * this.rowHeight
				+ this.rowHeight > this.getHeight()
				+ this.scrollOffset) {
			this.scrollOffset = this.selectedIndex * this.rowHeight;
		}
	}

	protected final void pointerPressed(int x, int y) {
		this.pressY = y;
	}

	protected final void pointerDragged(int x, int y) {
		this.dragging = true;
	}

	protected final void pointerReleased(int x, int y) {
		// A drag of more than 15 px pages instead of selecting: a downward drag pages forward and
		// an upward one pages back.
		if (this.dragging && Math.abs(y - this.pressY) > 15) {
			this.pageScroll(((y - this.pressY) > 1) ? 1 : -1);
		} else {
			// The row index is the rows scrolled past (scrollOffset / rowHeight) plus the tapped
			// row; a tap below the last item returns without repainting.
			int row = y / this.rowHeight;
			this.selectedIndex = this.scrollOffset / this.rowHeight
					+ row;
			if (this.selectedIndex > items.length - 1) {
				return;
			}
			if (this.selectedIndex < 0) {
				this.selectedIndex = items.length - 1;
			}
			this.clampScroll();
			this.repaint();
		}
		this.dragging = false;
	}

	/**
	 * Wraps at both ends; any direction other than 1 or -1 changes nothing.
	 */
	private void moveSelection(int direction) {
		if (direction == -1) {
			--this.selectedIndex;
			if (this.selectedIndex < 0) {
				this.selectedIndex = items.length - 1;
			}
		} else if (direction == 1) {
			++this.selectedIndex;
			if (this.selectedIndex > items.length - 1) {
				this.selectedIndex = 0;
			}
		}
	}

	/**
	 * Moves the selection one screenful of rows from the current top row. Going before the first
	 * row wraps to the start of the last full page: with 32 rows of 17 px on a 200 px canvas, 544
	 * / 200 * 200 / 17 = 23. Going past the end wraps to row 0.
	 */
	private void pageScroll(int direction) {
		if (direction != -1
				&& direction != 1) {
			return;
		}
		int currentTop = this.scrollOffset / this.rowHeight;
		int visibleRows = this.getHeight()
				/ this.rowHeight;
		this.selectedIndex = (direction == -1) ? (currentTop - visibleRows)
				: (currentTop + visibleRows);
		if (this.selectedIndex < 0) {
			this.selectedIndex = items.length * this.rowHeight
					/ this.getHeight() * this.getHeight()
					/ this.rowHeight;
		} else if (this.selectedIndex > items.length - 1) {
			this.selectedIndex = 0;
		}
		this.clampScroll();
		this.repaint();
	}
}
