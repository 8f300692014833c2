/*
 * Runs the shard AFK area: a saved spot in the shard config, a countdown teleport to it, and a
 * repeating task that pays currency to players standing near it. The constructor registers the
 * event handlers, adds any missing AFK settings to the config, and starts the reward task. A
 * teleport request records a per-player task and start position in two maps; movement, damage,
 * logout or completion all go through cancelTeleport, which clears both. Messages and sounds are
 * looked up in messages.yml and sounds.yml on each use, with built-in fallbacks, and reload
 * restarts only the reward task.
 */
package net.syvotro.donutShop.shard;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.syvotro.donutShop.DonutShop;
import net.syvotro.donutShop.utils.Sounds;
import net.syvotro.donutShop.utils.TextFormatter;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class AFKManager implements Listener {
    private final DonutShop plugin;
    /**
     * At most one pending teleport per player, keyed by UUID; entries leave only through
     * cancelTeleport.
     */
    private final Map<UUID, BukkitTask> activeTeleports = new HashMap<>();
    /**
     * Where the player stood when the countdown began; the move handler compares positions against
     * this.
     */
    private final Map<UUID, Location> teleportStartLocations = new HashMap<>();
    /**
     * Holds the single reward task, so a restart can cancel the previous one first.
     */
    private BukkitTask rewardTask;

    /* Defaults applied when the keys are missing from Shards/config.yml. They are also
     * written into the config file when missing, so they can be tuned there. */
    static final int DEFAULT_SHARDS_PER_INTERVAL = 10;
    static final int DEFAULT_INTERVAL_SECONDS = 60;
    static final double DEFAULT_RADIUS = 10.0;
    static final int DEFAULT_COUNTDOWN_SECONDS = 5;

    public AFKManager(DonutShop plugin) {
        this.plugin = plugin;
        // Registering here means movement and damage are watched from construction on.
        Bukkit.getPluginManager().registerEvents(this, plugin);
        writeDefaultsIfMissing();
        startRewardScheduler();
    }

    /**
     * Writes any missing AFK settings into Shards/config.yml, with comments, so they can be tuned.
     */
    private void writeDefaultsIfMissing() {
        // With no shard config nothing is written, and readers fall back to the constants above.
        if (!plugin.getConfigManager().hasShardConfig()) return;
        FileConfiguration config = plugin.getConfigManager().getShardConfig();

        boolean changed = false;
        // Each key is added only if absent, so values already tuned in the file are never
        // overwritten.
        if (!config.contains("AFK.shards-per-interval")) {
            config.set("AFK.shards-per-interval", DEFAULT_SHARDS_PER_INTERVAL);
            config.setComments("AFK.shards-per-interval",
                    List.of("How many shards each player inside the radius receives per interval."));
            changed = true;
        }
        if (!config.contains("AFK.interval-seconds")) {
            config.set("AFK.interval-seconds", DEFAULT_INTERVAL_SECONDS);
            config.setComments("AFK.interval-seconds",
                    List.of("", "How often the reward is paid, in seconds. 60 = once per minute."));
            changed = true;
        }
        if (!config.contains("AFK.radius")) {
            config.set("AFK.radius", DEFAULT_RADIUS);
            config.setComments("AFK.radius",
                    List.of("", "Reward radius in blocks, measured from the point set with /shard setafk.",
                            "Players must also be in the same world."));
            changed = true;
        }
        if (!config.contains("AFK.countdown-seconds")) {
            config.set("AFK.countdown-seconds", DEFAULT_COUNTDOWN_SECONDS);
            config.setComments("AFK.countdown-seconds",
                    List.of("", "Seconds the player must stand still before /shard afk teleports them."));
            changed = true;
        }

        // The file is saved only when at least one key was added, so an unchanged config is not
        // rewritten on startup.
        if (!changed) return;
        try {
            config.save(new File(plugin.getDataFolder(), "Shards/config.yml"));
            plugin.getLogger().info("Added the missing AFK section to Shards/config.yml with default values.");
        } catch (Exception e) {
            // The in-memory defaults still work.
            plugin.getLogger().warning("Could not write AFK defaults into Shards/config.yml: "
                    + e.getMessage() + " - the built-in defaults still apply.");
        }
    }

    public Location getAFKLocation() {
        FileConfiguration config = plugin.getConfigManager().getShardConfig();
        // Null means "not set" to every caller: no config, no saved world, or a world that is not
        // loaded.
        if (config == null || !config.contains("AFK.location.world")) return null;

        String worldName = config.getString("AFK.location.world");
        double x = config.getDouble("AFK.location.x");
        double y = config.getDouble("AFK.location.y");
        double z = config.getDouble("AFK.location.z");
        float yaw = (float) config.getDouble("AFK.location.yaw");
        float pitch = (float) config.getDouble("AFK.location.pitch");

        if (worldName == null || Bukkit.getWorld(worldName) == null) return null;
        return new Location(Bukkit.getWorld(worldName), x, y, z, yaw, pitch);
    }

    public void setAFKLocation(Location loc) {
        FileConfiguration config = plugin.getConfigManager().getShardConfig();
        if (config == null) return;

        // The world must be non-null, and position and rotation are stored as separate numeric
        // keys.
        config.set("AFK.location.world", loc.getWorld().getName());
        config.set("AFK.location.x", loc.getX());
        config.set("AFK.location.y", loc.getY());
        config.set("AFK.location.z", loc.getZ());
        config.set("AFK.location.yaw", loc.getYaw());
        config.set("AFK.location.pitch", loc.getPitch());
        try {
            File file = new File(plugin.getDataFolder(), "Shards/config.yml");
            // If saving fails, the new values remain in the in-memory config for this run.
            config.save(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startTeleportCountdown(Player player) {
        UUID uuid = player.getUniqueId();
        // A second request while one is pending is refused instead of starting a parallel task.
        if (activeTeleports.containsKey(uuid)) {
            sendConfigMessage(player, "afk-already-teleporting", "&cYou are already being teleported.");
            return;
        }

        Location dest = getAFKLocation();
        if (dest == null) {
            sendConfigMessage(player, "afk-not-set", "&cAFK location has not been set yet.");
            return;
        }

        FileConfiguration config = plugin.getConfigManager().getShardConfig();
        // Negative values are clamped to zero, which teleports on the task's first run.
        int countdown = Math.max(0, config.getInt("AFK.countdown-seconds", DEFAULT_COUNTDOWN_SECONDS));

        // Stores a copy of the start position for the move check.
        teleportStartLocations.put(uuid, player.getLocation().clone());

        // Runs every 20 ticks, one second at normal tick rate. With a countdown of 5, it sends 5,
        // 4, 3, 2 and 1 on the first five runs and teleports on the sixth.
        BukkitTask task = new BukkitRunnable() {
            int remaining = countdown;
            @Override
            public void run() {
                if (!player.isOnline()) {
                    // A player who logs out is cleaned up silently.
                    cancelTeleport(uuid, false);
                    return;
                }
                if (remaining <= 0) {
                    player.teleport(dest);
                    sendConfigMessage(player, "afk-teleported", "&7You have been teleported to the &dAFK Area&7.");
                    playSound(player, "afk-teleport", "ENTITY_ENDERMAN_TELEPORT");
                    // Teleport completion ends through cancelTeleport, which also cancels this
                    // repeating task and clears the start position.
                    cancelTeleport(uuid, false);
                } else {
                    String msg = "&7Teleporting to &dAFK &7in &b%time% &7seconds...";
                    // The countdown text is read on every run, so an edited message takes effect
                    // mid-countdown.
                    FileConfiguration msgConfig = plugin.getConfigManager().getShardRootConfig("messages.yml");
                    if (msgConfig != null) {
                        msg = msgConfig.getString("afk-countdown", msg);
                    }
                    player.sendMessage(TextFormatter.colorize(msg.replace("%time%", String.valueOf(remaining))));
                    playSound(player, "afk-countdown", "ENTITY_EXPERIENCE_ORB_PICKUP");
                    remaining--;
                }
            }
        }.runTaskTimer(plugin, 0L, 20L);

        activeTeleports.put(uuid, task);
    }

    public void cancelTeleport(UUID uuid, boolean notify) {
        // When nothing is pending, both removals do nothing, and only the optional notice is sent.
        BukkitTask task = activeTeleports.remove(uuid);
        if (task != null) {
            task.cancel();
        }
        teleportStartLocations.remove(uuid);
        if (notify) {
            Player player = Bukkit.getPlayer(uuid);
            if (player != null) {
                sendConfigMessage(player, "afk-cancelled", "&cTeleportation cancelled due to movement.");
            }
        }
    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();
        if (activeTeleports.containsKey(uuid)) {
            Location from = teleportStartLocations.get(uuid);
            Location to = event.getTo();
            // Without both positions there is nothing to compare, so the event is ignored.
            if (from == null || to == null) return;
            // Only coordinates are compared, so turning the head or looking around does not cancel
            // the countdown.
            if (from.getX() != to.getX() || from.getY() != to.getY() || from.getZ() != to.getZ()) {
                cancelTeleport(uuid, true);
            }
        }
    }

    @EventHandler
    public void onPlayerDamage(EntityDamageEvent event) {
        // Damage of any cause cancels a pending teleport; the damage event itself is left
        // untouched.
        if (event.getEntity() instanceof Player player) {
            UUID uuid = player.getUniqueId();
            if (activeTeleports.containsKey(uuid)) {
                cancelTeleport(uuid, true);
            }
        }
    }

    public void startRewardScheduler() {
        // Cancelling first keeps reloads from stacking several reward loops.
        if (rewardTask != null) {
            rewardTask.cancel();
        }

        FileConfiguration config = plugin.getConfigManager().getShardConfig();
        int interval = config.getInt("AFK.interval-seconds", DEFAULT_INTERVAL_SECONDS);
        if (interval <= 0) {
            // Fall back to the default so the reward loop keeps running.
            plugin.getLogger().warning("AFK.interval-seconds is " + interval + "; it must be at least 1. Using "
                    + DEFAULT_INTERVAL_SECONDS + ".");
            interval = DEFAULT_INTERVAL_SECONDS;
        }

        // The first payout comes one full interval after start, then every interval; 60 seconds is
        // 1200 ticks.
        rewardTask = new BukkitRunnable() {
            @Override
            public void run() {
                // No rewards are paid while the license manager reports blocked.
                if (plugin.getLicenseManager().isBlocked()) return;
                Location dest = getAFKLocation();
                if (dest == null) return;

                FileConfiguration shardConfig = plugin.getConfigManager().getShardConfig();
                // Radius, amount and currency are read on each run, so edits take effect without a
                // restart; the interval changes only when the scheduler restarts.
                double radius = shardConfig.getDouble("AFK.radius", DEFAULT_RADIUS);
                int amount = shardConfig.getInt("AFK.shards-per-interval", DEFAULT_SHARDS_PER_INTERVAL);
                String currency = shardConfig.getString("Currency", "Shard");

                // A non-positive amount or radius turns payouts off.
                if (amount <= 0 || radius <= 0) return;

                // Comparing squared distances avoids a square root: radius 10 gives 100, and a
                // player 9.9 blocks away gives 98.01, which qualifies.
                double radiusSquared = radius * radius;
                FileConfiguration msgConfig = plugin.getConfigManager().getShardRootConfig("messages.yml");
                String chatMsg = null;
                String actionBarMsg = null;
                if (msgConfig != null) {
                    chatMsg = msgConfig.getString("shard-received-chat");
                    actionBarMsg = msgConfig.getString("shard-received-action-bar");
                }

                for (Player p : Bukkit.getOnlinePlayers()) {
                    // The world check must come first, because Bukkit's distanceSquared throws
                    // when the two locations are in different worlds.
                    if (p.getWorld().equals(dest.getWorld())) {
                        if (p.getLocation().distanceSquared(dest) <= radiusSquared) {
                            // Sound and messages follow only a deposit that reports success.
                            if (plugin.getEconomyManager().depositPlayer(p, amount, true)) {
                                playSound(p, "shard-given", "ENTITY_EXPERIENCE_ORB_PICKUP");

                                // A missing key or the value "NONE", in any case, turns that
                                // message off.
                                if (chatMsg != null && !chatMsg.equalsIgnoreCase("NONE")) {
                                    p.sendMessage(TextFormatter.colorize(chatMsg
                                            .replace("%amount%", String.valueOf(amount))
                                            .replace("%currency%", currency)));
                                }
                                if (actionBarMsg != null && !actionBarMsg.equalsIgnoreCase("NONE")) {
                                    // Failures are swallowed inside the loop, so one player's
                                    // action bar cannot stop payouts to the rest.
                                    try {
                                        p.spigot().sendMessage(ChatMessageType.ACTION_BAR,
                                                new TextComponent(TextFormatter.colorize(actionBarMsg
                                                        .replace("%amount%", String.valueOf(amount))
                                                        .replace("%currency%", currency))));
                                    } catch (Exception ignored) {
                                        // Skip the action bar if it cannot be sent
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }.runTaskTimer(plugin, interval * 20L, interval * 20L);
    }

    /**
     * Only the reward task restarts; pending teleports keep running.
     */
    public void reload() {
        startRewardScheduler();
    }

    private void sendConfigMessage(Player player, String key, String def) {
        FileConfiguration msgConfig = plugin.getConfigManager().getShardRootConfig("messages.yml");
        String msg = def;
        if (msgConfig != null) {
            // The currency placeholder is filled only when messages.yml is available; the built-in
            // default is sent as is.
            msg = msgConfig.getString(key, def);
            String currency = plugin.getConfigManager().getShardConfig().getString("Currency", "Shard");
            msg = msg.replace("%currency%", currency);
        }
        player.sendMessage(TextFormatter.colorize(msg));
    }

    private void playSound(Player player, String configKey, String defaultSound) {
        FileConfiguration soundConfig = plugin.getConfigManager().getShardRootConfig("sounds.yml");
        // Each sound reads key.sound, key.volume and key.pitch, with volume and pitch defaulting
        // to 1.0.
        String soundName = soundConfig.getString(configKey + ".sound", defaultSound);
        float volume = (float) soundConfig.getDouble(configKey + ".volume", 1.0);
        float pitch = (float) soundConfig.getDouble(configKey + ".pitch", 1.0);
        Sounds.play(player, soundName, volume, pitch);
    }
}
