// Stand-in for the lanvatia speech engine's Rank: the score scale.
package com.lanvatia.cube.pattern;

public enum Rank {
    rank100
}
