package com.mireto.parent.entity;

import java.io.Serializable;

/** The combination a resource belongs to. */
public class CombineInfo implements Serializable {
}
