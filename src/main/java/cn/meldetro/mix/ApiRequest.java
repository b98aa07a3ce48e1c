/*
 * Builds, queues and runs one JSON API call, then reports its outcome. A constructor encodes the
 * sys info, action and data into an HTTP entity and hands it to execute. execute picks the upload
 * or normal queue, checks the shared registry for a call of the same type and enqueues this
 * object. The queue calls run, which sends the body with this object as response handler;
 * onResponse turns the HTTP result into a status code and error text, and deliver passes them with
 * the parsed response to the callback.
 */
package cn.meldetro.mix;

import android.os.Handler;

import cn.meldetro.ctrl.module.RpBase;
import cn.meldetro.ctrl.module.RqSys;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;

import org.apache.http.HttpEntity;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.InputStreamEntity;

public final class ApiRequest implements RequestUrls, ResponseHandler, Runnable {
	/**
	 * Outcome code: 0 success, 1 server result code non-zero, 2 unparsable reply, 3 other HTTP
	 * code, 4 timeout, 5 no connection, 9 other failure, 6 rejected before sending.
	 */
	protected int status;
    private Class responseClass;
    private Handler handler;
    private RequestQueue dispatcher;
    private HttpEntity body;
    private StringBuilder errorLog = new StringBuilder();
    private boolean fromFile;
    private HttpConfig config;
    private String url;
    private int requestType;
    RequestCallback callback;
    private RequestSlot cacheSlot;

    @Override
    public final Object onResponse(String address, int code, InputStream input, Exception exception)
	{
		RpBase response = null;

		// Code 0 means no HTTP response arrived and the exception tells why; only the 200 branch
		// can return a non-null response.
		switch(code) {
			case 200:
				String data = Codec.decode(AppEnv.readBytes(input));
				response = (RpBase)Codec.parse(this.responseClass, data);

				// A null parse result and a null result block both count as status 2, so status 0
				// always comes with a result.code of 0.
				if (response != null && response.result != null) {
					if (response.result.code == 0)
						this.status = 0;
                    else {
						this.status = 1;
						errorLog.append("请求" + this.requestType + "返回值不为0：" + this.url);
						errorLog.append("(errorCode=" + response.result.code + ",errorInfo=" + response.result.message + ")");
					}
				} else {
					this.status = 2;
					errorLog.append("请求" + this.requestType + "解析异常：" + this.url);
				}
				break;
			case 0:
				if ((exception instanceof HttpHostConnectException)) {
					this.status = 5;
					errorLog.append("请求" + this.requestType + "无网络：" + this.url);
				} else if ((exception instanceof SocketTimeoutException)) {
					this.status = 4;
					errorLog.append("请求" + this.requestType + "超时：" + this.url);
                } else {
					this.status = 9;
					errorLog.append("请求" + this.requestType + "未知错误：" + this.url);
				}

				if (exception != null) {
					errorLog.append("; 异常:");
					errorLog.append(exception);
				}
				break;
			default:
				this.status = 3;
				errorLog.append("请求" + this.requestType + "返回异常：" + this.url);
				errorLog.append("; code=" + code);

				if (exception != null) {
					errorLog.append("; 异常:");
					errorLog.append(exception);
				}
				break;
		}
		return response;
	}

    /**
     * The body is the encoded JSON bytes, or null when encodeRequest failed; execute receives the
     * literal type 0 and fromFile false.
     */
    public ApiRequest(HttpConfig config, String action, Object data, int requestType, Class responseClass, RequestCallback callback) {
		String enData= encodeRequest(buildSysInfo(config.env), action, data);
        HttpEntity en = null;
        if (enData != null){
			byte[] bytes = Codec.encode(enData);
			en = new ByteArrayEntity(bytes);
		}

		execute(config, en, 0, responseClass, false, callback);
	}
    /**
     * execute receives type 1 and fromFile true; a null entity from createFileEntity goes to the
     * rejection branch of execute.
     */
    public ApiRequest(HttpConfig config, String action, Object data, File file, int requestType, Class responseClass, RequestCallback callback) {
		String enData= encodeRequest(buildSysInfo(config.env), action, data);
		HttpEntity en= createFileEntity(enData, file);
		execute(config, en, 1, responseClass, true, callback);
	}

    private void execute(HttpConfig config, HttpEntity body, int requestType, Class responseClass, boolean fromFile, RequestCallback callback) {
		// A Handler built without a Looper binds to the current thread, so results are posted back
		// only when the request is created on the thread named "main"; elsewhere handler stays
		// null.
		if("main".equals(Thread.currentThread().getName()))
            this.handler = new Handler();
		this.config = config;
        this.body = body;
        this.requestType = requestType;
        this.responseClass = responseClass;
        this.callback = callback;
        this.fromFile = fromFile;
        if (this.fromFile)
			this.dispatcher = this.config.uploadQueue;
        else
			this.dispatcher = this.config.requestQueue;

		this.url= URLS.get(this.requestType);
        // 检查重复调用的情况，不通过直接不执行。
        if ((this.body != null) && ((this.config.registry.find(this.requestType) == null) || (this.fromFile))) {
			RequestRegistry registry=this.config.registry;
			int slot=this.requestType;
            RequestSlot cacheSlot = registry.slots.get(slot);
            if (cacheSlot == null) {
				cacheSlot = new RequestSlot();
                registry.slots.put(slot, cacheSlot);
			}

            this.cacheSlot = cacheSlot;
            this.cacheSlot.state = 0;

			this.dispatcher.enqueue(this);
        } else {
			this.status = 6;
            errorLog.append("请求" + this.requestType + "不能重复调用：" + this.url);
			deliver(null);
		}
	}

	@Override
	public final void run() {
		String url = this.url;
		HttpEntity body = this.body;
		RpBase resp =(RpBase) this.dispatcher.execute(url,null, body, this);

		// The slot is cleared only if the registry still holds the very slot this call set,
		// freeing the type for the next non-upload call; uploads never clear it.
		if ((!this.fromFile) && (this.cacheSlot == this.config.registry.find(this.requestType))) {
            RequestRegistry registry = this.config.registry;
			int i = this.requestType;
			registry.slots.put(i, null);
		}

		deliver(resp);
	}

    private void deliver(RpBase resp) {
		String errorLog = this.errorLog.toString();
		if (this.callback != null) {
			if (this.handler != null) {
                Handler postHandler = this.handler;
				Runnable runnable= new ResultRunnable(this, resp, errorLog);

				// On the main thread the result runs inline; from a worker thread it is posted to
				// the creating thread's Handler.
				if ("main".equals(Thread.currentThread().getName()))
                    runnable.run();
                else if (postHandler != null)
					postHandler.post(runnable);
            } else
				callback.onResult(resp, status, errorLog);
		}
	}

    /**
     * 生成请求的sys对象。
     */

	public static RqSys buildSysInfo(AppEnv env) {
        RqSys sys= new RqSys();
		// Whole seconds since the epoch, e.g. 5,999 ms gives 5.
		sys.time= (System.currentTimeMillis() / 1000L);
		sys.zone= env.device.zone;
        sys.os= env.device.os;
		sys.osno=  env.device.osno;
        sys.model= env.device.model;
		sys.brand= env.device.brand;

        sys.channel= "AOM";
        sys.ver= "Cooperative";
        sys.verno= "01000000";

        sys.network= AppEnv.getNetworkType(env.context);
        sys.mid= env.device.mid;

        sys.uid= env.user.uid;
        sys.token= env.user.token;
        return sys;
	}

    /**
     * 将sys对象、action和data对象编码生成请求字符串，失败时返回null。
     */
	public static String encodeRequest(RqSys sys, String action, Object data) {
		String str = null;
		try {
			JsonBuilder json = new JsonBuilder();
			json.put("sys", AppEnv.serialize(sys, null, Codec.OPTIONS));
            json.put("action", action);

            // The data key is left out when data is null; a JsonBuildException yields null rather
            // than a partial string.
            if (data != null)
				json.put("data", AppEnv.serialize(data, null, Codec.OPTIONS));
			str = json.toString();
		} catch (JsonBuildException ex) {
		}
		return str;
	}

    /**
     * 根据请求字符串和附件，构建请求实体。
     */

    private static InputStreamEntity createFileEntity(String enData, File file) {
		InputStreamEntity entity = null;
		// Returns null when either input is null, the file cannot be opened, or available() throws
		// or reports zero or less; otherwise available() sets the entity length.
		if ((enData != null) && (file != null)) {
			byte[] bytes = Codec.encode(enData);
            FileBodyInputStream source = null;
            try {
				source = new FileBodyInputStream(bytes, file);
			} catch (FileNotFoundException ex) {
			}
			int i = 0;
			try {
				if (source != null)
					i = source.available();
			} catch (IOException ex) {
			}
			if ((source != null) && (i > 0))
				entity = new InputStreamEntity(source, i);
		}
		return entity;
	}
}
