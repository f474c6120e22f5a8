/*
 * Course record adding no fields to DiscoveryBase, only its own serialVersionUID.
 */
package com.dm.liuliu.entity;

/**
 * 课程
 */
public class Course extends DiscoveryBase {

    private static final long serialVersionUID = 1L;
}
