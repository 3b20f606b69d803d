package com.mireto.manager.activity;

/**
 * 区域代理首页: 与学校管理员首页相同，统计页和以 MaMeFragment 为"我"的页
 */
public class AgentActivity extends ManagerActivity {
}
