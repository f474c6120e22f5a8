/*
 * Venue entry that adds nothing to DiscoveryBase except its own serialization version id.
 */
package com.dm.liuliu.entity;

/**
 * 场地
 */
public class Space extends DiscoveryBase {

    private static final long serialVersionUID = 1L;
}
