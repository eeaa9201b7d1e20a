/*
 * Routes text written to two UTF-8 PrintStreams, one tagged STDOUT and one STDERR, into a console
 * view. An inner OutputStream splits each stream's bytes into lines. Each completed line becomes a
 * LogLine and goes to a LogBuffer that was built with the view's appendBatch method. getNode
 * exposes the view for layout, and dispose shuts down the buffer before the view.
 */
package view.postAcquisition.mda;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import javafx.scene.Node;

public final class ScriptConsole {
    private final RichConsoleView consoleView = new RichConsoleView();
    /**
     * Declared after consoleView because field initializers run in order, and the method reference
     * would throw if the view field were still null.
     */
    private final LogBuffer buffer = new LogBuffer(consoleView::appendBatch);

    private final PrintStream out =
            new PrintStream(new LogLineOutputStream(LogLine.Stream.STDOUT), true, StandardCharsets.UTF_8);

    private final PrintStream err =
            new PrintStream(new LogLineOutputStream(LogLine.Stream.STDERR), true, StandardCharsets.UTF_8);

    public Node getNode() { return consoleView; }

    public PrintStream getOut() { return out; }
    public PrintStream getErr() { return err; }

    public void dispose() {
        buffer.dispose();
        consoleView.dispose();
    }

    private final class LogLineOutputStream extends OutputStream {
        private final LogLine.Stream stream;
        private final StringBuilder lineBuf = new StringBuilder();

        LogLineOutputStream(LogLine.Stream stream) { this.stream = stream; }

        /**
         * Synchronized together with the array write and flush, so writes from several threads on
         * one stream never change lineBuf at the same moment.
         */
        @Override
        public synchronized void write(int b) {
            if (b == '\r') return; // ignore CR
            if (b == '\n') publishLine();
            else lineBuf.append((char) b);
        }

        @Override
        public synchronized void write(byte[] b, int off, int len) {
            // CRLF and a lone CR both become LF, so "a\r\nb\rc" publishes "a" and "b" and leaves
            // "c" in lineBuf until the next newline or flush.
            String chunk = new String(b, off, len, StandardCharsets.UTF_8)
                    .replace("\r\n", "\n")
                    .replace("\r", "\n");

            // keep partial line if no newline at end
            for (int i = 0; i < chunk.length(); i++) {
                char c = chunk.charAt(i);
                if (c == '\n') {
                    publishLine();
                } else {
                    lineBuf.append(c);
                }
            }
        }

        @Override
        public synchronized void flush() {
            // A flush in mid-line splits the text: writing "ab", flushing, then writing "c\n"
            // publishes two lines, "ab" and "c".
            if (lineBuf.length() > 0) publishLine();
        }

        private void publishLine() {
            buffer.publish(new LogLine(stream, lineBuf.toString()));
            // Cleared only after toString has copied the text into the LogLine.
            lineBuf.setLength(0);
        }
    }
}
