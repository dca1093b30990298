/*
 * Lays out marked-up text into linked hard lines that share one chain of runs, then reveals and
 * draws it character by character. parse turns input into text runs and marker runs (breaks,
 * colour, shadow, underline, centring, scale, anchor) and wraps by columns. setViewport, or a lazy
 * seek, picks the line and the first soft line to show. advance moves the fixed-point reveal point
 * and reports progress, and draw renders runs up to that point. reset frees the text so the object
 * can be reused.
 */
package unnamed;

import com.cytezo.system.AbstractActivity;

import java.nio.Buffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public final class TextLayout {
	/**
	 * Wrap width in columns; draw also centres spans within it.
	 */
	private int width;
	private TextLine currentLine;
	private TextLine firstLine;
	private TextLine lastLine;
	private TextRun lastRun;
	private TextRun currentRun;
	/**
	 * Open centring span started by an h tag, or null after /h.
	 */
	private TextRun activeSpan;
	private int softBreaks;
	private int runIndex;
	/**
	 * Index of the newest line, -1 before any exists.
	 */
	public int lineNo;
	/**
	 * Reveal point in characters with 12 fractional bits, so position >> 12 is the whole count.
	 */
	public int position;
	public int anchorId;
	/**
	 * Multiplier for advance deltas in 12-bit fixed point; 4096 means one.
	 */
	private int pixelScale;
	private boolean newLineNeeded;
	/**
	 * A field rather than a draw local, so a shadow started in one draw call carries into the next
	 * until a closing marker or reset.
	 */
	private boolean shadow;
	private boolean underlined;
	private int drawStart;
	private int maxSoftLines;
	/**
	 * Soft lines allowed on screen, counted by both advance and draw.
	 */
	private int lineLimit;
	public int seekOffset;
	/**
	 * Text length before the first shown soft line; advance and draw start counting from it.
	 */
	private int accWidth;
	/**
	 * Highest run index advance has scanned; t= and w= markers fire only at this index.
	 */
	private int lastIndex;

	public TextLayout(int width) {
		currentLine = null;
		firstLine = null;
		lastLine = null;
		lastRun = null;
		currentRun = null;
		activeSpan = null;
		softBreaks = 0;
		runIndex = 0;
		lineNo = -1;
		position = 0;
		anchorId = 0;
		pixelScale = 4096;
		newLineNeeded = false;
		shadow = false;
		underlined = false;
		drawStart = 0;
		maxSoftLines = Integer.MAX_VALUE;
		lineLimit = Integer.MAX_VALUE;
		this.width = width;
	}

	/**
	 * A new line starts only after a hard break, or for the first run. All runs share one chain
	 * across lines, so a line's runs continue into later lines. The index grows globally; softLine
	 * is the soft-break count at the time the run is created.
	 */
	private final TextRun newRun() {
		var run = new TextRun();
		if (newLineNeeded || firstLine == null) {
			var line = new TextLine(run);
			softBreaks = 0;
			lineNo++;
			newLineNeeded = false;
			if (firstLine == null)
				firstLine = line;
			if (lastLine != null)
				lastLine.next = line;
			lastLine = line;
		}
		if (lastRun != null)
			lastRun.next = run;
		lastRun = run;
		run.index = runIndex++;
		run.softLine = softBreaks;
		return run;
	}

	/**
	 * Steps from the first line at most line times and stops on the last line if there are fewer;
	 * e.g. seek(5) on three lines lands on the third. Restarts the reveal, or returns false and
	 * changes nothing when no line exists.
	 */
	private boolean seek(int line) {
		var result = false;

		if (firstLine != null) {
			currentLine = firstLine;
			seekOffset = line;
			for (; --line >= 0;)
				if (currentLine != null && currentLine.next != null)
					currentLine = currentLine.next;
			currentRun = null;
			position = 0;
			result = true;
		}
		return result;
	}

	/**
	 * Stores length bytes of output as one text run whose length is the decoded string length, not
	 * the column count. Returns false for empty input so callers keep their counters.
	 */
	private final boolean appendText (byte[] buffer, int length, int column) {
		if (length <= 0)
			return false;

		var run = newRun();
		run.text = TextUtils2.decodeUtf8(buffer, length);
		run.length = run.text.length();
		run.offset = column;
		if (underlined)
			run.flags |= 0x80;
		// An open span adds this text's columns, giving the total that draw centres on.
		if (activeSpan != null)
			activeSpan.value += column;
		// Line width counts characters, the same unit as position >> 12.
		lastLine.width += run.length;
		lastLine.softLineCount = run.softLine + 1;
		return true;
	}

	/**
	 * Returns 0 while revealing or right after firing a marker, 1 when lineLimit soft breaks come
	 * before the reveal point, and 2 once the point reaches the line end or a hard break.
	 */
	public final int advance(int delta) {
		// Zero jumps straight to the end of the line, seeking first if no line is current.
		if (delta == 0) {
			if (currentLine == null)
				seek(seekOffset);
			if (currentLine != null)
				position = currentLine.width << 12;
			return 2;
		}

		// Needs a current line, as left by parse, seek or setViewport.
		if (position >= (currentLine.width << 12))
			return 2;

		var remaining = lineLimit;
		var startX = position >> 12;
		var x = accWidth;

		for (TextRun run = currentRun; run != null; run = run.next) {
			// Once a marker fires, lastIndex moves past it, so later scans skip it and each t= or
			// w= marker fires once.
			if (lastIndex < run.index)
				lastIndex = run.index;

			if ((run.flags & ~0x80) != 0) {
				if ((run.flags & 1) != 0) {
					position = currentLine.width << 12;
					return 2;
				}
				if ((run.flags & 2) != 0) {
					if (--remaining <= 0)
						return 1;
					continue;
				}
				if ((run.flags & 32) != 0) {
					if (run.index == lastIndex) {
						pixelScale = run.value;
						lastIndex++;
						return 0;
					}
				} else if ((run.flags & 64) != 0) {
					if (run.index == lastIndex) {
						anchorId = run.value;
						// Drops the fraction so the reveal point sits on a whole character.
						position &= -4096;
						lastIndex++;
						return 0;
					}
				}
				continue;
			}

			// Stops at the text run that holds the reveal point, so a marker fires only after all
			// text before it is revealed.
			x += run.length;
			if (startX < x)
				break;
		}

		// With pixelScale 4096, a delta of 4096 adds one character; with 2048, it adds half.
		position += (int) ((long) delta * pixelScale >> 12);
		return 0;
	}

	/**
	 * Releases the text of every run and restores the defaults. width, maxSoftLines and seekOffset
	 * are kept, so the next lazy seek returns to the same line.
	 */
	public final void reset() {
		var line = lastLine;
		currentLine = null;
		// The first loop releases only the last line, whose next is null; the walk from firstLine
		// then clears the shared chain, and all three heads end null.
		for (; line != null; line = lastLine)
			lastLine = lastLine.releaseRuns();
		for (line = firstLine; line != null; line = firstLine)
			firstLine = line.releaseRuns();
		var run = lastRun;
		for (; run != null; run = lastRun)
			lastRun = lastRun.releaseAndNext();
		currentRun = null;
		activeSpan = null;
		softBreaks = 0;
		runIndex = 0;
		lineNo = -1;
		position = 0;
		anchorId = 0;
		pixelScale = 4096;
		newLineNeeded = false;
		shadow = false;
		underlined = false;
		drawStart = 0;
		lineLimit = maxSoftLines;
	}

	/**
	 * firstSoftLine picks a soft line by run softLine; softLineLimit is the number of soft lines
	 * allowed. Runs are rescanned only when the first soft line changes. accWidth is the text
	 * length before that soft line.
	 */
	public final void setViewport(int firstSoftLine, int softLineLimit) {
		drawStart = firstSoftLine;
		lineLimit = softLineLimit;

		if (currentLine == null && !seek(seekOffset))
			return;

		// E.g. text runs with softLine 0, 0, 1 and lengths 5, 3, 4: firstSoftLine 1 stops on the
		// third run with accWidth 8.
		if (currentRun == null || drawStart != currentRun.softLine) {
			accWidth = 0;
			for (currentRun = currentLine.runs; currentRun != null; currentRun = currentRun.next) {
				if (currentRun.softLine >= drawStart) {
					lastIndex = currentRun.index;
					break;
				} else
					accWidth += currentRun.length;
			}
		}
	}

	/**
	 * Each '<' flushes pending text and opens a tag, which is recognised by its first one or two
	 * bytes and skipped to '>'. Tags: b soft break, p hard break, u and /u underline, h and /h
	 * centred span, c=N and /c colour, r=N and /r shadow, t=N scale, w=N anchor; "<<" gives a
	 * literal '<'.
	 */
	public final void parse(String text) {
		if (text == null)
			return;

		var input = TextUtils2.encodeUtf8(text);
		int inputLen = input.length;
		var output = new byte[inputLen];

		int outLen = 0;
		// Resumes from lastRun.offset when the last run has no text; marker runs never set offset,
		// so they give 0.
		int column = (lastRun != null && lastRun.text == null) ? lastRun.offset : 0;
		int remaining = width - column;
		// parsePos receives the index after a parsed number; charInfo receives a character's byte
		// length and the columns it takes.
		int[] parsePos = new int[1];
		int[] charInfo = new int[2];
		int cursor = 0, end = cursor + inputLen;
		boolean inTag = false;
		boolean isChar = false;

		while (cursor < end) {
			int b = input[cursor] & 0xFF;
			// A zero byte ends the input early.
			if (b == 0) break;

			if (inTag) {
				// skip the rest of a tag up to its closing '>'
				if (b == 0x3E)
					inTag = false;
				cursor++;
				isChar = false;
			} else {
				isChar = b != 0x3C;

				if (!isChar) {
					// At the end of input this reads 0, which matches no tag.
					b = ++cursor < end ? input[cursor] & 0xFF : 0;
					inTag = true;
					// Flushing before the tag run keeps markers in order with the text around
					// them.
					if (appendText(output, outLen, column)) {
						outLen = 0;
						column = 0;
					}

					if (b == 98) { // 'b'
						var run = newRun();
						// E.g. with maxSoftLines 3, the first two breaks on a line are soft and
						// the third becomes hard, so the next run starts a new line.
						if (softBreaks + 1 < maxSoftLines) {
							run.flags |= 2;
							softBreaks++;
						} else {
							run.flags |= 1;
							newLineNeeded = true;
						}
						remaining = width;
						cursor++;
						inTag = true;
						continue;
					}
					if (b == 112) { // 'p'
						remaining = width;
						var run = newRun();
						run.flags |= 1;
						newLineNeeded = true;
						cursor++;
						inTag = true;
						continue;
					}
					if (b == 117) { // 'u'
						underlined = true;
						cursor++;
						inTag = true;
						continue;
					}
					if (b == 104) { // 'h'
						// The span marker totals the columns of the text appended until /h.
						activeSpan = newRun();
						activeSpan.flags |= 0x400;
						cursor++;
						inTag = true;
						continue;
					}
					// An escaped '<' clears the tag state and is copied below as a character.
					if (b == 0x3C) {
						isChar = true;
						inTag = false;
					} else {
						// Near the end of input the string is shorter than two bytes and matches
						// no tag.
						String bigram = new String(input, cursor, Math.min(2, end - cursor));

						if (bigram.equals("c=")) {
							var run = newRun();
							// Scanning resumes where parseNumber leaves parsePos[0], and anything
							// else up to '>' is skipped.
							run.value = TextUtils2.parseNumber(input, cursor + 2, parsePos);
							run.flags |= 8;
							cursor = parsePos[0];
							inTag = true;
							continue;
						}
						if (bigram.equals("/c")) {
							var run = newRun();
							// 0x800 over the colour bit marks the closing tag, which draw treats
							// as a return to the default colour.
							run.flags |= 0x808;
							cursor += 2;
							inTag = true;
							continue;
						}
						if (bigram.equals("r=")) {
							var run = newRun();
							run.value = TextUtils2.parseNumber(input, cursor + 2, parsePos);
							run.flags |= 16;
							cursor = parsePos[0];
							inTag = true;
							continue;
						}
						if (bigram.equals("/r")) {
							var run = newRun();
							run.flags |= 0x810;
							cursor += 2;
							inTag = true;
							continue;
						}
						if (bigram.equals("t=")) {
							var run = newRun();
							run.value = TextUtils2.parseNumber(input, cursor + 2, parsePos);
							run.flags |= 32;
							cursor = parsePos[0];
							inTag = true;
							continue;
						}
						if (bigram.equals("w=")) {
							var run = newRun();
							run.value = TextUtils2.parseNumber(input, cursor + 2, parsePos);
							run.flags |= 64;
							cursor = parsePos[0];
							inTag = true;
							continue;
						}
						if (bigram.equals("/u")) {
							underlined = false;
							cursor += 2;
							inTag = true;
							continue;
						}
						if (bigram.equals("/h")) {
							activeSpan = null;
							cursor += 2;
							inTag = true;
							continue;
						}
						// Unknown tags are skipped whole.
						inTag = true;
					}
				}
			}

			if (isChar) {
				TextUtils2.utf8SequenceLength(charInfo, input, cursor);
				// A break goes in before a character when at most one column is left; e.g. width
				// 10 from column 0 fits nine one-column characters.
				if (remaining <= 1) {
					if (appendText(output, outLen, column)) {
						outLen = 0;
						column = 0;
					}
					var run = newRun();
					if (softBreaks + 1 < maxSoftLines) {
						run.flags |= 2;
						softBreaks++;
					} else {
						run.flags |= 1;
						newLineNeeded = true;
					}
					remaining = width;
				}
				// Copies the whole UTF-8 sequence, so multi-byte characters are never split.
				System.arraycopy(input, cursor, output, outLen, charInfo[0]);
				cursor += charInfo[0];
				outLen += charInfo[0];
				column += charInfo[1];
				remaining -= charInfo[1];
				inTag = false;
			}
		}

		// The tail is flushed, and the first parse positions the layout on seekOffset's line.
		appendText(output, outLen, column);
		if (currentLine == null)
			seek(seekOffset);
	}

	/**
	 * Draws from currentRun up to the reveal point. Soft breaks move down one line height, a hard
	 * break stops drawing, and markers change colour, shadow and x for the text after them.
	 */
	public final void draw(int startX, int startY) {
		var label = Label.instance;
        var renderer = AbstractActivity.gameFramework.textPanels[label.fontIndex];
        int y = startY;
        int x = startX;
        int color = 0xFF30C840;
        int shadowColor = 0xFF363636;
        boolean colorSet = false;

        int lineH = renderer.lineHeight;
        // E.g. lineLimit 2: the first soft break moves down a line, and the second ends drawing.
        int remaining = lineLimit;
        int startPos = position >> 12;
        int x2 = accWidth;

        for (TextRun run = currentRun; run != null; run = run.next) {
            int f = run.flags;
            // Any flag besides underline makes the run a marker with no text.
            if ((f & ~0x80) != 0) {
                if ((f & 1) != 0) break;
                if ((f & 2) != 0) {
                    if (--remaining <= 0) break;
                    y += lineH;
                    x = startX;
                    continue;
                }
                if ((f & 8) != 0) {
                    colorSet = true;
                    // A closing tag restores the default colour.
                    color = ((f & 0x800) == 0) ? run.value : 0xFF30C840;
                    continue;
                }
                if ((f & 0x10) != 0) {
                    shadow = (f & 0x800) == 0;
                    shadowColor = shadow ? run.value : 0xFF363636;
                    continue;
                }
                if ((f & 0x400) != 0) {
                    // E.g. width 20, span value 8 and digitWidth 6 give (120 - 48) >> 1 = 36, so x
                    // = startX + 36.
                    x = startX + ((width * renderer.digitWidth - run.value *
						renderer.digitWidth) >> 1);
                    continue;
                }
                continue;
            }

            // Colour reaches the label at the next text run; each channel becomes 8.8 fixed point,
            // e.g. byte 0x80 gives 0x8000, and 0xFF rounds up to 65536 for full intensity.
            if (colorSet) {
                color |= 0xFF000000;
                if (color != label.color) {
                    label.color = color;
                    label.colorAlpha = 65536;
                    label.colorRed = (color >>> 8) & 0xFF00;
                    if (label.colorRed >= 65280) label.colorRed = 65536;
                    label.colorGreen = 0xFF00 & color;
                    if (label.colorGreen >= 65280) label.colorGreen = 65536;
                    label.colorBlue = (color << 8) & 0xFF00;
                    if (label.colorBlue >= 65280) label.colorBlue = 65536;
                }
                colorSet = false;
            }

            x2 += run.length;
            // Draws only the part before the reveal point; e.g. a 10-character run starting at 20
            // with startPos 25 draws its first five characters.
            if (startPos < x2) {
                int remainingChars = x2 - startPos;
                int drawLen = run.length - remainingChars;
                if (drawLen > 0)
                    label.drawText(run.text.substring(0, drawLen), x, y);
                break;
            }

            int w = (int) renderer.measureWidth(run.text);
            // Draws the shadow at four diagonal one-pixel offsets, then the text on top in the
            // label colour.
            if (shadow) {
                String text = run.text;
                int sx = x + label.offsetX;
                int sy = y + label.offsetY;
                var sf = AbstractActivity.gameFramework.textPanels[label.fontIndex];
                sf.cacheGlyphs(text);
                int sr = (shadowColor >>> 8) & 0xFF00;
                if (sr >= 65280) sr = 65536;
                int sg = 0xFF00 & shadowColor;
                if (sg >= 65280) sg = 65536;
                int sb = (shadowColor << 8) & 0xFF00;
                if (sb >= 65280) sb = 65536;
                GlCommandQueue q = GlCommandQueue.instance;
                q.setTintColor(sr, sg, sb, label.colorAlpha);
                sf.drawText(text, sx - 1, sy - 1);
                sf.drawText(text, sx + 1, sy - 1);
                sf.drawText(text, sx - 1, sy + 1);
                sf.drawText(text, sx + 1, sy + 1);
                q.setTintColor(label.colorRed, label.colorGreen, label.colorBlue, label.colorAlpha);
                sf.drawText(text, sx, sy);
                q.resetState();
            } else {
                // The underline is drawn only when shadow is off, as a GL_LINES segment one line
                // height below y in the label colour.
                if ((f & 0x80) != 0) {
                    int sy = y + lineH;
                    var cmdQueue = GlCommandQueue.instance;
                    int idx = cmdQueue.commandCount++;
                    cmdQueue.commands[idx].opcode = 230;
                    int ux1 = x + label.offsetX;
                    int uy1 = sy + label.offsetY;
                    int ux2 = x + w + label.offsetX;
                    int uy2 = sy + label.offsetY;
                    int vtxOff = cmdQueue.quadVertices.position();
					idx = cmdQueue.commandCount++;
                    cmdQueue.commands[idx].setVertexRange(vtxOff, 4);
                    // Writes through this short view leave the parent buffer's position unchanged,
                    // so it is moved forward by hand below.
                    ShortBuffer sb = cmdQueue.quadVertices.asShortBuffer();
                    sb.put((short) (ux1 + 1));
                    sb.put((short) (uy1 + 1));
                    sb.put((short) ux2);
                    sb.put((short) uy2);
                    ((Buffer) cmdQueue.quadVertices).position(vtxOff + 16);
                    cmdQueue.fillColors(8, label.colorRed, label.colorGreen, label.colorBlue, label.colorAlpha);
					idx = cmdQueue.commandCount++;
                    cmdQueue.commands[idx].drawElements(GL10.GL_LINES, 2, cmdQueue.textureManager.indexCharBuffer);
                    cmdQueue.resetState();
                }
                label.drawText(run.text, x, y);
            }

            // Here startPos equals x2, so the run ends exactly at the reveal point and drawing
            // stops after it.
            if (startPos <= x2) break;
            x += w;
        }
	}
}
