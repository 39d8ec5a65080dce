/*
 * One inspection flow step; time is in epoch milliseconds, as CheckPunishFlowAdapter formats it.
 */
package com.evvimex.lib.entity;

//巡检流程
public class CheckPunishFlowInfo {
	public int status;
	public String userid;
	public String username;
	public long time;
}
