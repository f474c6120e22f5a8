/*
 * Holds the DiscoveryFilter a discovery list fragment works with; subclasses set it and others
 * read it through the plain getter.
 */
package com.dm.liuliu.module.discovery.fragment;

import com.dm.liuliu.entity.DiscoveryFilter;
import com.dm.liuliu.module.CustomBaseFragment;

public class DiscoveryItemBaseFragment extends CustomBaseFragment{
    //筛选条件
    private DiscoveryFilter filterBean;

    public DiscoveryFilter getFilterBean() {
        return filterBean;
    }

    public void setFilterBean(DiscoveryFilter filterBean) {
        this.filterBean = filterBean;
    }

}
