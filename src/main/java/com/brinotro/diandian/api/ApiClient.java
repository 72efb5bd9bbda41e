/*
 * Wraps one shared DefaultHttpClient to call the ordering service's HTTP endpoints. App version
 * checks and app downloads go out as GET requests with query parameters; device, restaurant-data,
 * delete and login calls are URL-encoded POST forms; bill, log and menu-state calls are multipart
 * POSTs. Each public call builds its parameters, sends them through execute and reads the status
 * code. Where it is used, checkStatusCode turns 401, 400 and 500 into checked exceptions. A
 * finally block always consumes the response entity so the client's connection is freed for the
 * next request. Downloads stream the body to a file while hashing it with MD5 and compare the
 * result against the FILE_HASH header.
 */
package com.brinotro.diandian.api;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.brinotro.archive.StreamUtils;
import com.brinotro.archive.ValueHolder;
import com.brinotro.diandian.model.Device;

/**
 * ApiClient
 *
 */
public class ApiClient {

    /**
     * Shared by every request method; each method consumes its response entity in finally before
     * returning, so the next call on this instance can reuse the client.
     */
    private final DefaultHttpClient httpClient;

    public ApiClient() {
        this.httpClient = new DefaultHttpClient();
    }

    /**
     * Sends a GET with Version, Type=1 and Action=1, and on 200 or 201 stores the server's integer
     * Version into appVersion.value. Returns -1 when a success response has no body or no JSON,
     * otherwise the raw status code. For any other status appVersion is left untouched, so callers
     * must check the result before reading it. A JSON body without a Version key throws
     * JSONException.
     */
    public final int fetchAppVersion(final int nowVersion, final ValueHolder appVersion)
            throws IOException, URISyntaxException, JSONException {
        HttpResponse httpResponse = null;
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("Version", Integer
                    .toString(nowVersion)));
            params.add(new BasicNameValuePair("Type", Integer
                    .toString(1)));
            params.add(new BasicNameValuePair("Action", "1"));

            httpResponse = getWithParams("http://api.orderapp.example:300/apps",
                    params);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            switch (statusCode) {
                case HttpStatus.SC_OK:
                case HttpStatus.SC_CREATED:
                    HttpEntity entity = httpResponse.getEntity();
                    if (null != entity) {
                        JSONObject jsonObject = parseJsonObject(entity);
                        if (null != jsonObject) {
                            // 获取后台版本号
                            appVersion.value = jsonObject.getInt("Version");
                        } else {
                            return -1;
                        }
                    } else {
                        return -1;
                    }
                    break;
                default:
                    break;
            }
            // Reached for 200 or 201 after a successful read and for every other status, including
            // 401 or 500, because this method does not call checkStatusCode.
            return statusCode;
        } finally {
            // Consuming the entity releases the connection even when parsing threw; on the normal
            // path parseJsonObject has already consumed it.
            if (null != httpResponse) {
                HttpEntity entity = httpResponse.getEntity();
                if (null != entity) {
                    entity.consumeContent();
                }
            }
        }
    }

    /**
     * GETs the app package for nowVersion and type and streams it into outFile through
     * saveResponseToFile. On 200 or 201 the response must carry a FILE_HASH header, otherwise -1
     * is returned without touching outFile. A body whose MD5 differs from that header throws
     * IOException, and a missing body gives -1. Any other status is returned unchanged, so callers
     * detecting success should test for 200 or 201.
     */
    public final int downloadAppUpdate(final int nowVersion, final int type,
                                       final File outFile, final ProgressListener listener)
            throws IOException, URISyntaxException, NoSuchAlgorithmException {
        HttpResponse httpResponse = null;
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("Version", Integer
                    .toString(nowVersion)));
            params.add(new BasicNameValuePair("Type", Integer.toString(type)));
            httpResponse = getWithParams("http://api.orderapp.example:300/apps",
                    params);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            switch (statusCode) {
                case HttpStatus.SC_OK:
                case HttpStatus.SC_CREATED: {
                    final Header value = httpResponse.getFirstHeader("FILE_HASH");
                    if (null == value) {
                        return -1;
                    }
                    // The listener may stop the read early by returning false; the hash then
                    // covers only the bytes received, so unless those happen to match the header
                    // the check throws IOException.
                    final boolean saveResult = saveResponseToFile(httpResponse,
                            value.getValue(), outFile, listener);
                    if (saveResult) {
                        return statusCode;
                    } else {
                        return -1;
                    }
                }
                default:
                    break;
            }

            return statusCode;
        } finally {
            if (null != httpResponse) {
                HttpEntity entity = httpResponse.getEntity();
                if (null != entity) {
                    entity.consumeContent();
                }
            }
        }
    }

    /**
     * Posts the device's ID, Name and Type as a UTF-8 form; getType() must be non-null because
     * toString is called on it. 401, 400 and 500 become NotSignInException, ParamsInvalidException
     * and ServerErrorException; every other status, success or not, is returned as is.
     */
    public final int updateDevice(final Device device) throws IOException,
            NotSignInException, ParamsInvalidException, ServerErrorException {
        HttpResponse httpResponse = null;
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("ID", device.getId()));
            params.add(new BasicNameValuePair("Name", device.getName()));
            params.add(new BasicNameValuePair("Type", device.getType()
                    .toString()));
            httpResponse = executePostForm(
                    "http://api.orderapp.example:300/device/update", params);
            final int statusCode = httpResponse.getStatusLine().getStatusCode();
            checkStatusCode(statusCode);

            return statusCode;
        } finally {
            if (null != httpResponse) {
                HttpEntity entity = httpResponse.getEntity();
                if (null != entity) {
                    entity.consumeContent();
                }
            }
        }

    }

    /**
     * Posts the device with its restaurant and the replaceKitchenOnExit flag, which is sent as the
     * text true or false. A 201 reply becomes KitchenExistException before the generic status
     * mapping, so this method never returns 201. 401, 400 and 500 are mapped by checkStatusCode
     * and other codes are returned.
     */
    public final int registerDevice(Device device,
                                    boolean replaceKitchenOnExit) throws IOException,
            KitchenExistException, NotSignInException, ParamsInvalidException,
            ServerErrorException {
        HttpResponse httpResponse = null;
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("ID", device.getId()));
            params.add(new BasicNameValuePair("Name", device.getName()));
            params.add(new BasicNameValuePair("Type", device.getType()
                    .toString()));
            params.add(new BasicNameValuePair("RestaurantID", device
                    .getRestaurantId()));
            params.add(new BasicNameValuePair("ReplaceKitchenOnExit", String
                    .valueOf(replaceKitchenOnExit)));

            httpResponse = executePostForm(
                    "http://api.orderapp.example:300/device/register", params);
            final int statusCode = httpResponse.getStatusLine().getStatusCode();
            switch (statusCode) {
                case HttpStatus.SC_CREATED:
                    // 已存在后厨。
                    throw new KitchenExistException();
            }
            checkStatusCode(statusCode);

            return statusCode;
        } finally {
            if (null != httpResponse) {
                HttpEntity entity = httpResponse.getEntity();
                if (null != entity) {
                    entity.consumeContent();
                }
            }
        }
    }

    /**
     * Sends the file as the single multipart part UploadFile in strict mode and maps error
     * statuses like the other POST calls. The file is read while the request is written, so errors
     * reading it surface as IOException from execute.
     */
    public final int uploadBill(File file) throws IOException,
            NotSignInException, ParamsInvalidException, ServerErrorException {
        HttpResponse httpResponse = null;
        try {
            MultipartEntity multipartEntity = new MultipartEntity(
                    HttpMultipartMode.STRICT);
            multipartEntity.addPart("UploadFile", new FileBody(file));
            httpResponse = executePostEntity(
                    "http://api.orderapp.example:300/bill/add", multipartEntity);
            final int statusCode = httpResponse.getStatusLine().getStatusCode();
            checkStatusCode(statusCode);

            return statusCode;
        } finally {
            if (null != httpResponse) {
                HttpEntity entity = httpResponse.getEntity();
                if (null != entity) {
                    entity.consumeContent();
                }
            }
        }
    }

    /**
     * Same upload as uploadBill with two extra text parts, RestaurantID and DeviceID. Both are
     * encoded as UTF-8 so non-ASCII identifiers keep their characters, and both are added before
     * the file part.
     */
    public final int uploadLog(File file, String restaurantId, String deviceId)
            throws IOException, NotSignInException, ParamsInvalidException,
            ServerErrorException {
        HttpResponse httpResponse = null;
        try {
            Charset restEnc = Charset.forName(HTTP.UTF_8);
            MultipartEntity multipartEntity = new MultipartEntity(
                    HttpMultipartMode.STRICT);
            multipartEntity.addPart("RestaurantID", new StringBody(
                    restaurantId, restEnc));
            multipartEntity.addPart("DeviceID", new StringBody(deviceId,
                    restEnc));
            multipartEntity.addPart("UploadFile", new FileBody(file));
            httpResponse = executePostEntity(
                    "http://api.orderapp.example:300/upload/log", multipartEntity);
            final int statusCode = httpResponse.getStatusLine().getStatusCode();
            checkStatusCode(statusCode);

            return statusCode;
        } finally {
            if (null != httpResponse) {
                HttpEntity entity = httpResponse.getEntity();
                if (null != entity) {
                    entity.consumeContent();
                }
            }
        }
    }

    /**
     * 把商家数据（项目对象集合等）信息保存到文件
     *
     * @param restaurantId 商家id
     * @param dataVersion  商家数据版本号
     * @param zipFile      数据的zip压缩文件
     * @param listener     进度处理对象
     * @return 返回HTTP状态，如果成功就是200状态。
     * @throws IOException
     */
    public final int downloadRestaurantData(final String restaurantId,
                                            final int dataVersion, final File zipFile,
                                            final ProgressListener listener)
            throws IOException, NoSuchAlgorithmException {
        // Unlike downloadAppUpdate this request is a POST form, and only 200 leads to saving; 201
        // or any other status is returned unchanged with zipFile untouched. With 200 the FILE_HASH
        // header is required, and the MD5 check and the -1 results behave as in downloadAppUpdate.
        HttpResponse httpResponse = null;
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("RestaurantID", restaurantId));
            params.add(new BasicNameValuePair("Version", Integer
                    .toString(dataVersion)));
            httpResponse = executePostForm(
                    "http://api.orderapp.example:300/download/restaurantData",
                    params);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            switch (statusCode) {
                case HttpStatus.SC_OK: {
                    final Header value = httpResponse.getFirstHeader("FILE_HASH");
                    if (null == value) {
                        return -1;
                    }
                    final boolean saveResult = saveResponseToFile(httpResponse,
                            value.getValue(), zipFile, listener);
                    if (saveResult) {
                        return statusCode;
                    } else {
                        return -1;
                    }
                }
                default:
                    break;
            }

            return statusCode;
        } finally {
            if (null != httpResponse) {
                HttpEntity entity = httpResponse.getEntity();
                if (null != entity) {
                    entity.consumeContent();
                }
            }
        }
    }

    /**
     * Adds only the non-null fields as UTF-8 text parts, so a null id, restaurantId or state is
     * left out of the request rather than sent empty. With all three null the multipart body has
     * no parts. Statuses are mapped by checkStatusCode.
     */
    public final int updateMenuState(String id, String restaurantId,
                                     Integer state) throws IOException,
            NotSignInException, ParamsInvalidException, ServerErrorException {
        HttpResponse httpResponse = null;
        try {
            Charset enc = Charset.forName(HTTP.UTF_8);
            MultipartEntity multipartEntity = new MultipartEntity(
                    HttpMultipartMode.STRICT);
            if (null != id) {
                multipartEntity.addPart("ID", new StringBody(id, enc));
            }
            if (null != restaurantId) {
                multipartEntity.addPart("RestaurantID", new StringBody(
                        restaurantId, enc));
            }
            if (null != state) {
                multipartEntity.addPart("State", new StringBody(
                        state.toString(), enc));
            }
            httpResponse = executePostEntity(
                    "http://api.orderapp.example:300/menu/updateState",
                    multipartEntity);
            final int statusCode = httpResponse.getStatusLine().getStatusCode();
            checkStatusCode(statusCode);

            return statusCode;
        } finally {
            if (null != httpResponse) {
                HttpEntity entity = httpResponse.getEntity();
                if (null != entity) {
                    entity.consumeContent();
                }
            }
        }
    }

    /**
     * 获取商家下的设备列表
     *
     * @param id 商家id
     * @return 设备列表，失败时返回 null
     * @throws IOException
     */
    public final List<Device> getDevices(final String id) throws IOException,
            JSONException, NotSignInException, ParamsInvalidException,
            ServerErrorException {
        // Posts RestaurantID with Type=2 and, on 200, turns each element of the returned JSON
        // array into a Device, passing 0 as the last constructor argument. Error statuses throw
        // through checkStatusCode first. Any other non-200 status leaves list null, so null is
        // returned both then and when a 200 reply has no body. A missing or mistyped key in any
        // element throws JSONException and discards the whole list.
        HttpResponse httpResponse = null;
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("RestaurantID", id));
            params.add(new BasicNameValuePair("Type", Integer
                    .toString(2)));
            ArrayList<Device> list = null;
            httpResponse = executePostForm(
                    "http://api.orderapp.example:300/device/getDevices", params);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            checkStatusCode(statusCode);
            switch (statusCode) {
                case HttpStatus.SC_OK:
                    JSONArray jsonArray = parseJsonArray(httpResponse
                            .getEntity());
                    if (null != jsonArray) {
                        list = new ArrayList<>();
                        // The array length is read once, and elements are converted in array
                        // order, so the list keeps the server's order.
                        for (int i = 0, count = jsonArray.length(); i < count; i++) {
                            JSONObject deviceJson = jsonArray.getJSONObject(i);
                            String restaurantId = deviceJson.getString("RestaurantID");
                            String uuid = deviceJson.getString("ID");
                            int deviceType = deviceJson.getInt("Type");
                            String deviceName = deviceJson.getString("Name");
                            int appVersion = deviceJson.getInt("Version");
                            int billLastVersion = deviceJson
                                    .getInt("BillLastVersion");
                            Device device = new Device(uuid, deviceName, deviceType,
                                    appVersion, billLastVersion, restaurantId,
                                    0);
                            list.add(device);
                        }
                    } else {
                        return null;
                    }
            }

            return list;
        } finally {
            if (null != httpResponse) {
                HttpEntity entity = httpResponse.getEntity();
                if (null != entity) {
                    entity.consumeContent();
                }
            }
        }
    }

    // 删除云账号下的设备
    public final int deleteDevice(final String deviceId) throws IOException,
            NotSignInException, ParamsInvalidException, ServerErrorException {
        // Posts only the device ID; error statuses are mapped by checkStatusCode and any other
        // code is returned.
        HttpResponse httpResponse = null;
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("ID", deviceId));
            httpResponse = executePostForm(
                    "http://api.orderapp.example:300/device/delete", params);
            final int statusCode = httpResponse.getStatusLine().getStatusCode();
            checkStatusCode(statusCode);

            return statusCode;
        } finally {
            if (null != httpResponse) {
                HttpEntity entity = httpResponse.getEntity();
                if (null != entity) {
                    entity.consumeContent();
                }
            }
        }
    }

    /**
     * 执行登录 POST FORM 操作
     *
     * @param userName
     * @param pw
     * @return 返回服务器给出的 JSON 对象。如果返回 null 就是失败了。
     * @throws IOException
     */
    protected final JSONObject login(final String userName, String pw)
            throws IOException, JSONException, UserNotFoundException,
            WrongPasswordException {
        // Does not use checkStatusCode, so 401, 400, 500 and any unlisted status all give null,
        // the same result as a 200 reply without a body.
        HttpResponse response = null;
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("UserName", userName));
            params.add(new BasicNameValuePair("Password", pw));
            response = executePostForm(
                    "http://api.orderapp.example:300/user/login", params);
            // SC_OK = 200; 登录成功
            // SC_CREATED = 201; //用户不存在。
            // SC_ACCEPTED = 202; //密码错误
            switch (response.getStatusLine().getStatusCode()) {
                case HttpStatus.SC_OK:
                    return parseJsonObject(response.getEntity());
                case HttpStatus.SC_CREATED:
                    throw new UserNotFoundException();
                case HttpStatus.SC_ACCEPTED:
                    throw new WrongPasswordException();
                default:
                    break;
            }

            return null;
        } finally {
            if (null != response) {
                HttpEntity entity = response.getEntity();
                if (null != entity) {
                    entity.consumeContent();
                }
            }
        }
    }

    /**
     * 把一个HTTP内容保存到指定文件里，会同时校验文件哈希
     *
     * @param httpResponse
     * @param fileHash
     * @param zipFile
     * @param listener
     * @return boolean 成功即true，没有HTTP内容则为false；哈希校验失败或io错误会抛异常
     */
    private static boolean saveResponseToFile(final HttpResponse httpResponse,
                                              final String fileHash, final File zipFile,final ProgressListener listener)
            throws IOException, NoSuchAlgorithmException {
        HttpEntity httpEntity = httpResponse.getEntity();
        boolean result = false;
        if (null != httpEntity) {
            // This is whatever the entity reports and is passed straight to the listener; a
            // negative value means the length is unknown.
            long contentLength = httpEntity.getContentLength();
            InputStream is = httpEntity.getContent();
            try {
                result = saveStreamToFile(is, fileHash, zipFile, contentLength, listener);
            } finally {
                // The content stream is closed even when saving throws, and the caller's finally
                // still consumes the entity afterwards.
                is.close();
            }
        }

        return result;
    }

    /**
     * 把一个 输入流 保存到指定文件里，会同时校验文件哈希，如果不等就抛错。
     *
     * @param is            输入流
     * @param saveFileHash  文件哈希，如果不等就算错误。
     * @param outFile       保存到输出文件
     * @param contentLength 源数据总长度，用来在listener的onProgress方法内告诉进度。
     * @param listener      进度监听。 如果为 null 就不监听进度。返回 false 时停止读取。
     * @return boolean 成功时返回true。
     */
    private static boolean saveStreamToFile(InputStream is, String saveFileHash, File outFile, long contentLength, ProgressListener listener) throws IOException, NoSuchAlgorithmException {
        // Copies the stream in 4096-byte chunks into outFile, which FileOutputStream creates or
        // truncates. Each chunk is fed to an MD5 digest, and the running byte count is reported to
        // the listener after every write. Reading stops at end of stream, or immediately when the
        // listener returns false. Returns true only when the hex digest equals saveFileHash
        // ignoring case; a mismatch, including a null saveFileHash, throws IOException.
        FileOutputStream fileOutputStream = null;
        try {
            byte[] bytes = new byte[4096];
            MessageDigest digest;
            digest = MessageDigest.getInstance("MD5");
            long totalReceivedBytes = 0;
            fileOutputStream = new FileOutputStream(outFile);
            int bytesRead = 0;
            do {
                // A read may return fewer than 4096 bytes, so only the first bytesRead bytes are
                // hashed and written. Example: a 10000-byte body arriving as 4096, 4096 and 1808
                // bytes shows the listener 4096, 8192 and 10000.
                bytesRead = is.read(bytes, 0, bytes.length);
                if (bytesRead > 0) {
                    totalReceivedBytes += bytesRead;
                    // Update the digest
                    digest.update(bytes, 0, bytesRead);
                    fileOutputStream.write(bytes, 0, bytesRead);
                    if (null != listener) {
                        if (!listener.onProgress(totalReceivedBytes, contentLength)) {
                            break;
                        }
                    }
                } else {
                    break;
                }
            } while (bytesRead > 0);
            // Convert the digest to a hex string and store it

            byte[] localFileHashBytes = digest.digest();
            // MD5 always yields 16 bytes, each formatted as two lowercase hex digits. Formatter
            // treats a negative byte as unsigned, so -1 becomes ff and 10 becomes 0a, giving a
            // 32-character string.
            String localFileHash = String
                    .format("%02x%02x%02x%02x%02x%02x%02x%02x%02x%02x%02x%02x%02x%02x%02x%02x",
                            localFileHashBytes[0], localFileHashBytes[1],
                            localFileHashBytes[2], localFileHashBytes[3],
                            localFileHashBytes[4], localFileHashBytes[5],
                            localFileHashBytes[6], localFileHashBytes[7],
                            localFileHashBytes[8], localFileHashBytes[9],
                            localFileHashBytes[10], localFileHashBytes[11],
                            localFileHashBytes[12], localFileHashBytes[13],
                            localFileHashBytes[14], localFileHashBytes[15])
                    .toString();
            // equalsIgnoreCase lets the header carry upper- or lowercase hex.
            if (!localFileHash.equalsIgnoreCase(saveFileHash)) {
                throw new IOException("File hash code check failure!");
            }

            return true;
        } finally {
            // Close failures are swallowed so they cannot replace the return value or an exception
            // already in flight.
            if (null != fileOutputStream) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Maps only 401, 400 and 500 to exceptions; every other code, such as 404 or 503, returns
     * normally and is left for the caller to interpret.
     */
    private static void checkStatusCode(int statusCode)
            throws NotSignInException, ParamsInvalidException,
            ServerErrorException {
        if (HttpStatus.SC_UNAUTHORIZED == statusCode) {
            throw new NotSignInException();
        } else if (HttpStatus.SC_BAD_REQUEST == statusCode) {
            throw new ParamsInvalidException();
        } else if (HttpStatus.SC_INTERNAL_SERVER_ERROR == statusCode) {
            throw new ServerErrorException();
        }
    }

    /**
     * 创建一个 POST 数据到指定 url 的 HttpPost 对象。
     *
     * @param httpEntity
     * @return
     */
    private static HttpPost createPost(String url, HttpEntity httpEntity) {
        HttpPost httpPost = new HttpPost(url);
        httpPost.setEntity(httpEntity);

        return httpPost;
    }

    private HttpResponse executePostForm(String url,
                                         List<NameValuePair> nameValuePairs) throws IOException {
        // Encodes the pairs as application/x-www-form-urlencoded with UTF-8, so non-ASCII names
        // and values are percent-encoded as UTF-8 bytes.
        UrlEncodedFormEntity httpEntity = new UrlEncodedFormEntity(
                nameValuePairs, HTTP.UTF_8);
        HttpPost httpPost = createPost(url, httpEntity);

        return execute(httpPost);
    }

    private HttpResponse executePostEntity(String url, HttpEntity formEntity)
            throws IOException {
        HttpPost httpPost = createPost(url, formEntity);

        return execute(httpPost);
    }

    /**
     * Every request passes through here, so all of them share httpClient's state, such as any
     * cookies it keeps between calls.
     */
    private HttpResponse execute(HttpUriRequest uriRequest) throws IOException {
        return this.httpClient.execute(uriRequest);
    }

    /**
     * 把Http的内容转义为Json对象，若 Http 服务器没有返回对象数据，那么本方法就返回 null 。
     *
     * @param httpEntity 输入的 Http 内容对象。
     * @return 当服务器有数据时就会返回一个新的 JSONObject，否则就会返回 null
     * @throws IOException
     */
    private static JSONObject parseJsonObject(HttpEntity httpEntity)
            throws IOException, JSONException {
        // Reads the whole body as UTF-8 text. Text that is empty or not a JSON object makes the
        // JSONObject constructor throw JSONException, while a null from readStream yields null.
        // The entity is consumed in finally whether or not parsing succeeded.
        if (null == httpEntity) {
            return null;
        }
        JSONObject jsonObject = null;
        InputStream is = null;
        try {
            is = httpEntity.getContent();
            String jsonStr = StreamUtils.readStream(is, HTTP.UTF_8);
            if (null != jsonStr) {
                jsonObject = new JSONObject(jsonStr);
            }
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (Throwable tr) {
                    httpEntity.consumeContent();
                    throw tr;
                }
            }
            httpEntity.consumeContent();
        }

        return jsonObject;
    }

    /**
     * 把Http的内容转义为Json数组，若 Http 服务器没有返回数组数据，那么本方法就返回 null 。
     *
     * @param httpEntity 输入的 Http 内容对象。
     * @return
     * @throws IOException
     */
    private static JSONArray parseJsonArray(HttpEntity httpEntity)
            throws IOException, JSONException {
        // Uses the same reading and consuming steps as parseJsonObject, but text that is not a
        // JSON array, such as a single object, throws JSONException.
        if (null == httpEntity) {
            return null;
        }
        JSONArray jsonArray = null;
        InputStream is = null;
        try {
            is = httpEntity.getContent();
            String jsonStr = StreamUtils.readStream(is, HTTP.UTF_8);
            if (null != jsonStr) {
                jsonArray = new JSONArray(jsonStr);
            }
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (Throwable tr) {
                    httpEntity.consumeContent();
                    throw tr;
                }
            }
            httpEntity.consumeContent();
        }

        return jsonArray;
    }

    private HttpResponse getWithParams(final String url,
                                       final List<? extends NameValuePair> nameValuePairs)
            throws IOException, URISyntaxException {
        // Rebuilds the URI from url's scheme, host, port and path with a new query made from the
        // pairs, dropping any query or fragment already in url. Example: Version=5, Type=1 and
        // Action=1 become Version=5&Type=1&Action=1, with values percent-encoded as UTF-8.
        URI oldUri = new URI(url);
        URI newUri = URIUtils.createURI(oldUri.getScheme(),
                oldUri.getHost(), oldUri.getPort(), oldUri.getPath(),
                URLEncodedUtils.format(nameValuePairs, HTTP.UTF_8), null);
        HttpGet httpGet = new HttpGet(newUri);

        return this.execute(httpGet);
    }
}
