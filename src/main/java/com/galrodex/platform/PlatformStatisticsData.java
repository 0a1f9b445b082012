/*
 * Holds one role's reported fields as strings for the platform layer to read.
 */
package com.galrodex.platform;

/**
 * The role data that Unity reports through PlatformInterface.DealMessage.
 */
public class PlatformStatisticsData {
    public String m_gender;
    public String m_roleID;
    public String m_areaID;
    public String m_areaName;
    public String m_roleName;
    public String m_roleLevel;
    public String m_roleJob;
    public String m_gameGoldBalance;
    public String m_fightVal;
    public String m_rmbVal;
    public String m_gameUnionName;
    public String m_vipLv;
    public String m_roleCreateTime;

    public PlatformStatisticsData() {
        ClearData();
    }

    /**
     * Resets every field to the empty string rather than null. Readers can then call string
     * methods on any field without a null check, both after construction and after a reset.
     */
    public void ClearData() {
        m_gender = "";
        m_roleID = "";
        m_areaID = "";
        m_areaName = "";
        m_roleName = "";
        m_roleLevel = "";
        m_roleJob = "";
        m_gameGoldBalance = "";
        m_fightVal = "";
        m_rmbVal = "";
        m_gameUnionName = "";
        m_vipLv = "";
        m_roleCreateTime = "";
    }
}
