/*
 * Holds device, app and environment attributes in static fields shared across the whole process,
 * with no methods of its own; other code writes and reads them directly. The fields are volatile,
 * so a value written on one thread is seen by reads on others. os, sysname and lv are fixed
 * constants. Defaults are empty strings, 0 for numbers, "-1" for deviceid and null for imei and
 * imsi.
 */
package com.garrimex.meitian.manager;

/**
 * @Des：内存缓存
 */

public class MTMemCache {
    public static final String os = "Android";                          //操作系统 Android，IOS
    public static final String sysname = "";                            //机型名称
    /**
     * Starts at "-1" rather than empty, so readers can compare against "-1" to tell that no ID has
     * been set.
     */
    public static volatile String deviceid = "-1";                      //设备ID
    public static final String lv = "V3";                         //启动协议唯一标识
//------------------------------------------------------------------------------------------------------------------
    public static volatile int adsdk;                               //是否调用至少一条广告 0 ：未调用广告sdk;1 ：调用广告sdk
    public static volatile long appinstalltime;                     //应用安装时间
    public static volatile String acs_channel = "";                 //启动渠道
    public static volatile String androidid = "";                   //AndroidID
    /**
     * volatile makes single reads and writes visible across threads, but read-modify-write updates
     * such as incrementing this count are not atomic.
     */
    public static volatile int backstage;                           //后台运行时间
    public static volatile int firstopen;                           //首次打开
    public static volatile String serial = "";                      //设备编号
    public static volatile String dedensity = "";               //像素密度比例
    public static volatile int deheight;                        //屏幕高
    public static volatile int dewidth;                         //屏幕宽
    public static volatile String deviationx = "";              //摇一摇发生时刻X轴向加速度
    public static volatile String deviationy = "";              //摇一摇发生时刻Y轴向加速度
    public static volatile String deviationz = "";              //摇一摇发生时刻Z轴向加速度
    /**
     * imei and imsi start null, unlike the other string fields, so readers must handle null here.
     */
    public static volatile String imei;                             //设备IMEI
    public static volatile String imsi;                             //设备IMSI
    public static volatile int electric;                            //设备当前的电量
    public static volatile int enableadb;                           //是否打开adb调试
    public static volatile String equipmentid = "";                 //设备id
    public static volatile String mobilebrand = "";                 //品牌
    public static volatile String mobilemodel = "";                 //机型
    /**
     * Initialized when the class is first loaded, so until reassigned it holds that load time in
     * milliseconds, not the time of each request.
     */
    public static volatile long optime = System.currentTimeMillis();//时间戳
    public static volatile String language = "";                    //设备语言
    public static volatile String latitude = "";                    //设备纬度
    public static volatile String longitude = "";                   //设备经度

    public static volatile long appupdatetime;                      //应用更新时间
    public static volatile int ischarging;                          //是否在充电
    public static volatile int isaccessibility;                     //无障碍检测标识
    public static volatile int islocation;                          //位置服务是否打开
    public static volatile int iswx;                                //微信退出检测标识
    public static volatile int launch;                              //通知栏显示

    public static volatile String mac = "";                         //设备mac地址
    public static volatile int wifiproxy;                           //wifiproxy
    public static volatile String network = "";                     //设备网络
    public static volatile String oaid = "";                        //oaid
    public static volatile String smid = "";                        //数盟id

    /**
     * Starts empty and has no set format in this class.
     */
    public static volatile String token = "";
    public static volatile long boottime;                           //设备启动时间
    public static volatile int livewall;                            //动态壁纸标识
    public static volatile String manufacturer = "";                //设备制造商
    public static volatile String osversion = "";                   //设备操作系统版本
    public static volatile String osrom = "";                       //系统Rom版本(SDK版本)
    public static volatile int vc;                                  //版本号
    public static volatile String vn = "";                          //版本名称
    public static volatile String sim = "";                         //sim卡是否存在
    public static volatile int simstatus;                           //网络运营商[移动、电信、联通]
    public static volatile String umid = "";                        //友盟id
    public static volatile String wifiname = "";                    //WiFi名称
    public static volatile String wifimac = "";                     //最近一次连接的wifiMac

}
