/*
 * Holds app-wide names and a log switch. init overwrites the package and project names from string
 * resources, then has Global load mobile info. Each getter re-reads its resource on every call and
 * also updates the static field.
 */
package com.welmerex.gaea.client.os;

import android.content.Context;

import com.welmerex.TAH.client.R;

public class AppConstant {

    public static final String apkName = "ExMobi.apk";
    public static final String decodeApkName = "CaptureActivity.apk";


    /**
     * Keeps this default only until init or getProjectPackage replaces it from resources.
     */
    public static String packageName ="com.welmerex.imobii.client";//移动终端上的包名，init时从资源读取
    public static String projectName = "iMobii";

    public static boolean printLog = true;

    public static void init(Context context)
    {
    	packageName=context.getString(R.string.packagename); 
    	projectName = context.getString(R.string.projectname);
    	Global.getGlobal().loadMobileInfo();

    }
    public static String getProjectName(Context context)
    {
    	projectName = context.getString(R.string.projectname);
    	return projectName;
    }

    public static String getProjectPackage(Context context)
    {
    	packageName=context.getString(R.string.packagename); 
    	return packageName;
    }
}
