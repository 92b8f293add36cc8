/*
 * Builds a new API client on every call, using a default OkHttp client and the RxJava2 call
 * adapter so that methods can return Single. The base URL is read from the app's shared
 * preferences under webservice_url, with a built-in address as fallback.
 */
package com.elbelio.mollier_h_x.helper;

import android.content.Context;

import com.elbelio.mollier_h_x.Mollier_h_x;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import java.security.cert.CertificateFactory;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public class APIHelper {

    public static API getInstance(Context context) {

        try {

            CertificateFactory factory = CertificateFactory.getInstance("X.509");

            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .build();

            Retrofit retrofit = new Retrofit.Builder()
                    .client(okHttpClient)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .baseUrl(context.getSharedPreferences(Mollier_h_x.PREFS_NAME, Context.MODE_PRIVATE)
                            .getString("webservice_url", "https://service.example:8443/mollier-service/service/"))
                    .build();

            return retrofit.create(API.class);

        } catch (Exception exc) {
            throw new RuntimeException(exc);
        }
    }
}
