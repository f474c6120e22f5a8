/*
 * Mutable, Serializable set of search conditions: a discovery catalog, name and address text, and
 * three string lists for pay, space and sport types. Every field has a getter and setter and stays
 * null until set.
 */
package com.dm.liuliu.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 发现的搜索筛选条件
 */
public class DiscoveryFilter implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * DiscoveryCatalog is itself Serializable, so the chosen catalog travels with the filter,
     * checked flag included.
     */
    private DiscoveryCatalog catalog;
    private String name;
    private String address;
    /**
     * Java serialization succeeds only if the assigned lists are serializable, as ArrayList is.
     */
    private List<String> payTypes;
    private List<String> spaceTypes;
    private List<String> sportTypes;

    public DiscoveryCatalog getCatalog() {
        return catalog;
    }

    public void setCatalog(DiscoveryCatalog catalog) {
        this.catalog = catalog;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public List<String> getPayTypes() {
        return payTypes;
    }

    public void setPayTypes(List<String> payTypes) {
        this.payTypes = payTypes;
    }

    public List<String> getSpaceTypes() {
        return spaceTypes;
    }

    public void setSpaceTypes(List<String> spaceTypes) {
        this.spaceTypes = spaceTypes;
    }

    public List<String> getSportTypes() {
        return sportTypes;
    }

    public void setSportTypes(List<String> sportTypes) {
        this.sportTypes = sportTypes;
    }
}
