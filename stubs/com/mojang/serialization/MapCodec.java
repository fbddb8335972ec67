// Stand-in for DataFixerUpper's MapCodec: a type only (examplemod never encodes with it).
package com.mojang.serialization;

public class MapCodec<A> {}
