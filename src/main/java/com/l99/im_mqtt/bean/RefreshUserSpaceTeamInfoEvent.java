package com.l99.im_mqtt.bean;

/**
 * EventBus event: the user's teams changed, so the profile and team lists reload them.
 */
public class RefreshUserSpaceTeamInfoEvent {
}
