package com.l99.dovebox.common.data.dto;

/** The daily sign-in reward of the newer-task list (JSON bean). */
public class LoginReward {
    public String desc;
    public int sign_num;
    public long bed_point;
    public boolean flag;
}
