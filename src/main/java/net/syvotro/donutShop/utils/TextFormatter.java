package net.syvotro.donutShop.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.ChatColor;

/**
 * Colour codes, number formatting and display names.
 */
public class TextFormatter {

    private static final Pattern HEX = Pattern.compile("&#([0-9a-fA-F]{6})");

    /**
     * Turns "&#rrggbb" into a hex colour and then "&" codes into colour codes. Null gives "".
     */
    public static String colorize(String text) {
        if (text == null) return "";
        Matcher matcher = HEX.matcher(text);
        StringBuilder out = new StringBuilder();
        while (matcher.find()) {
            String color = net.md_5.bungee.api.ChatColor.of("#" + matcher.group(1)).toString();
            matcher.appendReplacement(out, Matcher.quoteReplacement(color));
        }
        matcher.appendTail(out);
        return ChatColor.translateAlternateColorCodes('&', out.toString());
    }

    /**
     * Grouped, with at most two decimals and none when whole: 160.0 gives "160", 1234.567 gives
     * "1,234.57".
     */
    public static String formatNumber(double number) {
        return new DecimalFormat("#,##0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(number);
    }

    /**
     * "DIAMOND_SWORD" gives "Diamond Sword", "ores" gives "Ores".
     */
    public static String properCase(String text) {
        if (text == null) return "";
        StringBuilder out = new StringBuilder();
        for (String word : text.toLowerCase(Locale.ROOT).split("[_ ]+")) {
            if (word.isEmpty()) continue;
            if (out.length() > 0) out.append(' ');
            out.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return out.toString();
    }
}
