/*
 * Holds the system configuration response: a PropertiesBean, an update-version address and time,
 * and two carpool line lists derived from the properties. setProperties is the only place the
 * lists are built. It parses the properties' carpoolLine and carpoolLineType JSON strings, and if
 * either result is null or empty, it replaces both lists with built-in defaults. The list setters
 * ignore their arguments, so the lists change only when setProperties runs.
 */
package com.zenvetix.tonglou.bean;

import com.zenvetix.tonglou.data.CarpoolLine;
import com.zenvetix.tonglou.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

public class SystemConfigBean extends ResponseBean {

	private PropertiesBean properties;
	private String updateVersion;// 更新版本文件的url
	/**
	 * Boxed Long, so it stays null when no time was supplied; unboxing it without a null check
	 * would throw.
	 */
	private Long updateTime;// 更新时间
	
	private List<CarpoolLine> lineTypes;
	private List<String> supportCarpoolLineTypes;
	
	public PropertiesBean getProperties() {
		return properties;
	}

	/**
	 * Passing null stores null but leaves the earlier derived lists in place, so getLineTypes can
	 * still return lines built from a previous PropertiesBean.
	 */
	public void setProperties(PropertiesBean properties) {
		this.properties = properties;
		
		if (properties != null) {
		    lineTypes = JsonUtil.fromJsonStringToList(properties.getCarpoolLine(), CarpoolLine.class);
		    supportCarpoolLineTypes = JsonUtil.fromJsonStringToList(properties.getCarpoolLineType(), String.class);
		    
		    // Both lists must be non-empty for the parsed values to stand. For example, three
		    // parsed lines with an empty type list still fall back, and the three lines are
		    // discarded.
		    boolean isSuportLineTypeEmpty = lineTypes == null || lineTypes.size() == 0 || supportCarpoolLineTypes == null || supportCarpoolLineTypes.size() == 0;
		    if (isSuportLineTypeEmpty) {
    		    CarpoolLine carpoolLine = new CarpoolLine();
                carpoolLine.setType("COMMUTE");
                carpoolLine.setTitle("上下班拼车");
                carpoolLine.setDesc("出行更舒适");
                carpoolLine.setIcon("new_type_commute.png");
                carpoolLine.setTagIcon("new_line_work_tag.png");
                
                CarpoolLine workCarpoolLine = new CarpoolLine();
                workCarpoolLine.setType("WORK");
                workCarpoolLine.setTitle("上班预约");
                workCarpoolLine.setDesc("出行更舒适");
                workCarpoolLine.setIcon("new_type_commute.png");
                workCarpoolLine.setTagIcon("new_line_work_tag.png");
                
                CarpoolLine hcarpoolLine = new CarpoolLine();
                hcarpoolLine.setType("HOME");
                hcarpoolLine.setTitle("下班预约");
                hcarpoolLine.setDesc("出行跟舒适");
                hcarpoolLine.setIcon("new_type_commute.png");
                hcarpoolLine.setTagIcon("new_line_work_tag.png");
                
                CarpoolLine wcarpoolLine = new CarpoolLine();
                wcarpoolLine.setType("TEMP");
                wcarpoolLine.setTitle("临时预约");
                wcarpoolLine.setDesc("即刻就出发");
                wcarpoolLine.setIcon("new_type_emp.png");
                wcarpoolLine.setTagIcon("new_line_temp_tag.png");
                
                // The defaults define four lines but list only COMMUTE and TEMP as supported, so
                // WORK and HOME exist as line data without appearing in the supported list.
                lineTypes = new ArrayList<CarpoolLine>();
                lineTypes.add(carpoolLine);
                lineTypes.add(workCarpoolLine);
                lineTypes.add(hcarpoolLine);
                lineTypes.add(wcarpoolLine);
                
                supportCarpoolLineTypes = new ArrayList<String>();
                supportCarpoolLineTypes.add("COMMUTE");
                supportCarpoolLineTypes.add("TEMP");
		    }
		}
	}

	public Long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Long updateTime) {
		this.updateTime = updateTime;
	}
	
	public String getUpdateVersion() {
		return updateVersion;
	}

	public void setUpdateVersion(String updateVersion) {
		this.updateVersion = updateVersion;
	}

	/**
	 * Returns null until setProperties has been called with a non-null PropertiesBean.
	 */
	public List<CarpoolLine> getLineTypes() {
	    return lineTypes;
	}

	// 线路类型由 setProperties 解析得出，忽略外部设置
	public void setLineTypes(List<CarpoolLine> lineTypes) {
	}

    public List<String> getSupportCarpoolLineTypes() {
        return supportCarpoolLineTypes;
    }

    // 支持的线路类型由 setProperties 解析得出，忽略外部设置
    public void setSupportCarpoolLineTypes(List<String> supportCarpoolLineTypes) {
    }
}
