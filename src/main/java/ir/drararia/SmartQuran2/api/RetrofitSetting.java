/*
 * Builds one Retrofit instance with a default OkHttp client and Gson conversion, picks the base
 * URL from two G flags, and exposes the generated ApiService.
 */
package ir.drararia.SmartQuran2.api;

import ir.drararia.SmartQuran2.G;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitSetting {
    Retrofit retrofit;
    ApiService apiService;

    public RetrofitSetting() {
        OkHttpClient okHttpClient = new OkHttpClient();
        String BASE_URL;
        // The first host is used only when ALLOW_ACTIVE_BAZAAR is set and ALLOW_ACTIVE_DRARARIA is
        // not. Every other combination gets the second.
        if(G.ALLOW_ACTIVE_BAZAAR && !G.ALLOW_ACTIVE_DRARARIA) {
            BASE_URL= "https://service-one.example/";
        }else {
            BASE_URL= "https://service-two.example/";
        }
        // A smartquran.server system property overrides the host choice. A slash is appended
        // because Retrofit rejects a base URL whose path does not end in one.
        if (System.getProperty("smartquran.server") != null)
            BASE_URL = System.getProperty("smartquran.server") + "/";

        retrofit = new Retrofit
                .Builder()
                .baseUrl(BASE_URL)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        apiService = retrofit.create(ApiService.class);
    }

    public ApiService getApiService() {
        return apiService;
    }

    public Retrofit getRetrofit() {
        return retrofit;
    }
}
