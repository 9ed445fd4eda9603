package com.l99.ui.gift.voo;

import java.io.Serializable;

/**
 * One line of a coin or point account history (NYXResponseData.logs): the change with its
 * direction, what it was for and when, and the balance.
 */
public class GoldLog implements Serializable {
    public double user_money;
    public boolean add;
    public String change_desc;
    public String format_change_time;
    public double change_money;
}
