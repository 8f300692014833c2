package net.syvotro.donutShop.database;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.UUID;

import net.syvotro.donutShop.DonutShop;

/**
 * SQLite store (database.db in the data folder) for sell history and each player's multiplier
 * spend per sell category. Errors are logged and give safe defaults.
 */
public class DatabaseManager {

    private final DonutShop plugin;
    private Connection connection;

    public DatabaseManager(DonutShop plugin) {
        this.plugin = plugin;
        File file = new File(plugin.getDataFolder(), "database.db");
        try {
            plugin.getDataFolder().mkdirs();
            connection = DriverManager.getConnection("jdbc:sqlite:" + file.getAbsolutePath());
            try (Statement st = connection.createStatement()) {
                // timestamp is in epoch milliseconds.
                st.executeUpdate("CREATE TABLE IF NOT EXISTS sell_history ("
                        + "id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT, item_name TEXT, "
                        + "amount INTEGER, spent REAL, timestamp INTEGER)");
                st.executeUpdate("CREATE TABLE IF NOT EXISTS multiplier_progress ("
                        + "uuid TEXT, category TEXT, spent REAL, PRIMARY KEY (uuid, category))");
            }
        } catch (SQLException e) {
            plugin.getLogger().severe("Could not open " + file.getPath() + ": " + e.getMessage());
            close();
        }
    }

    /** Null when the database is not connected. */
    public Connection getConnection() {
        return connection;
    }

    public void addSellHistory(UUID uuid, String itemName, int amount, double spent) {
        if (connection == null) return;
        String sql = "INSERT INTO sell_history (uuid, item_name, amount, spent, timestamp) VALUES (?, ?, ?, ?, ?)";
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.setString(1, uuid.toString());
            ps.setString(2, itemName);
            ps.setInt(3, amount);
            ps.setDouble(4, spent);
            ps.setLong(5, System.currentTimeMillis());
            ps.executeUpdate();
        } catch (SQLException e) {
            plugin.getLogger().severe("Could not save sell history: " + e.getMessage());
        }
    }

    /** The total sold in the category so far; 0 when none. */
    public double getMultiplierSpent(UUID uuid, String category) {
        if (connection == null) return 0;
        String sql = "SELECT spent FROM multiplier_progress WHERE uuid = ? AND category = ?";
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.setString(1, uuid.toString());
            ps.setString(2, category);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getDouble("spent") : 0;
            }
        } catch (SQLException e) {
            plugin.getLogger().severe("Could not read multiplier progress: " + e.getMessage());
            return 0;
        }
    }

    /** Adds the amount to the player's total for the category. */
    public void addMultiplierSpent(UUID uuid, String category, double amount) {
        if (connection == null) return;
        String sql = "INSERT INTO multiplier_progress (uuid, category, spent) VALUES (?, ?, ?) "
                + "ON CONFLICT(uuid, category) DO UPDATE SET spent = spent + excluded.spent";
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.setString(1, uuid.toString());
            ps.setString(2, category);
            ps.setDouble(3, amount);
            ps.executeUpdate();
        } catch (SQLException e) {
            plugin.getLogger().severe("Could not save multiplier progress: " + e.getMessage());
        }
    }

    public void close() {
        if (connection == null) return;
        try {
            connection.close();
        } catch (SQLException e) {
            plugin.getLogger().warning("Could not close database.db: " + e.getMessage());
        }
        connection = null;
    }
}
