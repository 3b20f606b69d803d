package com.mireto.student.activity;

/**
 * 广告页: 与网页相同，打开广告的 url，标题为广告名
 */
public class ADSActivity extends WordActivity {
}
