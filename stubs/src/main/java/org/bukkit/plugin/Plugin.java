/* Stand-in for the host's Plugin type. */
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.util.logging.Logger;

/**
 * Bukkit's Plugin declares many more methods than these.
 */
public interface Plugin {
    PluginDescriptionFile getDescription();

    Logger getLogger();

    File getDataFolder();

    InputStream getResource(String name);

    void saveResource(String name, boolean replace);

    boolean isEnabled();
}
