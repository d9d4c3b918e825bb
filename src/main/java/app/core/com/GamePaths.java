/*
 * Derives the SDK's file paths under external storage from one base directory. Account files sit
 * under its account folder, and operation logs sit under a separate folder.
 */
package app.core.com;

/**
 * <p>
 * GamePaths保存的都是游戏存在于sd卡上的文件路径
 */

public class GamePaths {
    public static final String baseDir = CacheUtil.getStorageRoot()
            + "/gamesdk/{{packageName}}";

    /**
     * Every path is built once, when the class loads.
     */
    public static final String accountDir = baseDir+"/DIR_ACCOUNT";
    public static final String headImgDir = accountDir+"/HEAD_IMG";
    //键值对开发者username对应head_img地址存储的文件
    public static final String accountToUrlFile = accountDir+"/ACCOUNT_TO_URL.lf";
    public static final String urlToPathFile = accountDir+"/URL_TO_PATH.lf";
    public static final String operateLogDir = baseDir+"/DIR_OPERATE_LOG";
    public static final String operateLogFile = operateLogDir+"/OPERATE_LOG.lf";
}
