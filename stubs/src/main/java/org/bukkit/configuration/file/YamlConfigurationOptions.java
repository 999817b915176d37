/* Stand-in for the host's YamlConfigurationOptions: a header, and copying defaults into the values. */
package org.bukkit.configuration.file;

public class YamlConfigurationOptions {
    private final YamlConfiguration config;
    private String header;

    YamlConfigurationOptions(YamlConfiguration config) {
        this.config = config;
    }

    public String header() {
        return header;
    }

    public YamlConfigurationOptions header(String header) {
        this.header = header;
        return this;
    }

    public YamlConfigurationOptions copyDefaults(boolean copy) {
        if (copy) {
            config.copyDefaults();
        }
        return this;
    }
}
