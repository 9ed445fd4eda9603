/*
 * Shared payload for many responses: users, roles, guides, presents, charm data, recharges,
 * balances and account logs. Each response fills only the fields it needs; the rest stay null or
 * 0. Paging uses startId and endId.
 */
package com.l99.api.nyx.data;

import com.l99.ui.gift.voo.GoldLog;
import com.l99.ui.gift.voo.PresentLog;
import com.l99.ui.personal.frag.CharmlogsInfo;

import java.util.List;

public class NYXResponseData {
    public List<NYXUser> users;
    /**
     * Returns the list itself, not a copy.
     */
    public List<NYXUser> getUsers(){
        return users;
    }
    public List<Role> roles;
    public String password;
    public List<Guide> guides;
    public Present present;
    public NYXUser user;
    public int present_count;
    public int points;

    public String current_charm;
    public CharmScoreboard charm_scoreboard;
    public List<CharmlogsInfo> charm_logs;

    public String ticket;
    public long expire;
    public boolean gag_flag;
    public List<Recharge> recharges;
    /**
     * Boxed Long, so it can be null, unlike last_hit_count, which is a primitive and defaults to
     * 0.
     */
    public Long hit_count;
    public long last_hit_count;

    public List<Activiti> activities;

    public double bed_last_income;	//床伴昨天收入金额
    public double bed_money;		//床伴余额收入
    public double longbi_money;
    public double longbi_last_income;

    /**
     * Inner class, tied to an enclosing NYXResponseData.
     */
    public class RecType {
        public int type_id;
        public String type_desc;
    }

    public List<RecType> rec_types;

    public TypeInfo type;
    public List<Present> presents;
    public long startId;
    public long endId;
    public List<GoldLog> logs;			//龙币账户记录
    public List<GoldLog> beduserlogs;	//床伴账户记录
    public List<PresentLog> present_logs;
    public int roomCount;	//龙币兑换剩余次数

    /**
     * Only startId has a getter; endId is read directly.
     */
    public long getStartId() {
        return startId;
    }

    public class TypeInfo {
        public long dashboard_id;
        public String desc;
        public String icon;
        public String name;
    }

}
