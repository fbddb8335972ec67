/*
 * Singleton in-memory registry of match definitions keyed by UUID; the LinkedHashMap keeps getAll
 * in insertion order, create issues a random id, and save inserts or replaces under the
 * definition's own id.
 */
package com.example.examplemod.matchmaking;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/** In-memory хранилище описаний матчей. Singleton. */
public class MatchDefinitionManager {

    private static final MatchDefinitionManager INSTANCE = new MatchDefinitionManager();

    private final Map<UUID, MatchDefinition> matches = new LinkedHashMap<>();

    private MatchDefinitionManager() {}

    public static MatchDefinitionManager get() { return INSTANCE; }

    public MatchDefinition create(String name, String description) {
        UUID id = UUID.randomUUID();
        MatchDefinition def = new MatchDefinition(id, name, description);
        matches.put(id, def);
        return def;
    }

    /**
     * Replacing an existing key keeps that entry's original place in the iteration order.
     */
    public void save(MatchDefinition def) { matches.put(def.getId(), def); }

    public MatchDefinition get(UUID id) { return matches.get(id); }

    /**
     * Read-only but live view, so later create, save or remove calls show through it.
     */
    public Collection<MatchDefinition> getAll() { return Collections.unmodifiableCollection(matches.values()); }

    public void remove(UUID id) { matches.remove(id); }

    public void reset() { matches.clear(); }
}
