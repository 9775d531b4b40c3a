/*
 * Builds and hands out one shared Retrofit client whose OkHttp stack adds app-wide query
 * parameters, common headers and a per-request signature. initManager must be called first because
 * create relies on what it stores: the application context, the base URL, copies of the parameter
 * and header maps, and any extra interceptors. The first create call builds the client lazily
 * under a lock, and later calls reuse it. That fixes the base URL and extra interceptors at that
 * moment. setPublicParam and setPublicHeader write into concurrent maps that the interceptors read
 * on every request.
 */
package belderix.sdk.ilop.belderix_component.http.net

import android.content.Context
import android.net.ConnectivityManager
import android.util.ArrayMap
import com.apkfuns.logutils.LogUtils
import java.io.File
import java.io.IOException
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import belderix.sdk.ilop.belderix_component.utils.CommonUtil
import belderix.sdk.ilop.belderix_component.utils.SignUtil
import okhttp3.Cache
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object HttpManager {

    /**
     * This is a host substring: requests whose host contains it get no public header whose key
     * contains "authorization".
     */
    const val AMAZON_H5_PANEL = "amazonaws.com"

    const val TAG: String = "HttpManager"

    /**
     * The same value is applied to the connect, read and write timeouts.
     */
    private const val TIMEOUT_SECONDS: Long = 50

    /**
     * Built once by getRetrofit and stays null until the first create call; a later initManager
     * call does not rebuild it.
     */
    var mRetrofit: Retrofit? = null
    private var mBaseUrl = ""

    private lateinit var mContext: Context
    /**
     * Holds the extra interceptors from initManager, which are added after the logging
     * interceptor. Each initManager call appends to this list without clearing it.
     */
    private val interceptors = mutableListOf<Interceptor>()
    //公共请求参数（应用线程写入，OkHttp 线程读取）
    private lateinit var mPublicParams: MutableMap<String, String>
    //公共请求头
    private lateinit var mPublicHeaders: MutableMap<String, String>

    fun initManager(context: Context, baseUrl: String):HttpManager {
        return initManager(context, baseUrl,null)
    }

    fun initManager(context: Context, baseUrl: String, params: ArrayMap<String, String>?):HttpManager {
        return  initManager(context, baseUrl,params,null)
    }

    fun initManager(context: Context, baseUrl: String, params: ArrayMap<String, String>?, headers: ArrayMap<String, String>?):HttpManager {
        return initManager(context, baseUrl, params, headers, null)
    }

    /**
     * Null entries among the extra interceptors are skipped. The maps are copied, so later edits
     * to the caller's ArrayMap never reach requests; setPublicParam and setPublicHeader are the
     * way to change them. Only the application context is kept.
     */
    fun initManager(context: Context, baseUrl: String, params: ArrayMap<String, String>?, headers: ArrayMap<String, String>?, vararg interceptors: Interceptor?):HttpManager {
        mContext = context.applicationContext
        mBaseUrl = baseUrl
        mPublicParams = ConcurrentHashMap(params ?: ArrayMap())
        mPublicHeaders = ConcurrentHashMap(headers ?: ArrayMap())
        if (!interceptors.isNullOrEmpty()) {
            for(each in interceptors) {
                each?.apply(HttpManager.interceptors::add)
            }
        }
        LogUtils.getLogConfig().configAllowLog(false)
        return this
    }

    fun <T> create(service: Class<T>): T? {
        return getRetrofit()?.create(service)
    }

    private fun getRetrofit(): Retrofit? {
        // Double-checked creation: the outer test skips the lock once the client exists, and the
        // inner test stops two threads that both saw null from building two clients.
        if (mRetrofit == null) {
            synchronized(HttpManager::class.java) {
                if (mRetrofit == null) {
                    // 日志显示级别
                    val level = HttpLoggingInterceptor.Level.BODY
                    // 新建log拦截器
                    val loggingInterceptor = HttpLoggingInterceptor { message -> LogUtils.d(message) }
                    loggingInterceptor.level = level
                    // 缓存
                    val cacheFile = File(mContext.cacheDir, "cache")
                    // The response cache is capped at 1024*1024*50 = 52,428,800 bytes in a "cache"
                    // folder under the app cache directory.
                    val cache = Cache(cacheFile, (1024 * 1024 * 50).toLong())

                    // Order matters here. Parameters and headers are added before the logging
                    // interceptor, so logged requests include them. Extra interceptors run after
                    // logging, so their changes are not logged.
                    val httpClientBuilder = OkHttpClient.Builder()
                        .addInterceptor(addQueryParameterInterceptor()) // 参数添加
                        .addInterceptor(addHeaderInterceptor()) // 请求头添加
                        .addInterceptor(loggingInterceptor)
                        .protocols(listOf(Protocol.HTTP_1_1))
                    if (!interceptors.isNullOrEmpty()) {
                        for(interceptor in interceptors) {
                            httpClientBuilder.addInterceptor(interceptor)
                        }
                    }
                    httpClientBuilder.cache(cache)
                        .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                        .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                        .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)

                    val httpClient = httpClientBuilder.build()

                    // 新建Retrofit
                    // rxjava调用
                    mRetrofit = Retrofit.Builder()
                        .baseUrl(mBaseUrl)
                        .client(httpClient)
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .addConverterFactory(GsonConverterFactory.create())
                        .build()
                }
            }
        }
        return mRetrofit
    }

    /**
     * 添加请求参数
     */
    private fun addQueryParameterInterceptor(): Interceptor {
        return Interceptor { chain ->
            val originalRequest = chain.request()
            val urlBuilder = originalRequest.url().newBuilder()
            // Each pair is appended, so a key already present in the URL ends up twice rather than
            // replaced.
            for ((key, value) in mPublicParams) {
                urlBuilder.addQueryParameter(key, value)
            }
            chain.proceed(originalRequest.newBuilder().url(urlBuilder.build()).build())
        }
    }

    /**
     * 添加请求头
     */
    private fun addHeaderInterceptor(): Interceptor {
        return object : Interceptor {
            @Throws(IOException::class)
            override fun intercept(chain: Interceptor.Chain): Response {
                val request = chain.request()
                val builder = request.newBuilder()
                    .method(request.method(), request.body())
                // 添加公共的header
                if (!mPublicHeaders.isNullOrEmpty()) {
                    for ((key, value) in mPublicHeaders) {
                        val host = request.url().url().host
                        if (host.contains(AMAZON_H5_PANEL)) {
                            // amazonaws 域名下不添加 authorization 相关的公共头
                            if (!key.contains("authorization", true)) {
                                builder.addHeader(key, value)
                            }
                        } else {
                            builder.addHeader(key, value)
                        }
                    }
                }
                // Seconds since the epoch. It is sent as the ts header and also folded into the
                // signature, so the two always match.
                val ts = System.currentTimeMillis() / 1000
                builder.addHeader("ts", ts.toString())
                val url = request.url().url().path
                // Hashes APPID, then the URL path without the query, then ts. For example, path
                // "/api/user" with ts 1000 signs APPID + "/api/user1000".
                val sign = bit32(CommonUtil.APPID + url + ts)
                builder.addHeader("sign", sign)
                return chain.proceed(builder.build())
            }
        }
    }

    /***
     * MD5摘要
     */
    internal fun bit32(key: String): String {
        // Hashes the UTF-8 bytes of key and returns the digest as lower-cased hex from
        // SignUtil.toHexString.
        val md5 = MessageDigest.getInstance("MD5")
        md5.update(key.toByteArray(charset("utf8")))
        val digest = md5.digest()
        return SignUtil.toHexString(digest).toLowerCase()
    }

    /**
     * 添加公共的请求参数
     */
    fun setPublicParam(key: String, value: String) {
        // Takes effect on the next request because the interceptor reads the map on each call. It
        // throws if initManager has not run.
        mPublicParams.put(key, value)
    }

    /**
     * 添加公共的请求头
     */
    fun setPublicHeader(key: String, value: String) {
        // Like setPublicParam, this is read per request and needs initManager to have run first.
        mPublicHeaders.put(key, value)
    }


    /**
     * 添加网络缓存
     */
    private fun addCacheInterceptor(): Interceptor {
        // When no connected network is active, it rewrites the request to read only from the
        // cache. OkHttp then answers from the cache, or with a 504 response on a miss, instead of
        // going to the network.
        return Interceptor { chain ->
            val connectivityManager = mContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            var request = chain.request()
            // 无网络时只读缓存
            if (connectivityManager.activeNetworkInfo?.isConnected != true) {
                request = request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build()
            }
            chain.proceed(request)
        }
    }

}
