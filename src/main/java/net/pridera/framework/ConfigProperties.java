package net.pridera.framework;

/**
 * Now, you can set some properties in this class which will be used in app.
 */
public class ConfigProperties {
	
	public final static String ENCODING = "UTF-8";
	public final static String PCK_DIR = "cinkate/pck/";
	public final static String PICS_DIR = "cinkate/pics/";
	public final static boolean LOGER_CLOSE = true;
	public final static int TIMEOUT = 20000;//setting timeout 20s， 连接超时和接受超时
	
}
