// Stand-in for the Paper server/API, written for CombatBlock.
package io.papermc.paper.plugin.configuration;

import java.util.List;

public record PluginMeta(String name, String version, List<String> authors) {

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public List<String> getAuthors() {
        return authors;
    }
}
