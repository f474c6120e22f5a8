/*
 * Declares the contract for discovery filter panels: each subclass returns the query conditions
 * the user has picked, packed into a DiscoveryFilter.
 */
package com.dm.liuliu.module.discovery.fragment;

import com.dm.liuliu.entity.DiscoveryFilter;
import com.dm.liuliu.module.CustomBaseFragment;

public abstract class DiscoveryBaseFilterFragment extends CustomBaseFragment {
    /**
     * 获取用户所选的查询条件
     */
    public abstract DiscoveryFilter getDiscoveryFilterRequestBean();
}
