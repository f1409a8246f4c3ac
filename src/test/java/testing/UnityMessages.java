package testing;

import org.json.JSONObject;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/** Records the messages that the UnityPlayer stand-in prints, for tests to read back. */
public final class UnityMessages {
    private static final String PREFIX = "Unity <- oversea.SDKCallback ";
    private static final List<String> lines = new ArrayList<>();
    private static PrintStream original;

    private UnityMessages() {
    }

    public static synchronized void record() {
        lines.clear();
        if (original == null) {
            original = System.out;
            System.setOut(new PrintStream(new OutputStream() {
                private final java.io.ByteArrayOutputStream line = new java.io.ByteArrayOutputStream();

                @Override
                public void write(int b) {
                    original.write(b);
                    if (b == '\n') {
                        String text = new String(line.toByteArray(), java.nio.charset.StandardCharsets.UTF_8);
                        line.reset();
                        if (text.startsWith(PREFIX)) {
                            synchronized (UnityMessages.class) {
                                lines.add(text.substring(PREFIX.length()));
                            }
                        }
                    } else {
                        line.write(b);
                    }
                }
            }, true));
        }
    }

    /** The last message to Unity for this function, or null. */
    public static synchronized JSONObject last(String functionName) throws Exception {
        for (int i = lines.size() - 1; i >= 0; i--) {
            JSONObject message = new JSONObject(lines.get(i));
            if (functionName.equals(message.getString("FunctionName"))) {
                return message;
            }
        }
        return null;
    }

    public static synchronized int count(String functionName) throws Exception {
        int n = 0;
        for (String line : lines) {
            if (functionName.equals(new JSONObject(line).getString("FunctionName"))) {
                n++;
            }
        }
        return n;
    }
}
