/*
 * Declares the Retrofit GET endpoints relative to the base URL: reciter and taftar lists parsed as
 * objects, and each list's last-update value as a String.
 */
package ir.drararia.SmartQuran2.api;

import retrofit2.Call;
import retrofit2.http.GET;

public interface ApiService {
    @GET("reciter/all")
    Call<ReciterAPI> getAllReciters();

    @GET("taftar/all")
    Call<TaftarAPI> getAllTaftar();

    @GET("taftar/lastupdate")
    Call<String> getTaftarLastUpdate();

    @GET("reciter/lastupdate")
    Call<String> getReciterLastUpdate();
}
