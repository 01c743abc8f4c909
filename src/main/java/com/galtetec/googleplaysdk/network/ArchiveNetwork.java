/*
 * Sends one purchase-log record to the server through NetworkInit's service. The request runs on
 * the IO scheduler and its result is handled on the Android main thread, where it is only logged.
 */
package com.galtetec.googleplaysdk.network;

import com.galtetec.interactivesdk.utils.Utils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class ArchiveNetwork {


    /**
     * Fire-and-forget: it returns at once and tells the caller nothing, and success or failure
     * appears only in the log.
     */
    public static void order(String json,String type,String purchaseState,String orderId){
        // The Disposable from onSubscribe is never kept, so the request cannot be cancelled and
        // runs until it ends.
        NetworkInit.getService().order(json, type, purchaseState, orderId)
                .subscribeOn(Schedulers.io())
                 //在主线程中执行
                .observeOn(AndroidSchedulers.mainThread())
                //发送请求
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }
                    //请求成功
                    @Override
                    public void onNext(String s) {
                        Utils.log("log yes"+s);
                    }
                    //请求失败
                    @Override
                    public void onError(Throwable e) {
                        // A network or server failure ends here and is not passed on to the
                        // caller.
                        Utils.log("log error"+e.getMessage());
                    }
                    //请求结束
                    @Override
                    public void onComplete() {

                    }
                });


    }
}
