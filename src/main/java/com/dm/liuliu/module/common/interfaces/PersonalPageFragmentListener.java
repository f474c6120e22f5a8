package com.dm.liuliu.module.common.interfaces;

/**
 * 个人页面
 *
 * @类名: PersonalPageFragmentListener
 */
public interface PersonalPageFragmentListener {
	/** 是否有查看限制 */
	public boolean isDataLimit();
}
