/*
 * Keeps all match points in one process-wide map keyed by id, reached through get(). The
 * LinkedHashMap keeps insertion order, so getAllPoints lists points in the order they were added.
 * reset empties the map.
 */
package com.example.examplemod.matchmaking;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;

/** In-memory хранилище точек сбора/спавна. Singleton. */
public class PointManager {

    private static final PointManager INSTANCE = new PointManager();

    private final Map<UUID, MatchPoint> points = new LinkedHashMap<>();

    private PointManager() {}

    public static PointManager get() { return INSTANCE; }

    /**
     * Gives each point a fresh random id before storing it, so two points with the same name or
     * position are both kept.
     */
    public MatchPoint createPoint(String name, PointType type, BlockPos pos) {
        UUID id = UUID.randomUUID();
        MatchPoint point = new MatchPoint(id, name, type, pos);
        points.put(id, point);
        return point;
    }

    /** Добавляет существующую точку (при загрузке), сохраняя её id. */
    public void register(MatchPoint point) { points.put(point.getId(), point); }

    public MatchPoint getPoint(UUID id) { return points.get(id); }

    public Collection<MatchPoint> getAllPoints() { return Collections.unmodifiableCollection(points.values()); }

    public void reset() { points.clear(); }
}
