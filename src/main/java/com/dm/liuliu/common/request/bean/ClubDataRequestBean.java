/*
 * Empty base class; ClubSearchRequestBean extends it and adds the search fields.
 */
package com.dm.liuliu.common.request.bean;

public class ClubDataRequestBean {
}
