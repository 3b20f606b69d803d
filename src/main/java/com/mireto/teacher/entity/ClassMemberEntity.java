package com.mireto.teacher.entity;

import java.io.Serializable;

/** A member of a class, shared by the class screens of MeCommonActivity. */
public class ClassMemberEntity implements Serializable {
}
