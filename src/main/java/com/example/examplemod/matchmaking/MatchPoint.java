/*
 * Holds a named position with a point type; the id and block position are fixed at construction
 * while the name and type can change, and display formats all four for listing.
 */
package com.example.examplemod.matchmaking;

import java.util.UUID;

import net.minecraft.core.BlockPos;

/** Именованная точка сбора или спавна. */
public class MatchPoint {

    private final UUID      id;
    private       String    name;
    private       PointType type;
    private final BlockPos  pos;

    public MatchPoint(UUID id, String name, PointType type, BlockPos pos) {
        this.id   = id;
        this.name = name;
        this.type = type;
        this.pos  = pos;
    }

    public UUID      getId()   { return id; }
    public String    getName() { return name; }
    public PointType getType() { return type; }
    public BlockPos  getPos()  { return pos; }

    public void setName(String name)    { this.name = name; }
    public void setType(PointType t)    { this.type = t; }

    /** Строка для отображения: "[тип] имя (x,y,z)" */
    public String display() {
        // For example, a type whose display name is X, name A and pos 10,64,-3 give "[X] A
        // (10,64,-3)"; a null type throws a NullPointerException here.
        return "[" + type.displayName() + "] " + name
                + " (" + pos.getX() + "," + pos.getY() + "," + pos.getZ() + ")";
    }
}
