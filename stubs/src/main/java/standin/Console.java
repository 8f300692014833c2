// Stand-in for the server console: starts the stand-in server in a working folder (default run/),
// enables the plug-in and reads lines from standard input while time runs at 20 ticks a second.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import me.clip.placeholderapi.PlaceholderAPI;

public final class Console {
    private static final String HELP = "Lines: join <player> [op] | as <player> <command> | /<command> (as the console)"
            + " | papi <player> <text> | quit <player> | stop";

    private Console() {
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File(args.length > 0 ? args[0] : "run"), true);
        server.enable();
        System.out.println(HELP);
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            } catch (Exception ignored) {
                // The end of input stops the server below.
            }
            lines.add("stop");
        }, "Console reader");
        reader.setDaemon(true);
        reader.start();

        long nextTick = System.nanoTime();
        while (true) {
            String line = lines.poll(Math.max(0, nextTick - System.nanoTime()), TimeUnit.NANOSECONDS);
            if (line == null) {
                server.tick(1);
                nextTick += TimeUnit.MILLISECONDS.toNanos(50);
            } else if (!handle(server, line.trim())) {
                break;
            }
        }
        server.disable();
        System.out.println("Server stopped.");
    }

    private static boolean handle(StandInServer server, String line) {
        String[] words = line.split(" ", 3);
        try {
            switch (words[0]) {
                case "" -> { }
                case "stop" -> {
                    return false;
                }
                case "join" -> server.join(words[1], words.length > 2 && words[2].equals("op"));
                case "quit" -> server.quit(player(server, words[1]));
                case "as" -> server.dispatchCommand(player(server, words[1]), words[2]);
                case "papi" -> System.out.println(PlaceholderAPI.setPlaceholders(player(server, words[1]), words[2]));
                default -> {
                    // Unlike a real server console, a command needs a leading '/'; any other line
                    // that is no keyword only prints the help.
                    if (line.startsWith("/")) {
                        server.dispatchCommand(server.getConsoleSender(), line);
                    } else {
                        System.out.println(HELP);
                    }
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            System.out.println(HELP);
        } catch (RuntimeException e) {
            e.printStackTrace(System.out);
        }
        return true;
    }

    private static StandInPlayer player(StandInServer server, String name) {
        StandInPlayer player = (StandInPlayer) server.getPlayerExact(name);
        if (player == null) {
            throw new IllegalArgumentException("No player named " + name + " is online");
        }
        return player;
    }
}
