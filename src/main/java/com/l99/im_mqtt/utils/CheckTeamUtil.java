/*
 * Treats a team as joined when the local MQTT database returns team info for that ID. One method
 * returns the yes or no answer and the other returns the record itself, or null.
 */
package com.l99.im_mqtt.utils;

import com.calmeto.mqttsdk.dao.MQTTDbOperation;
import com.calmeto.mqttsdk.dao.TeamInfo;

public class CheckTeamUtil {

	public static boolean checkIsMember(int teamId){
		boolean isMember = false;
		TeamInfo teamInfo = MQTTDbOperation.getInstance().getTeamInfo(teamId);
		// The stored record's ID must also equal the requested one.
		if(teamInfo != null && teamId == teamInfo.getTeamId()){
			isMember = true;
		}

		return  isMember;
	}

	public static TeamInfo checkIsMemberAndReturnTeamInfo(int teamId){
		TeamInfo teamInfo = MQTTDbOperation.getInstance().getTeamInfo(teamId);
		if(teamInfo != null && teamId == teamInfo.getTeamId()){
			return teamInfo;
		}

		return  null;
	}

}
