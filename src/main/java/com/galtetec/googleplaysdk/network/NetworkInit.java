/*
 * Builds a Retrofit client for the order server, whose one form POST to order reports a purchase
 * as JSON with its type, state and id. The base URL comes from the application's manifest
 * meta-data, read through the activity held by GameConfig, so GameConfig.setActivity must have run
 * before getService. Replies come back as raw strings, through the scalars converter, wrapped in
 * an RxJava 2 Observable.
 */
package com.galtetec.googleplaysdk.network;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.galtetec.interactivesdk.config.GameConfig;

import io.reactivex.Observable;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class NetworkInit {

    public interface OrderService {
        @FormUrlEncoded
        @POST("order")
        Observable<String> order(@Field("json") String json, @Field("type") String type,
                                 @Field("purchaseState") String purchaseState, @Field("orderId") String orderId);
    }

    /**
     * The order server's base URL is the manifest meta-data play_order_url.
     */
    public static OrderService getService() {
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = GameConfig.getActivity().getPackageManager().getApplicationInfo(
                    GameConfig.getActivity().getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            // The package asked for is the activity's own, so the checked exception is rethrown
            // unchecked and callers need not declare it.
            throw new IllegalStateException(e);
        }
        // A new Retrofit and service are built on every call. Retrofit rejects a base URL that
        // does not end in a slash, so play_order_url must end with one for the relative path order
        // to resolve under it.
        return new Retrofit.Builder()
                .baseUrl(applicationInfo.metaData.getString("play_order_url"))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .build()
                .create(OrderService.class);
    }
}
