/*
 * Uploads local files one at a time to a SOAP web service and reports each outcome through a
 * listener. Callers get the shared instance with getInstance, register an OnUploadProcessListener,
 * then call uploadFile, which starts a worker thread that runs toUploadFile. Each file is checked,
 * read fully into memory, Base64-encoded and sent through VisitWebServiceHelp, and the JSON reply
 * decides between the success code and the server-error code. The context is static and shared, so
 * strings and the upload URL come from whichever context was passed to getInstance last.
 */
package com.galrarel.androidtrade.util;

import android.content.Context;

import app.data.upload.model.UploadFileItem;

import com.galrarel.android.eunitedcapital.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.kobjects.base64.Base64;

public class UploadUtil {
    /**
     * 上传成功
     */
    public static final int UPLOAD_SUCCESS_CODE = 1;
    /**
     * 文件不存在
     */
    public static final int UPLOAD_FILE_NOT_EXISTS_CODE = 2;
    /**
     * 服务器出错
     */
    public static final int UPLOAD_SERVER_ERROR_CODE = 3;
    /**
     * 文件过大
     */
    private static final int UPLOAD_FILE_SO_BIG_CODE = 4;
    /**
     * 所有图片都已上传完成
     */
    private static final int UPLOAD_FILE_ALL_CODE = 5;

    private static final int UPLOAD_DESPOSITE_CODE = 6;
    public static final String IMAGE_UNSPECIFIED = "image/*";
    private static final String CHARSET = "utf-8";

    private static final String NAMESPACE = "http://tempuri.org/";

    private static final String METHOD_NAME = "UploadImg";

    private static Context context;

    private int readTimeOut = 10 * 1000;

    private int connectTimeout = 10 * 1000;

    private static UploadUtil uploadUtil;

    private static int requestTime = 0;

    private UploadUtil() {
    }

    /**
     * 单例模式获取上传工具类
     */
    public static UploadUtil getInstance(Context con) {
        // The instance is created on the first call only, but the context is replaced on every
        // call.
        if (null == uploadUtil) {
            uploadUtil = new UploadUtil();
        }
        context = con;
        return uploadUtil;
    }

    public static int getRequestTime() {
        return requestTime;
    }

    private OnUploadProcessListener onUploadProcessListener;

    protected static final int WHAT_TO_UPLOAD = 1;
    protected static final int WHAT_UPLOAD_DONE = 2;



    /**
     * 发送上传结果
     */
    private void sendMessage(int responseCode, String responseMessage) {
        // The listener is called directly, so setOnUploadProcessListener must run before any
        // upload; during toUploadFile this runs on the worker thread, not the caller's.
        onUploadProcessListener.onUploadDone(responseCode, responseMessage);
    }

    public interface uploadProcessListener {

    }

    public interface OnUploadProcessListener {
        /**
         * 上传响应
         */
        public void onUploadDone(int responseCode, String message);

        /**
         * 上传进度响应
         */
        public void onUploadProcess(int uploadSize);

        /**
         * 准备上传
         */
        public void initUpload(int fileSize);
    }

    /**
     * Per-file codes: 2 when the file is missing, 4 when it is too large, 1 when Result is true, 3
     * when it is false. After the loop, 6 follows if at least one file succeeded, then 5. An
     * IOException or MalformedURLException ends the batch at once. Any other exception, such as a
     * JSONException on a non-JSON reply, leaves the loop through the outer catch. In both cases
     * neither 6 nor 5 is sent.
     */
    private void toUploadFile(ArrayList<UploadFileItem> files, Map<String, String> params) throws JSONException {



        try {
            boolean anySucceeded = false;
            for (int i = 0; i < files.size(); i++) {
                try {
                    String name = files.get(i).getFilePath().toString();
                    File file = new File(name);
                    if (!file.exists()) {
                        sendMessage(UPLOAD_FILE_NOT_EXISTS_CODE, file.getName() + context.getResources().getString(R.string.UploadUtil03));
                    } else {
                        // Integer division in KB: 2,098,175 bytes gives 2048 and passes, while
                        // 2,098,176 bytes gives 2049 and is rejected.
                        if (file.length() / 1024 > 2048) {
                            sendMessage(UPLOAD_FILE_SO_BIG_CODE, file.getName() + context.getResources().getString(R.string.UploadUtil04));
                        } else {
                            FileInputStream inputStream = new FileInputStream(file);
                            ByteArrayOutputStream bao = new ByteArrayOutputStream();
                            byte[] buffer = new byte[8192];
                            int count = 0;
                            // read returns -1 only at end of stream, so the loop copies the whole
                            // file; each chunk's byte count, up to 8192, is reported as progress
                            // of reading, not of network transfer.
                            while ((count = inputStream.read(buffer)) >= 0) {
                                bao.write(buffer, 0, count);
                                onUploadProcessListener.onUploadProcess(count);
                            }
                            inputStream.close();
                            byte[] data = bao.toByteArray();
                            // The whole file is held in memory twice, as bytes and as Base64 text,
                            // so the size check above also bounds memory use.
                            String result = new String(Base64.encode(data));

                            // Hashtable rejects null values, so a params map without "image_id" or
                            // "loginname", or a null file name, throws NullPointerException here,
                            // which the outer catch reports as code 3.
                            Hashtable<String, String> hashtable = new Hashtable<>();
                            hashtable.put("IntStr", params.get("image_id"));
                            hashtable.put("FileName", files.get(i).getFileName());
                            hashtable.put("FileType", files.get(i).getFileType() + "");
                            hashtable.put("loginname", params.get("loginname"));
                            hashtable.put("bytestr", result);
                            // The endpoint comes from the upload_url string resource; an empty
                            // reply or an error message from the helper makes the JSON parse below
                            // throw.
                            String response=new VisitWebServiceHelp().VisitWebService(NAMESPACE, context.getString(R.string.upload_url),METHOD_NAME,hashtable);
                            JSONObject jsonObject = new JSONObject(response);
                            String message = jsonObject.getString("Message");
                            // Result is read as a string, and only a case-insensitive "true"
                            // counts as success.
                            Boolean success = Boolean.parseBoolean(jsonObject.getString("Result"));

                            if (success == true) {
                                sendMessage(UPLOAD_SUCCESS_CODE, file.getName() + context.getResources().getString(R.string.UploadUtil05));
                                anySucceeded = true;
                            } else {
                                sendMessage(UPLOAD_SERVER_ERROR_CODE, file.getName() + context.getResources().getString(R.string.UploadUtil06));
                            }

                            bao.close();
                        }
                    }

                } catch (MalformedURLException ex) {
                    sendMessage(UPLOAD_SERVER_ERROR_CODE, context.getResources().getString(R.string.UploadUtil07) + ex.getMessage());
                    ex.printStackTrace();
                    return;
                } catch (IOException ex) {
                    sendMessage(UPLOAD_SERVER_ERROR_CODE, context.getResources().getString(R.string.UploadUtil07) + ex.getMessage());
                    ex.printStackTrace();
                    return;
                }
            }
            if (anySucceeded == true) {
                sendMessage(UPLOAD_DESPOSITE_CODE, "");
            }
            sendMessage(UPLOAD_FILE_ALL_CODE, "");
        } catch (Exception ex) {
            sendMessage(UPLOAD_SERVER_ERROR_CODE, context.getResources().getString(R.string.UploadUtil07) + ex.getMessage());
            ex.printStackTrace();
        }
    }




    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeOut() {
        return readTimeOut;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    /**
     * 设置监听
     */
    public void setOnUploadProcessListener(OnUploadProcessListener listener) {
        onUploadProcessListener = listener;
    }

    public void setReadTimeOut(int readTimeOut) {
        this.readTimeOut = readTimeOut;
    }

    /**
     * 上传文件
     */
    public void uploadFile(final ArrayList<UploadFileItem> datas, final Map<String, String> params) {
        // An empty list is reported as code 2 on the calling thread, and no worker thread starts.
        if (datas.size() <= 0) {
            sendMessage(UPLOAD_FILE_NOT_EXISTS_CODE, context.getResources().getString(R.string.UploadUtil01));
            return;
        }
        // Each call starts its own thread, so overlapping calls upload in parallel and share one
        // listener.
        new Thread(new Runnable() {
            public void run() {
                try {
                    toUploadFile(datas, params);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
