/*
 * Carries one TeamInfo, set in the constructor and returned unchanged by getTeam.
 */
package com.l99.notify;

import com.calmeto.mqttsdk.dao.TeamInfo;

public class TeamInfoHolder {
        private TeamInfo team;
        public TeamInfo getTeam() {
            return team;
        }

        public TeamInfoHolder(final TeamInfo team) {
            this.team = team;
        }
 }
