/*
 * Wraps the team share HTTP API. Every request builds a URL from the OapCom base URL, runs it
 * through a new TeamHttpToolkit and reads back the status code and body. A status of 200 or 201
 * sends the body to the matching JSON parser. Any other status parses the body as an error object
 * and throws TeamFileException with the HTTP code and message. The full list call also marks files
 * already in the cache directory and reverses the order, uploads take two requests, and downloads
 * write into the cache directory only when the name resolves inside it.
 */
package com.nd.teamfile.sdk;

import android.content.Context;

import com.nd.rj.common.login.communication.OapCom;
import com.nd.rj.common.util.http.HttpRequest;
import com.nd.teamfile.exception.TeamFileException;
import com.nd.teamfile.sdk.parser.json.CapacityParser;
import com.nd.teamfile.sdk.parser.json.ErrMsgParser;
import com.nd.teamfile.sdk.parser.json.FileInfoListParser;
import com.nd.teamfile.sdk.parser.json.FileInfoParser;
import com.nd.teamfile.sdk.parser.json.UserParser;
import com.nd.teamfile.sdk.type.ErrMsg;
import com.nd.teamfile.sdk.type.FileInfo;
import com.nd.teamfile.sdk.type.FileInfoList;
import com.nd.teamfile.sdk.type.ServerCapacity;
import com.nd.teamfile.sdk.type.UserInfo;
import com.nd.teamfile.util.AndroidFileContext;
import com.nd.teamfile.util.FileUtil;
import com.nd.teamfile.util.Util;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.HttpStatus;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamFile {

    private Context mContext;
    /**
     * Set by the first getInstance call; the context stored then is used for every later request.
     */
    private static TeamFile _instance;
    

    public static TeamFile getInstance(Context context) {
        if (_instance == null) {
            _instance = new TeamFile(context);
        }
        return _instance;
    }

    
    private TeamFile(Context context) {
        mContext = context;
        
    }

    /**
     * 更换用户id
     * 
     * @param unitId
     * @throws JSONException
     */
    public void changeUserId(long unitId) throws JSONException {
        // Posts the new unit id without reading the status or response, so only JSONException from
        // building the body can reach the caller.
        String url = OapCom.getInstance(mContext).getBaseUrl() + "passport/changeuser";
        TeamHttpToolkit httpToolkit = new TeamHttpToolkit(mContext, url);

        JSONObject jsonObj = new JSONObject();
        jsonObj.put("unitid", unitId);
        httpToolkit.doPost(jsonObj);
    }

    /**
     * 按页获取文件列表
     * 
     * @param offset 开始记录位置，也就是从多少开始
     * @param limit 限制最大的获取记录数
     * @return 按页获取文件列表
     * @throws JSONException
     * @throws TeamFileException
     */
    public FileInfoList getFileInfoList(long gid, int offset, int limit, int category)
            throws JSONException, TeamFileException {
        // Parameters are formatted with %d as decimal numbers. For example, gid 5, offset 20,
        // limit 10 and category 1 give gshare/list?gid=5&offset=20&limit=10&category=1.
        String url = OapCom.getInstance(mContext).getBaseUrl()
                + String.format("gshare/list?gid=%d&offset=%d&limit=%d&category=%d", gid, offset, limit,category );
 
        TeamHttpToolkit httpToolkit = new TeamHttpToolkit(mContext, url);
 
        int code = httpToolkit.doGet();
        String response = httpToolkit.getResponse();
        // 201 counts as success like 200 here and in the other calls, except the upload
        // confirmation step.
        if (code == HttpStatus.SC_OK || code == HttpStatus.SC_CREATED) {
            FileInfoListParser parser = new FileInfoListParser();
            // This paged call expects the body to be a JSON array, while getAllFileInfoList parses
            // an object through parseServerData.
            return parser.parse(new JSONArray(response));

        } else {
            ErrMsgParser parser = new ErrMsgParser();
            // The failure body must be a JSON object; a body that is not JSON raises JSONException
            // here instead of TeamFileException.
            ErrMsg msg = parser.parse(new JSONObject(response));
            msg.setCode(code);
            throw new TeamFileException(code, msg.getMsg());
        }
    }
    
    /**
     * 获取全部文件列表，并标记本地已缓存的文件
     * 
     * @return 倒序排列的文件列表
     * @throws JSONException
     * @throws TeamFileException
     */
    public FileInfoList getAllFileInfoList(long gid, int category) throws JSONException,
            TeamFileException {
        String url = OapCom.getInstance(mContext).getBaseUrl()
                + String.format("gshare/list?gid=%d&category=%d", gid ,category);
        TeamHttpToolkit httpToolkit = new TeamHttpToolkit(mContext, url);

        int code = httpToolkit.doGet();
        String response = httpToolkit.getResponse();
        if (code == HttpStatus.SC_OK || code == HttpStatus.SC_CREATED) {
            FileInfoListParser parser = new FileInfoListParser();
            FileInfoList fileInfos = parser.parseServerData(new JSONObject(response));
            
            // Marking compares every cache file name with every list entry by exact name. Every
            // entry with a matching name gets the same cache path, and unmatched entries keep
            // whatever local path the parser gave them.
            File cacheDir = new FileUtil().prepareCacheDirectory(new AndroidFileContext(mContext));
            String[] fileNames = cacheDir.list();
            for (String fileName : fileNames) {
                for(FileInfo finfo : fileInfos){
                    if(finfo.getName().equals(fileName)){
                        finfo.setLocalCachePath(cacheDir.getPath() +"/" + fileName);
                    }
                }
            }
            
            // Returns a new list in reverse order of what the parser produced; see sort.
            return sort(fileInfos);

        } else {
            ErrMsgParser parser = new ErrMsgParser();
            ErrMsg msg = parser.parse(new JSONObject(response));
            msg.setCode(code);
            throw new TeamFileException(code, msg.getMsg());
        }
    }

    /**
     * 获取单个文件信息
     * 
     * @param id
     * @return
     * @throws JSONException
     * @throws TeamFileException
     */
    public FileInfo getFileInfo(String id, int category) throws JSONException, TeamFileException {
        String url = OapCom.getInstance(mContext).getBaseUrl()
                + String.format("gshare/query?fid=%s&category=%d", id, category);
        TeamHttpToolkit httpToolkit = new TeamHttpToolkit(mContext, url);

        int code = httpToolkit.doGet();
        String response = httpToolkit.getResponse();
        if (code == HttpStatus.SC_OK || code == HttpStatus.SC_CREATED) {
            FileInfoParser parser = new FileInfoParser();
            // The file data is read from the "finfo" key of the response object, and a missing key
            // raises JSONException.
            return parser.parse(new JSONObject(response).getJSONObject("finfo"));

        } else {
            ErrMsgParser parser = new ErrMsgParser();
            ErrMsg msg = parser.parse(new JSONObject(response));
            msg.setCode(code);
            throw new TeamFileException(code, msg.getMsg());
        }
    }

    /**
     * 更换文件名
     * 
     * @param id 文件id
     * @param name 新文件名
     * @throws JSONException
     * @throws TeamFileException
     */
    public void renameFile(String id, String name) throws JSONException, TeamFileException {

        String url = OapCom.getInstance(mContext).getBaseUrl() + "gshare/rename";
        JSONObject json = new JSONObject();
        json.put("fid", id);
        json.put("name", name);
        TeamHttpToolkit httpToolkit = new TeamHttpToolkit(mContext, url);
        int code = httpToolkit.doPost(json);
        String response = httpToolkit.getResponse();
        // Success needs no response data; only a failure status reads the body as an error object.
        if (code == HttpStatus.SC_OK || code == HttpStatus.SC_CREATED) {
            // 成功不返回

        } else {
            ErrMsgParser parser = new ErrMsgParser();
            ErrMsg msg = parser.parse(new JSONObject(response.toString()));
            msg.setCode(code);
            throw new TeamFileException(code, msg.getMsg());
        }
    }

    /**
     * 删除文件
     * 
     * @param id 文件id
     * @throws JSONException
     * @throws TeamFileException
     */
    public void deleteFile(String id) throws JSONException, TeamFileException {
        String url = OapCom.getInstance(mContext).getBaseUrl() + "gshare/remove";

        JSONObject json = new JSONObject();
        json.put("fid", id);

        TeamHttpToolkit httpToolkit = new TeamHttpToolkit(mContext, url);
        int code = httpToolkit.doPost(json);
        String response = httpToolkit.getResponse();
        // As with rename, a success status ends the call and only failures parse the body.
        if (code == HttpStatus.SC_OK || code == HttpStatus.SC_CREATED) {
            // 成功不返回

        } else {
            ErrMsgParser parser = new ErrMsgParser();
            ErrMsg msg = parser.parse(new JSONObject(response.toString()));
            msg.setCode(code);
            throw new TeamFileException(code, msg.getMsg());
        }
    }

    /**
     * 查询容量
     * 
     * @return 服务器使用信息
     * @throws JSONException
     * @throws TeamFileException
     */
    public ServerCapacity getServerCapacity(long gid, int category) throws JSONException, TeamFileException {
        String url = OapCom.getInstance(mContext).getBaseUrl()
                + String.format("gshare/info?gid=%d&category=%d", gid, category);
        TeamHttpToolkit httpToolkit = new TeamHttpToolkit(mContext, url);

        int code = httpToolkit.doGet();
        String response = httpToolkit.getResponse();
        if (code == HttpStatus.SC_OK || code == HttpStatus.SC_CREATED) {
            CapacityParser parser = new CapacityParser();
            // The capacity parser reads the whole response object, not a nested key.
            return parser.parse(new JSONObject(response));

        } else {
            ErrMsgParser parser = new ErrMsgParser();
            ErrMsg msg = parser.parse(new JSONObject(response));
            msg.setCode(code);
            throw new TeamFileException(code, msg.getMsg());
        }
    }

    /**
     * 上传
     * 
     * @param gid
     * @param file
     * @param category
     * @return fkey
     * @throws UnsupportedEncodingException
     * @throws TeamFileException
     * @throws JSONException
     */
    public String uploadFile(long gid, File file, int category) throws UnsupportedEncodingException,
            TeamFileException, JSONException {
        String url = OapCom.getInstance(mContext).getBaseUrl()
                + String.format("gshare/upload?gid=%d&category=%d", gid, category);
        // A null or missing file throws with code 0 before any network request is made.
        if (file == null || !file.exists()) {
            throw new TeamFileException(0, "file not exists");
        }

        TeamHttpToolkit httpToolkit = new TeamHttpToolkit(mContext, url);

        Charset chars = Charset.forName("UTF-8");
        MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE,
                null, chars);
        // The whole file goes as one chunk, with pos 0 and size equal to totalsize. For example, a
        // 2048-byte file sends totalsize 2048, pos 0 and size 2048, plus the md5Sum result for the
        // file's path.
        StringBody totalsize = new StringBody(String.valueOf(file.length()));
        multipartEntity.addPart("totalsize", totalsize);

        StringBody pos = new StringBody(String.valueOf(0));
        multipartEntity.addPart("pos", pos);

        StringBody size = new StringBody(String.valueOf(file.length()));
        multipartEntity.addPart("size", size);

        StringBody md5 = new StringBody(Util.md5Sum(file.getPath()));
        multipartEntity.addPart("md5", md5);

        String mime = "application/octet-stream";
        FileBody fileBody = new FileBody(file, mime);
        multipartEntity.addPart("upfile", fileBody);

        // This first request carries the file itself; the fkey it returns is only provisional
        // until the second request succeeds.
        int code = httpToolkit.doPost(multipartEntity);
        String response = httpToolkit.getResponse();

        String fkey;
        if (code == HttpStatus.SC_OK || code == HttpStatus.SC_CREATED) {
            JSONObject jsonObject = new JSONObject(response);

            // The first response's fkey is sent with the gid to the confirmation endpoint, and the
            // fkey returned by the method comes from that second response.
            JSONObject js = new JSONObject();
            js.put("fkey", jsonObject.get("fkey"));
            js.put("gid", gid);

            httpToolkit = new TeamHttpToolkit(mContext,  OapCom.getInstance(mContext).getBaseUrl() + "gshare/uploade");
            code = httpToolkit.doPost(js);
            response = httpToolkit.getResponse();
            // This step accepts only 200, while the first step also accepts 201.
            if (code == HttpStatus.SC_OK) {
                jsonObject = new JSONObject(response);
                fkey = jsonObject.getString("fkey");
            } else {
                ErrMsgParser parser = new ErrMsgParser();
                ErrMsg msg = parser.parse(new JSONObject(response));
                msg.setCode(code);
                throw new TeamFileException(code, msg.getMsg());
            }
        } else {
            ErrMsgParser parser = new ErrMsgParser();
            ErrMsg msg = parser.parse(new JSONObject(response));
            msg.setCode(code);
            throw new TeamFileException(code, msg.getMsg());
        }
        return fkey;
    }

    /**
     * 下载
     * 
     * @param fid
     * @param name 文件名
     * @return 文件路径
     */
    public String downloadFile(long gid, String fid, String name, int category) {
        // The fid is inserted with %s exactly as given, while gid and category are formatted as
        // decimals.
        String url = OapCom.getInstance(mContext).getBaseUrl()
                + String.format("gshare/down?gid=%d&fid=%s&category=%d", gid, fid,category);

        File cacheDir = new FileUtil().prepareCacheDirectory(new AndroidFileContext(mContext));

        // A name that resolves outside the cache directory returns null before any request, so
        // nothing is downloaded.
        File destFile = resolveCacheFile(cacheDir, name);
        if (destFile == null) {
            return null;
        }
        TeamHttpToolkit httpToolkit = new TeamHttpToolkit(mContext, url);
        int code = httpToolkit.downloadFile(destFile);
        // Returns the local path on 200 or 201 and null on any other status.
        if (code == HttpStatus.SC_OK || code == HttpStatus.SC_CREATED) {
            return destFile.getPath();
        }
        return null;
    }
    
    /**
     * 下载with listener
     * 
     * @param fid
     * @param name 文件名
     */
    public void downloadFile(long gid, String fid, String name, int category, HttpRequest.DownloadListener listener) {
        String url = OapCom.getInstance(mContext).getBaseUrl()
                + String.format("gshare/down?gid=%d&fid=%s&category=%d", gid, fid,category);

        File cacheDir = new FileUtil().prepareCacheDirectory(new AndroidFileContext(mContext));

        // A name outside the cache directory returns without calling the listener. Otherwise
        // progress and results reach the caller only through the listener passed to the toolkit.
        File destFile = resolveCacheFile(cacheDir, name);
        if (destFile == null) {
            return;
        }
        TeamHttpToolkit httpToolkit = new TeamHttpToolkit(mContext, url);
        httpToolkit.downloadFile(destFile, listener);
    }

    /**
     * 在缓存目录中定位文件，文件不在缓存目录内时返回null
     */
    private File resolveCacheFile(File cacheDir, String name) {
        // Both paths are made canonical, so "..", "." and symbolic links are resolved before the
        // prefix test. For example, cache /c with name "../x" resolves to /x, which does not start
        // with "/c/" and yields null. The trailing separator stops a sibling such as /cache2 from
        // passing as /cache, and an IOException during canonicalisation also yields null.
        File destFile = new File(cacheDir, name);
        try {
            String base = cacheDir.getCanonicalPath() + File.separator;
            if (destFile.getCanonicalPath().startsWith(base)) {
                return destFile;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 拉取用户信息
     * 
     * @return UserInfo对象
     * @throws JSONException
     * @throws TeamFileException
     */
    public UserInfo getUserInfo(long uid) throws JSONException, TeamFileException {
        String url = OapCom.getInstance(mContext).getBaseUrl()
                + String.format("user/info?uid=%d", uid);
        TeamHttpToolkit httpToolkit = new TeamHttpToolkit(mContext, url);

        int code = httpToolkit.doGet();
        String response = httpToolkit.getResponse();
        if (code == HttpStatus.SC_OK || code == HttpStatus.SC_CREATED) {
            UserParser parser = new UserParser();
            // The user parser reads the whole response object.
            return parser.parse(new JSONObject(response));

        } else {
            ErrMsgParser parser = new ErrMsgParser();
            ErrMsg msg = parser.parse(new JSONObject(response));
            msg.setCode(code);
            throw new TeamFileException(code, msg.getMsg());
        }
    }

    /**
     * 将列表倒序排列
     * 
     * @param oldList
     * @return
     */
    private FileInfoList sort(FileInfoList oldList) {
        // Builds a new list from last to first, so [a, b, c] becomes [c, b, a] and the input list
        // keeps its order.
        FileInfoList newList = new FileInfoList();
        for (int i = oldList.size() - 1; i >= 0; i--) {
            newList.add(oldList.get(i));
        }
        return newList;
    }
}
