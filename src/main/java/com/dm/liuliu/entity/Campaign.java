/*
 * Holds a campaign record that extends DiscoveryBase with a creation time, an area type, a sport
 * type and a lableid string. Identity rests on getId() alone: two Campaign objects with the same
 * id compare equal and hash alike, whatever their other fields hold.
 */
package com.dm.liuliu.entity;

public class Campaign extends DiscoveryBase {
	private static final long serialVersionUID = 1L;
	private long create_time;
	private String area_type;
	private String sport_type;
	private String lableid;

	/**
	 * Derived only from the id, to match equals; for an id of 5 the hash is 31 + 5 = 36.
	 */
	@Override
	public int hashCode() {
		int hash = 31 + getId();
		return hash;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact runtime classes are compared, so a subclass instance never equals a plain
		// Campaign, even when the ids match.
		if (getClass() != obj.getClass())
			return false;
		Campaign other = (Campaign) obj;
		if (getId() != other.getId())
			return false;
		return true;
	}

	public long getCreate_time() {
		return create_time;
	}

	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}

	public String getArea_type() {
		return area_type;
	}

	public void setArea_type(String area_type) {
		this.area_type = area_type;
	}

	public java.lang.String getSport_type() {
		return sport_type;
	}

	public void setSport_type(java.lang.String sport_type) {
		this.sport_type = sport_type;
	}

	public java.lang.String getLableid() {
		return lableid;
	}

	public void setLableid(java.lang.String lableid) {
		this.lableid = lableid;
	}

}
