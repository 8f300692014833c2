package net.syvotro.donutShop.shard;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.syvotro.donutShop.DonutShop;

/**
 * Shard balances in their own SQLite file (shards.db in the data folder). Writes return true only
 * when the change was made; errors are logged and give safe defaults.
 */
public class ShardManager {

    private final DonutShop plugin;
    private Connection connection;

    public ShardManager(DonutShop plugin) {
        this.plugin = plugin;
        File file = new File(plugin.getDataFolder(), "shards.db");
        try {
            plugin.getDataFolder().mkdirs();
            connection = DriverManager.getConnection("jdbc:sqlite:" + file.getAbsolutePath());
            try (Statement st = connection.createStatement()) {
                st.executeUpdate("CREATE TABLE IF NOT EXISTS shard_balances ("
                        + "uuid TEXT PRIMARY KEY, balance INTEGER NOT NULL DEFAULT 0)");
            }
        } catch (SQLException e) {
            plugin.getLogger().severe("Could not open " + file.getPath() + ": " + e.getMessage());
            close();
        }
    }

    /** 0 when the player has no balance yet. */
    public int getBalance(UUID uuid) {
        if (connection == null) return 0;
        try (PreparedStatement ps = connection.prepareStatement("SELECT balance FROM shard_balances WHERE uuid = ?")) {
            ps.setString(1, uuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getInt("balance") : 0;
            }
        } catch (SQLException e) {
            plugin.getLogger().severe("Could not read the shard balance of " + uuid + ": " + e.getMessage());
            return 0;
        }
    }

    public boolean addBalance(UUID uuid, int amount) {
        if (amount < 0) return false;
        return update("INSERT INTO shard_balances (uuid, balance) VALUES (?, ?) "
                + "ON CONFLICT(uuid) DO UPDATE SET balance = balance + excluded.balance", uuid.toString(), amount);
    }

    /**
     * Refused when the balance is short; the check and the change are one statement. Removing 0
     * always succeeds.
     */
    public boolean removeBalance(UUID uuid, int amount) {
        if (amount < 0) return false;
        if (amount == 0) return true;
        return update("UPDATE shard_balances SET balance = balance - ? WHERE uuid = ? AND balance >= ?",
                amount, uuid.toString(), amount);
    }

    public boolean setBalance(UUID uuid, int amount) {
        if (amount < 0) return false;
        return update("INSERT INTO shard_balances (uuid, balance) VALUES (?, ?) "
                + "ON CONFLICT(uuid) DO UPDATE SET balance = excluded.balance", uuid.toString(), amount);
    }

    /** Runs one write with the given parameters; true when a row changed. */
    private boolean update(String sql, Object... params) {
        if (connection == null) return false;
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            return ps.executeUpdate() > 0;
        } catch (SQLException e) {
            plugin.getLogger().severe("Could not update shard balances: " + e.getMessage());
            return false;
        }
    }

    /** Highest balance first; ties in UUID order so pages do not overlap. */
    public List<ShardLeaderboardEntry> getTopPlayers(int limit, int offset) {
        List<ShardLeaderboardEntry> entries = new ArrayList<>();
        if (connection == null) return entries;
        String sql = "SELECT uuid, balance FROM shard_balances ORDER BY balance DESC, uuid ASC LIMIT ? OFFSET ?";
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.setInt(1, limit);
            ps.setInt(2, offset);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    entries.add(new ShardLeaderboardEntry(rs.getString("uuid"), rs.getInt("balance")));
                }
            }
        } catch (SQLException e) {
            plugin.getLogger().severe("Could not read the shard leaderboard: " + e.getMessage());
        }
        return entries;
    }

    public int getRegisteredPlayersCount() {
        if (connection == null) return 0;
        try (PreparedStatement ps = connection.prepareStatement("SELECT COUNT(*) FROM shard_balances");
             ResultSet rs = ps.executeQuery()) {
            return rs.next() ? rs.getInt(1) : 0;
        } catch (SQLException e) {
            plugin.getLogger().severe("Could not count shard players: " + e.getMessage());
            return 0;
        }
    }

    public void close() {
        if (connection == null) return;
        try {
            connection.close();
        } catch (SQLException e) {
            plugin.getLogger().warning("Could not close shards.db: " + e.getMessage());
        }
        connection = null;
    }

    public static class ShardLeaderboardEntry {
        private final String uuid;
        private final int balance;

        public ShardLeaderboardEntry(String uuid, int balance) {
            this.uuid = uuid;
            this.balance = balance;
        }

        public String getUuid() { return uuid; }
        public int getBalance() { return balance; }
    }
}
