// Stand-in for Paper's JavaPlugin: plugins/<name>/config.yml, copied from the jar when missing.
package org.bukkit.plugin.java;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    private Path configFile;
    private FileConfiguration config;

    public final void init(String name) { configFile = Path.of("plugins", name, "config.yml"); }

    public abstract void onEnable();

    public abstract void onDisable();

    public void saveDefaultConfig() {
        if (Files.exists(configFile)) {
            return;
        }
        try (InputStream in = getClass().getResourceAsStream("/config.yml")) {
            Files.createDirectories(configFile.getParent());
            Files.copy(in, configFile);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public FileConfiguration getConfig() {
        // Loaded once from the file, without the defaults from the jar's config.yml that Bukkit
        // adds.
        if (config == null) {
            config = new FileConfiguration(configFile);
        }
        return config;
    }
}
