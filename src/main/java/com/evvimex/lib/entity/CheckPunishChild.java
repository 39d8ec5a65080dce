/*
 * Serializable record of one inspection item: its requirement, fine amount, description, status,
 * last patrol time and count. toString prints every field except require and description.
 */
package com.evvimex.lib.entity;

import java.io.Serializable;

//巡检明细
public class CheckPunishChild implements Serializable{
	public static final String serialName = "CheckPunishChild";
	/**
	 * Keep this value unchanged so that stored instances can still be read back.
	 */
	private static final long serialVersionUID = 3083966919280472796L;
	
	//ID
	public int id;
	public int parentId;
	public int sort;
	public String name;
	public String billno;
	//检查要求
	public String require;
	//金额
	public int amercement;
	//处罚描述
	public String description;
	//1:正常
	public int status = 1;
	//上次巡检时间
	public long lastPatrolTime;
	//次数
	public int times;
	
	@Override
	public String toString() {
		return "CheckPunishChild{id=" + id + ", parentId=" + parentId
				+ ", sort=" + sort + ", name='" + name + "', billno='" + billno
				+ "', amercement=" + amercement + ", status=" + status
				+ ", lastPatrolTime=" + lastPatrolTime + ", times=" + times
				+ "}";
	}
	
}
