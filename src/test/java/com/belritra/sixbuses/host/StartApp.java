package com.belritra.sixbuses.host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The start command (see README): launches the app under Robolectric and follows a steps file, one step a line:
 *   tap TARGET | type TARGET TEXT | enter TARGET | back | wait MS | clip TEXT |
 *   broadcast ACTION-OR-RECEIVER-CLASS [KEY=VALUE ...] | scroll TARGET | notification TEXT | dump | png FILE
 * (# starts a comment). TARGET is a view's id name or its visible text, or the text of a link inside a text. The screen is printed after each step; a step that cannot
 * be done fails the run. Not part of the normal test run (the name does not end in Test).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void run() throws Exception {
        String steps = System.getProperty("steps");
        AppHost host = new AppHost().start();
        System.out.println("### started");
        System.out.println(host.dump());
        try {
            if (steps == null || steps.isEmpty()) {
                return;
            }
            List<String> lines = Files.readAllLines(Paths.get(steps), StandardCharsets.UTF_8);
            for (String raw : lines) {
                String line = raw.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("### " + line);
                String[] p = line.split("\\s+", 3);
                String rest = line.contains(" ") ? line.substring(line.indexOf(' ') + 1).trim() : "";
                switch (p[0]) {
                    case "tap":
                        host.tap(rest);
                        break;
                    case "type":
                        host.type(p[1], p.length > 2 ? p[2] : "");
                        break;
                    case "enter":
                        host.enter(rest);
                        break;
                    case "back":
                        host.back();
                        break;
                    case "wait":
                        host.settle(Long.parseLong(p[1]));
                        break;
                    case "clip":
                        host.clip(rest);
                        break;
                    case "broadcast":
                        Map<String, String> extras = new LinkedHashMap<>();
                        String[] kv = rest.split("\\s+");
                        for (int i = 1; i < kv.length; i++) {
                            int eq = kv[i].indexOf('=');
                            extras.put(kv[i].substring(0, eq), kv[i].substring(eq + 1));
                        }
                        host.broadcast(kv[0], extras);
                        break;
                    case "scroll":
                        host.scroll(rest);
                        break;
                    case "notification":
                        host.notification(rest);
                        break;
                    case "dump":
                        break;
                    case "png":
                        host.png(rest);
                        System.out.println("saved " + rest);
                        break;
                    default:
                        throw new AssertionError("unknown step: " + line);
                }
                System.out.println(host.dump());
            }
        } finally {
            host.stop();
        }
    }
}
