package com.nd.rj.common.recommend;

/**
 * 软件推荐模块的公共数据
 */
public class DataDef
{
	public static class NdRecommendConst
	{
		/** SD卡上的目录：SoftDir 为根目录，其下 DownloadRecommendSoft 放下载的软件，Icon 放图标 */
		public static class DIR
		{
			public static String SoftDir = "";
			public static String DownloadRecommendSoft = "download";
			public static String Icon = "icon";
		}
	}
}
