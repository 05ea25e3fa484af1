/*
 * Posts an encrypted request to a server path and hands the decrypted reply to a callback.
 * doInBackground serializes params as JSON, encrypts it with an embedded RSA public key in
 * 117-byte chunks, and Base64-encodes the joined result. It posts that as {"content": ...} to the
 * DOMAIN meta-data value plus the path, retrying per retryCount and retryDelay until a decrypted
 * reply has code 0. onPreExecute and onPostExecute show and dismiss the optional loading dialog,
 * then route code 0 to onSuccess and anything else to onFailure. Callers set params, callback,
 * loadingDialog and the retry fields before execute.
 */
package app.net;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Map;
import java.util.Objects;

import javax.crypto.Cipher;

import org.json.JSONException;
import org.json.JSONObject;

import app.device.SdkHelper;

public class HttpTask extends AsyncTask {

    public static final String TAG = HttpTask.class.getSimpleName();

    @SuppressLint("StaticFieldLeak")
    public Context context;

    public Dialog loadingDialog;
    public ResponseCallback callback;

    /* 不进行重试 */
    public int retryCount = 0;
    /**
     * retryCount is the total number of attempts: with 0 or 1 the do-while still sends exactly one
     * request, because the loop condition is checked only after the first try. retryDelay is the
     * pause in seconds between attempts, and 0 means retry at once.
     */
    public int retryDelay = 0;

    public Map<String, Object> params;

    public HttpTask(Context context) {
        this.context = context;
    }

    @Override
    public Object doInBackground(Object[] objects) {

        // The first execute argument is the path. It is joined to the domain by plain
        // concatenation, so any separating slash must come from one of the two.
        String uri = (String) objects[0];
        String domain = ShellUtils.getMetaData(context, "DOMAIN");
        // An absent or empty DOMAIN meta-data value falls back to the built-in default domain.
        if (TextUtils.isEmpty(domain)) {
            domain = "http://api.example";
        }

        String url = domain + uri;
        ShellLogger.debug(TAG, "URL: " + url);

        JSONObject json = new JSONObject(params);
        String requestBody = json.toString();
        ShellLogger.debug(TAG, "Request: " + requestBody);
        String content;
        try {
            // The key text is a Base64 X.509 public-key encoding, the format X509EncodedKeySpec
            // expects.
            byte[] keyBytes = Base64.decode("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCXplhSI08Gv6dVWy601NciEzx1g5dVcCalndIJangpilblNcBfSMaN9fKLrVKBdP5uDOsB5l5ROhELgpz9L/LmZ/nry4PAxI6CDeB4fC7Bpdqbl0iErKOwgPbvc7CdeF3lXTip53PnbvCT9r/mWNqlunbuZ6j+5VVIMnJrewchHQIDAQAB"
                    .getBytes(), Base64.NO_WRAP);
            RSAPublicKey publicKey = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            // PKCS#1 v1.5 padding uses at least 11 bytes of each block, which is why the plaintext
            // is cut into 117-byte chunks below instead of going through one call.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // Chunk sizes count UTF-8 bytes, not characters.
            byte[] data = requestBody.getBytes("UTF-8");
            int length = data.length;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int offset = 0;
            int block = 0;
            // RSA 分段加密，每段最多 117 字节
            while (true) {
                int remaining = length - offset;
                if (remaining <= 0) {
                    break;
                }
                byte[] cache;
                // Example: a 300-byte body gives chunks of 117, 117 and 66 bytes at offsets 0, 117
                // and 234, and three cipher blocks written one after another.
                if (remaining > 117) {
                    cache = cipher.doFinal(data, offset, 117);
                } else {
                    cache = cipher.doFinal(data, offset, remaining);
                }
                out.write(cache, 0, cache.length);
                block++;
                // The offset is recomputed from the block count instead of being added to, which
                // gives the same 117-byte steps.
                offset = block * 117;
            }
            // NO_WRAP leaves out line breaks, so the Base64 text can sit inside a JSON string
            // literal without escaping.
            byte[] encoded = Base64.encode(out.toByteArray(), Base64.NO_WRAP);
            out.close();
            content = new String(encoded, "UTF-8");
        } catch (Exception e) {
            // If encryption fails, content becomes empty and the request is still sent, with an
            // empty content field.
            ShellLogger.debug(RsaDecryptor.TAG, "rsaEncrypt exception: " + e.getLocalizedMessage());
            e.printStackTrace();
            content = "";
        }
        // For content abc= the body is {"content":"abc="}.
        String body = "{\"content\":\"" + content + "\"}";

        String response = null;
        int count = 0;
        do {
            ShellLogger.debug(TAG, "RequestCount = " + count);
            try {
                // A null response skips parsing and counts as a failed attempt.
                response = ShellUtils.httpRequest(url, "POST", "application/json", body);
                if (response != null) {
                    JSONObject jsonObject = new JSONObject(response);
                    // The reply's content field holds the encrypted payload. If parsing or
                    // decryption throws, response keeps the raw or partly processed text of that
                    // attempt, and that text is returned unless a later attempt replaces it.
                    response = RsaDecryptor.rsaDecrypt(jsonObject.getString("content"));
                    ShellLogger.debug(TAG, "Response: " + response);

                    jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");

                    // Only code 0 stops retrying early. A non-zero code on the last attempt is
                    // still returned, and onPostExecute reports it to onFailure.
                    if (code == 0) {
                        break;
                    }
                }
            } catch (Exception e) {
                ShellLogger.debug(TAG, "Exception: " + e.getLocalizedMessage());
            }
            count++;
            // The task sleeps only when another attempt will follow. With retryCount 3, after
            // attempt 1 the check is 3 - 1 > 0 and it sleeps; after attempt 3, 3 - 3 is 0 and it
            // does not pause.
            if (retryCount - count > 0 && retryDelay > 0) {
                try {
                    // retryDelay is in seconds. An interrupt (cancel) ends the attempts.
                    Thread.sleep(retryDelay * 1000);
                    ShellLogger.debug(TAG, "Sleep: " + retryDelay * 1000);
                } catch (InterruptedException ie) {
                    break;
                }
            }
        } while (count < retryCount);
        return response;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        // This runs on the UI thread before doInBackground, so the loading dialog stays visible
        // for the whole request and all retries.
        if (loadingDialog != null) {
            loadingDialog.show();
        }
    }

    @Override
    public void onPostExecute(Object response) {
        super.onPostExecute(response);
        // The loading dialog is dismissed before the callback runs, whatever the outcome.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        if (callback != null) {
            if (response!= null) {
                String data = (String) response;
                try {
                    JSONObject jsonData = new JSONObject(data);
                    int code = jsonData.getInt("code");
                    if (code == 0) {
                        // optJSONObject yields null when data is absent or is not an object, so
                        // onSuccess may receive null.
                        JSONObject jsonObject = jsonData.optJSONObject("data");
                        callback.onSuccess(jsonObject);
                    } else {
                        // A missing msg throws JSONException, which ends in the generic -1 failure
                        // below instead.
                        callback.onFailure(jsonData.getInt("code"), jsonData.getString("msg"));
                    }
                } catch (JSONException e) {
                    // 非JSON格式的响应内容
                    ShellLogger.debug(TAG, "Http response body wasn't json format!");
                    // -1 marks a failure on the client side, paired with a localized message
                    // looked up by resource name.
                    callback.onFailure(-1, SdkHelper.getResourceString(context, "http_error"));
                    e.printStackTrace();
                }
            } else {
                // 连接出错或非200
                ShellLogger.debug(TAG, "Http connect exception or http code wasn't 200!");
                // A cancelled task reports no failure.
                if (isCancelled()) {
                    Objects.requireNonNull(callback);
                } else {
                    callback.onFailure(-1, SdkHelper.getResourceString(context, "http_error"));
                }
            }
            Objects.requireNonNull(callback);
        }
    }

    @Override
    public void onCancelled() {
        super.onCancelled();
        if (callback != null) {
            // Once the callback is dropped on cancel, no result can reach the caller.
            callback = null;
        }
    }
}
