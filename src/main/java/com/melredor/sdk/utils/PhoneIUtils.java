package com.melredor.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import app.log.OaidHelper;

/**
 * 设备标识（msa oaid）
 */
public class PhoneIUtils {

    public static final String OAID_CACHE = "oaid_cache";

    /** 初始化各 oaid 提供方，并在工作线程获取 oaid */
    public static void initMsaId(Context context) {
        Context app = context.getApplicationContext();
        SharedPreferences cache = app.getSharedPreferences(OAID_CACHE, Context.MODE_PRIVATE);
        OaidHelper.init(app, cache);
        new Thread(new OaidFetcher(app, cache)).start();
    }

    static final class OaidFetcher implements Runnable {
        private final Context context;
        private final SharedPreferences cache;

        OaidFetcher(Context context, SharedPreferences cache) {
            this.context = context;
            this.cache = cache;
        }

        @Override
        public void run() {
            OaidHelper.getOaid(context, cache);
        }
    }
}
