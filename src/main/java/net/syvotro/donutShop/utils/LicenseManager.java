/*
 * Tracks whether the plugin's license key has been accepted by a remote licensing server, and
 * tells commands whether to refuse work. checkLicense rejects empty or placeholder keys at once;
 * otherwise it queries the server on an async task. A clear answer sets state to VALID or
 * REJECTED, while an unreachable server leaves state as it was. isBlocked and enforce combine that
 * state with the key and the last success time, and activate stores a new key and re-runs the
 * check. The fields are volatile because the async task writes them while the main thread reads
 * them.
 */
package net.syvotro.donutShop.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.logging.Logger;

import net.syvotro.donutShop.DonutShop;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;

public class LicenseManager {
    private static final String WORKER_URL = "https://license-check.example/";
    /**
     * Grace window in hours used when license.offline-grace-hours is unset.
     */
    private static final long DEFAULT_GRACE_HOURS = 24L;

    /**
     * UNCHECKED until a check concludes or after activate resets it; VALID once the server reports
     * the key active; REJECTED for placeholder keys or a negative server answer.
     */
    public enum State {
        UNCHECKED,
        VALID,
        REJECTED,
    }

    /**
     * Compared against the upper-cased key, so these are recognised in any letter case.
     */
    private static final Set<String> PLACEHOLDER_KEYS = Set.of(
            "PUT DONUTUTILS LICENSE HERE",
            "PUT YOUR LICENSE KEY HERE",
            "PUT DONUTSHOP LICENSE HERE"
    );

    private volatile State state = State.UNCHECKED;
    /**
     * Epoch milliseconds of the last successful validation, 0 until the first one.
     */
    private volatile long lastValidatedAt = 0L;
    /**
     * Reason shown in the lock message; set to null after a success.
     */
    private volatile String lastError = "The license has not been checked yet.";

    public State getState() {
        return state;
    }

    public boolean isValidated() {
        return state == State.VALID;
    }

    private static String configuredKey() {
        String raw = DonutShop.getInstance().getConfig().getString("license-key", "");
        // Trimmed so surrounding spaces affect neither the placeholder test nor the key sent to
        // the server.
        return raw == null ? "" : raw.trim();
    }

    private static boolean isPlaceholder(String key) {
        return key.isEmpty() || PLACEHOLDER_KEYS.contains(key.toUpperCase());
    }

    /**
     * Converts hours to milliseconds with negatives clamped to zero, e.g. 24 becomes 86,400,000.
     */
    private long graceMillis() {
        long hours = DonutShop.getInstance().getConfig().getLong("license.offline-grace-hours", DEFAULT_GRACE_HOURS);
        return Math.max(0L, hours) * 60L * 60L * 1000L;
    }

    /**
     * Always blocked for an empty or placeholder key; otherwise never while VALID and always when
     * REJECTED. UNCHECKED blocks only when an earlier success exists and is older than the grace
     * window, so before any success the plugin stays usable until a check concludes.
     */
    public boolean isBlocked() {
        if (isPlaceholder(configuredKey())) {
            return true;
        }
        if (state == State.VALID) {
            return false;
        }
        if (state == State.REJECTED) {
            return true;
        }
        return lastValidatedAt != 0L && System.currentTimeMillis() - lastValidatedAt > graceMillis();
    }

    /**
     * Returns true, after messaging the sender, when the caller should stop.
     */
    public boolean enforce(CommandSender sender) {
        if (!isBlocked()) return false;
        sendErrorMessage(sender);
        return true;
    }

    public void checkLicense(boolean initial) {
        checkLicense(initial, null);
    }

    /**
     * For a placeholder key, the callback runs at once on the calling thread; otherwise it is
     * scheduled back onto the main thread after the request.
     */
    public void checkLicense(boolean initial, Consumer<State> onResult) {
        final String key = configuredKey();
        if (isPlaceholder(key)) {
            reject("No license key is set in config.yml.", initial);
            if (onResult != null) onResult.accept(State.REJECTED);
            return;
        }

        // The request runs off the main thread, so a slow server (up to five seconds to connect
        // and five to read) does not stall the game.
        Bukkit.getScheduler().runTaskAsynchronously(DonutShop.getInstance(), () -> {
            State result;
            try {
                // The key is URL-encoded as the key query parameter.
                URL url = new URL(WORKER_URL + "?key=" + URLEncoder.encode(key, StandardCharsets.UTF_8));
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);

                int code = conn.getResponseCode();
                if (code == 200) {
                    StringBuilder content = new StringBuilder();
                    try (BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                        String line;
                        while ((line = in.readLine()) != null) content.append(line);
                    }
                    // A 200 response is valid only if the body contains the exact substring
                    // "active":true; any other 200 body rejects the key.
                    if (content.toString().contains("\"active\":true")) {
                        state = State.VALID;
                        lastValidatedAt = System.currentTimeMillis();
                        lastError = null;
                        result = State.VALID;
                        DonutShop.getInstance().getLogger().info("License validated successfully.");
                    } else {
                        reject("The licensing server rejected this key. Make sure you are in the Discord server.", initial);
                        result = State.REJECTED;
                    }
                } else {
                    // Non-200 codes count as the server being unreachable, not as a rejection.
                    result = unreachable("licensing server returned HTTP " + code);
                }
                conn.disconnect();
            } catch (Exception e) {
                result = unreachable(e.getClass().getSimpleName() + ": " + e.getMessage());
            }

            if (onResult != null) {
                final State finalResult = result;
                Bukkit.getScheduler().runTask(DonutShop.getInstance(), () -> onResult.accept(finalResult));
            }
        });
    }

    /**
     * The loud flag is checkLicense's initial argument, so the console banner appears only for
     * initial checks; activate passes false.
     */
    private void reject(String reason, boolean loud) {
        state = State.REJECTED;
        lastError = reason;
        if (loud) banner(reason);
    }

    /**
     * Records the error but leaves state untouched and returns it, so a prior VALID survives an
     * outage. The age is logged in whole hours, e.g. 90 minutes shows as 1h.
     */
    private State unreachable(String detail) {
        lastError = "Could not reach the licensing server (" + detail + ").";
        if (state == State.VALID) {
            long ageHours = (System.currentTimeMillis() - lastValidatedAt) / 3_600_000L;
            DonutShop.getInstance().getLogger().warning(lastError + " Keeping the last successful validation ("
                    + ageHours + "h old); grace window is " + (graceMillis() / 3_600_000L) + "h.");
            return State.VALID;
        }
        DonutShop.getInstance().getLogger().severe(lastError);
        return state;
    }

    private void banner(String reason) {
        Logger log = DonutShop.getInstance().getLogger();
        log.severe("========================================");
        log.severe("            DONUTSHOP LOCKED            ");
        log.severe(reason);
        log.severe("The license is completely FREE.");
        log.severe("Get it here: invite.example");
        log.severe("Then run: /link <your-key>");
        log.severe("========================================");
    }

    /**
     * Saves the trimmed key before checking and resets state to UNCHECKED, so isBlocked falls back
     * to the grace rule until the answer arrives; onDone gets true only for VALID.
     */
    public void activate(String key, Consumer<Boolean> onDone) {
        DonutShop instance = DonutShop.getInstance();
        instance.getConfig().set("license-key", key.trim());
        instance.saveConfig();
        state = State.UNCHECKED;
        checkLicense(false, resultState -> onDone.accept(resultState == State.VALID));
    }

    /**
     * Sends the lock notice line by line, showing the last error or a generic line when none is
     * recorded.
     */
    public void sendErrorMessage(CommandSender sender) {
        for (String line : List.of(
                "&c&l========================================",
                "&e&l            DONUTSHOP LOCKED            ",
                "&f" + (lastError == null ? "This plugin requires a license." : lastError),
                "&fThe license is completely &a&lFREE&f!",
                "&bGet it here: &n&binvite.example",
                "&fThen run &a/link <your-key>&f to activate it.",
                "&c&l========================================"
        )) {
            sender.sendMessage(TextFormatter.colorize(line));
        }
    }

    public String getLastError() {
        return lastError;
    }

    public long getLastValidatedAt() {
        return lastValidatedAt;
    }
}
