/*
 * Static, non-final fields hold the ad app ID, one placement ID per ad format and two boolean
 * flags; any code can read or reassign them, and changes are seen process-wide.
 */
package com.qq.e.ads.banner;

public class Constants {
	//广点通APPID和对应的各广告位ID
	 public static String APPID = "YOUR_APP_ID";//应用申请
	 public static String BannerPosID = "YOUR_BANNER_POS_ID";//banner广告
	 public static String APPWallPosID = "YOUR_APP_WALL_POS_ID";//应用墙 
	 public static String InterteristalPosID = "YOUR_INTERSTITIAL_POS_ID";//插屏
	 public static String SplashPosID = "YOUR_SPLASH_POS_ID";//开屏
	 /**
	  * Starts with the same value as APPWallPosID, so both wall formats share one placement until
	  * either field is reassigned.
	  */
	 public static String GridAppWallPosID = "YOUR_APP_WALL_POS_ID";//宫格应用墙
	 public static String NativePosID="YOUR_NATIVE_POS_ID";//原生广告位id


	 
	 
	 
	 public static boolean isVm = false;	//是否为模拟调试
	
	 public static boolean isBottom = true;	//标记位 标记是哪种Banner
}
