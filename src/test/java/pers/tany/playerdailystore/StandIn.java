/*
 * Creates plugins/PlayerDailyStore under the given folder and copies the packaged config.yml
 * there, with its language line switched to en_us. It then starts a StandInServer that prints into
 * an in-memory buffer and loads the plugin from wherever Main's classes came from. Tests drive it
 * through run, which sends each console line and returns only the text printed since the previous
 * run, so each assertion sees just its own output.
 */
package pers.tany.playerdailystore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;

import pers.tany.playerdailystore.util.ConfigUtil;
import standin.StandInServer;

/** Loads the plugin from the build's classes into the stand-in server, in English, and drives it by console lines. */
class StandIn {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    final StandInServer server;
    final File dataFolder;
    private int read;

    StandIn(File folder) throws Exception {
        dataFolder = new File(folder, "plugins/PlayerDailyStore");
        dataFolder.mkdirs();
        String config = new String(Files.readAllBytes(new File(getClass().getResource("/config.yml").toURI()).toPath()), StandardCharsets.UTF_8);
        // Only the exact text Language: zh_cn is replaced; any other spelling of that line leaves
        // the language as it is.
        Files.write(new File(dataFolder, "config.yml").toPath(), config.replace("Language: zh_cn", "Language: en_us").getBytes(StandardCharsets.UTF_8));
        server = new StandInServer(folder, new PrintStream(bytes, true, "UTF-8"));
        // Main's code source is the build's class folder or jar, which is where loadPlugin looks
        // for plugin.yml.
        server.server.loadPlugin(new File(Main.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
    }

    /** Carries out the console lines and returns what they printed. */
    String run(String... lines) {
        for (String line : lines) {
            server.handle(line);
        }
        String all = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        // read is a character offset into all the decoded output, so each call returns the new
        // tail; with 40 characters read before and 55 now, it returns the last 15.
        String out = all.substring(read);
        read = all.length();
        return out;
    }

    /** Changes config.yml and reloads it with /pds reload. */
    void config(String key, Object value) throws Exception {
        File file = new File(dataFolder, "config.yml");
        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
        config.set(key, value);
        config.save(file);
        run("console pds reload");
    }

    List<String> data(String path) {
        return ConfigUtil.data.getStringList(path);
    }

    int count(String text, String part) {
        // Pattern.quote makes the part literal, and the -1 limit keeps trailing empty pieces, so a
        // match at the very end still counts: "aXbX" split on X gives 3 pieces, a count of 2.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }
}
