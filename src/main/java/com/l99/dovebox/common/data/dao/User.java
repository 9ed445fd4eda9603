/*
 * A serializable, cloneable user record mixing public fields with private and protected ones
 * behind getters and setters. Identity is account_id alone: equals and hashCode both use it, so a
 * clone or a separately loaded copy of one account matches in sets and maps. Besides server data
 * it carries view state in isUserSelected, isOtherViewType and flag.
 */
package com.l99.dovebox.common.data.dao;

import java.io.Serializable;

public class User implements Serializable, Cloneable {

	private String remark_name;
	public long account_id;
	public long long_no;
	public String name;
	public String local_name;
	public String name_pinyin;
	public String photo_path;
	public String active_time;
	public int level;
	public long level_up_exp;
	public long live_rank_value;
	public int vip_flag;
	public boolean delete;
	public String vip_expired;

	public String level_desc;
	public int relationship;
	protected String pendant_path;
	protected int vip_level;
	public int vip_type;
	private int wealth_level;
	protected boolean live_super_flag;
	protected boolean danger_flag;
	protected String danger_desc;

	private int certif;

	private boolean flag = false; //very special! You should set it false when you are finish using it!!!!!!
	/**
	 * Starts true, so a new user counts as selected until setUserSelected(false) is called.
	 */
	private boolean isUserSelected=true;
	private boolean isOtherViewType;
	private int charm_level = 0;

	public boolean isOtherViewType() {
		return isOtherViewType;
	}

	public void setOtherViewType(boolean isOtherViewType) {
		this.isOtherViewType = isOtherViewType;
	}

	public boolean isUserSelected(){
		return isUserSelected;
	}

	public void setUserSelected(boolean isUserSelected){
		this.isUserSelected=isUserSelected;
	}

    public String getRemarkName() {
        return remark_name;
    }

    public void setCharm_level(int charm_level) {
		this.charm_level = charm_level;
	}

    public int getCharm_level() {
		return charm_level;
	}

    public int getVipLevel() {
        return vip_level;
    }

    public void setVip_level(int vip_level) {
        this.vip_level = vip_level;
    }

    public int getCertif() {
        return certif;
    }

    public void setPendantPath(String pendant_path) {
        this.pendant_path = pendant_path;
    }

    public String getPendantPath(){
        return pendant_path;
    }
    public void setCertif(int certif) {
        this.certif = certif;
    }

    public boolean isLiveSuperFlag() {
        return live_super_flag;
    }

    public void setLiveSuperFlag(boolean live_super_flag) {
        this.live_super_flag = live_super_flag;
    }

    public int getWealth_level() {
        return wealth_level;
    }

    public void setWealth_level(int wealth_level) {
        this.wealth_level = wealth_level;
    }

    public boolean isDangerFlag() {
        return danger_flag;
    }

    public void setDangerFlag(boolean danger_flag) {
        this.danger_flag = danger_flag;
    }

    public String getDangerDesc() {
        return danger_desc;
    }

    /**
     * Only vip_flag 1 counts as VIP; 0, 2 or any other value gives false.
     */
    public boolean isVip() {
		return this.vip_flag == 1;
	}

	@Override
	public boolean equals(Object o) {
		// Uses instanceof, so a UserFull and a plain User with the same account_id are equal.
		return o != null && o instanceof User && ((User) o).account_id == account_id;
	}

	@Override
	public int hashCode() {
		// Folds the high 32 bits into the low 32; for example account_id 4294967298 (2^32 + 2)
		// gives 1 XOR 2 = 3.
		return (int) (account_id ^ (account_id >>> 32));
	}

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Object.clone makes a shallow copy: primitives are copied, while String fields refer to
		// the same objects as the original.
		return (super.clone());
	}
}
