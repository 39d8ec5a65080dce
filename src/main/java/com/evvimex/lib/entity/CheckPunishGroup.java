/*
 * Inspection group with its items; children starts as an empty list, never null.
 */
package com.evvimex.lib.entity;

import java.util.ArrayList;

//巡检分组
public class CheckPunishGroup {
	public int id;
	public String name;
	public ArrayList<CheckPunishChild> children = new ArrayList<CheckPunishChild>();
}
