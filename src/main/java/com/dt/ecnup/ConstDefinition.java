package com.dt.ecnup;

/**
 * <p>
 * 
 * @文件名称: ConstDefinition
 * @模块描述: 全局常量定义类
 * <p>
 */
public class ConstDefinition {
	/**
	 * VERSION is the text shown to users, while VERSON_NUMBER is a separate integer that has to be
	 * bumped along with it.
	 */
	public static final String VERSION = "1.0.3";  //当前版本号
	public static final int VERSON_NUMBER = 4;    //当前版本号的数字定义
}
