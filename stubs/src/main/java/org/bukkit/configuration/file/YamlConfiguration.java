package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.Yaml;

// Stand-in for the Bukkit API's YAML file configuration, read with SnakeYAML.
public class YamlConfiguration extends ConfigurationSection {
    public YamlConfiguration(Map<?, ?> values) {
        super(values == null ? new HashMap<>() : values);
    }

    // Empty when the file is missing
    public static YamlConfiguration loadConfiguration(File file) {
        try (Reader reader = new FileReader(file, StandardCharsets.UTF_8)) {
            // Bad YAML throws here; Bukkit logs it and stays empty.
            return new YamlConfiguration(new Yaml().load(reader));
        } catch (IOException e) {
            return new YamlConfiguration(null);
        }
    }
}
