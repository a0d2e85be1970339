/*
 * Holds values shared across screens: intent keys, list page sizes, and the 158-character input
 * limits, which are mutable statics rather than final.
 */
package com.weldebex.db;

public class Constants {

	public static final String SCHEMA = "weibo://weibo.view/";
	public static final String AUTHORIZATIONURL = "http://api.t.newsportal.example/oauth/authorize";
	public static final String PARAM_UID = "uid";
	public static final int PAGESIZE = 25;// 数据列表分页大小
	public static final int USERPAGESIZE = 25; // 用户列表分页大小

	public static int oriLength = 158; // 原创微博可输入字数
	public static int transLength = 158; // 转发微博可输入字数
	  		
}
